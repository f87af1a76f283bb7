package ch.ethz.bioopera.api.oml.gen;

import ch.ethz.bioopera.api.oml.OMLObject;

/**
 * Class <code>GenNamedObject</code> implements root object.
 */
public class GenNamedObject extends OMLObject
{
    /**
     * Constructor with tag arument.
     *
     * @param tag String with tag of this object.
     */
    protected GenNamedObject(String tag)
    {
	// Base for objects that carry a NAME attribute.
	super(tag);
    }

    // ---- NAME (CDATA)

    /**
     * Set <code>Name</code> attribute value.
     */
    public void setName(
	String value
    ) {
	// NAME is stored as given; no uniqueness is checked.
	doc.setAttribute("NAME", value);
    }

    /**
     * Get <code>Name</code> attribute value.
     */
    public String getName()
    {
	return doc.getAttributeValue("NAME");
    }

}
