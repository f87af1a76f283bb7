package ch.ethz.bioopera.kernel;

/**
 * Directory of the components that run on each peer.
 */
public interface IDirectory {

	public void register(String peerid, String key);

	/**
	 * A null key unregisters every component of the peer.
	 */
	public void unregister(String peerid, String key);

	/**
	 * Returns the ids of the peers registered under key.
	 */
	public String[] lookup(String key);

	public int count(String key);

	public String getNDStats();
}
