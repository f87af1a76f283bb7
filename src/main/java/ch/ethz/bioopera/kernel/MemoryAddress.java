package ch.ethz.bioopera.kernel;

/**
 * Address of a value in the memory: instance (TID), box and name.
 * The string form is "P.T.I:box:name", with the box number or "*".
 */
public class MemoryAddress {

	public TID instance;
	public Box box;
	public String name;

	public MemoryAddress(TID instance, Box box, String name) {
		this.instance = instance;
		this.box = box;
		this.name = name;
	}

	/**
	 * Parses the form made by toString.
	 */
	public MemoryAddress(String key) {
		// Splits at most 3 ways, so a name containing ':' stays whole. "Example.0.0:0:STATE" gives
		// instance Example.0.0, box 0 and name STATE.
		String k[] = key.split(":", 3);
		instance = new TID(k[0]);
		box = Box.valueOf(k[1]);
		name = k[2];
	}

	public String toString() {
		return instance + ":" + (box == Box.ANY ? TID.ANY : box.toKeyString()) + ":" + name;
	}

	public String toKeyString() {
		return instance.toKeyString();
	}

	/**
	 * Wildcard match as TID.equals and Box.equals; the name "*" matches any name.
	 */
	public boolean equals(MemoryAddress other) {
		// A null address is the match-all pattern.
		if (other == null) return true;
		return instance.equals(other.instance) && box.equals(other.box)
			&& (name.equals(other.name) || TID.ANY.equals(name) || TID.ANY.equals(other.name));
	}
}
