package ch.ethz.bioopera.api.oml.gen;

/**
 * Class <code>GenLiveObject</code> implements root object.
 */
public class GenLiveObject extends GenBlackBox
{
    /**
     * Constructor with tag arument.
     *
     * @param tag String with tag of this object.
     */
    protected GenLiveObject(String tag)
    {
	// Subclasses supply the tag; this class only adds the POID, TOID and IOID attributes shared by
	// all live objects.
	super(tag);
    }

    // ---- POID (CDATA)

    /**
     * Set <code>Process Object ID</code> attribute value.
     */
    public void setPOID(
	String value
    ) {
	// POID and TOID are kept as strings, while IOID below is stored as an integer.
	doc.setAttribute("POID", value);
    }

    /**
     * Get <code>Process Object ID</code> attribute value.
     */
    public String getPOID()
    {
	return doc.getAttributeValue("POID");
    }

    // ---- TOID (CDATA)

    /**
     * Set <code>Task Object ID</code> attribute value.
     */
    public void setTOID(
	String value
    ) {
	doc.setAttribute("TOID", value);
    }

    /**
     * Get <code>Task Object ID</code> attribute value.
     */
    public String getTOID()
    {
	return doc.getAttributeValue("TOID");
    }

    // ---- IOID (INTEGER)

    /**
     * Set <code>Input Object ID</code> attribute value.
     */
    public void setIOID(
	int value
    ) {
	// IOID uses the integer helper, so callers that pass an int get back an int from getIOID.
	setIntAttribute("IOID", value);
    }

    /**
     * Get <code>Input Object ID</code> attribute value.
     */
    public int getIOID()
    {
	return getIntAttribute("IOID");
    }

}
