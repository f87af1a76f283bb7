package ch.ethz.bioopera.api.oml.gen;

/**
 * Class <code>GenLiveTask</code> implements root object.
 */
public class GenLiveTask extends GenLiveTimedObject
{
    /**
     * Constructor with tag arument.
     *
     * @param tag String with tag of this object.
     */
    protected GenLiveTask(String tag)
    {
	// Adds only the ISEXPL flag on top of the timed attributes shared by activities and
	// subprocesses.
	super(tag);
    }

    // ---- ISEXPL (BOOLEAN)

    /**
     * Set <code>Is this task explosive?</code> attribute value.
     */
    public void setExplosive(
	boolean value
    ) {
	// ISEXPL is written through the boolean helper, and isExplosive reads it with the matching
	// getter.
	setBooleanAttribute("ISEXPL", value);
    }

    /**
     * Get <code>Is this task explosive?</code> attribute value.
     */
    public boolean isExplosive()
    {
	return getBooleanAttribute("ISEXPL");
    }

}
