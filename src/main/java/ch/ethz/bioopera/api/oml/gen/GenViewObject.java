package ch.ethz.bioopera.api.oml.gen;

import ch.ethz.bioopera.api.oml.OMLObject;

/**
 * Class <code>GenViewObject</code> implements root object.
 */
public class GenViewObject extends OMLObject
{
    /**
     * Constructor with tag arument.
     *
     * @param tag String with tag of this object.
     */
    protected GenViewObject(String tag)
    {
	// Adds no attributes; it only passes the tag to OMLObject.
	super(tag);
    }

}
