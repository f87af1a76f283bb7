package ch.ethz.bioopera.api.oml.gen;

import ch.ethz.bioopera.api.oml.OMLObject;

/**
 * Class <code>GenLiveLog</code> implements "EVENT".
 */
public class GenLiveLog extends OMLObject
{
    /**
     * Default constructor.
     */
    public GenLiveLog()
    {
	// "EVENT" is the element tag; this class extends OMLObject directly, so it carries no name,
	// author or ID attributes.
	super("EVENT");
    }

    /**
     * Constructor with initial values.
     *
     * @param Time
     * @param What
     * @param Host
     * @param Service
     */
    public GenLiveLog(String Time, int What, String Host, int Service)
    {
	super("EVENT");
	setTime(Time);
	setWhat(What);
	setHost(Host);
	setService(Service);
    }

    // ---- TIME (CDATA)

    /**
     * Set <code>Time</code> attribute value.
     */
    public void setTime(
	String value
    ) {
	doc.setAttribute("TIME", value);
    }

    /**
     * Get <code>Time</code> attribute value.
     */
    public String getTime()
    {
	return doc.getAttributeValue("TIME");
    }

    // ---- WHAT (INTEGER)

    /**
     * Set <code>What</code> attribute value.
     */
    public void setWhat(
	int value
    ) {
	// WHAT goes through the integer helper, so its stored text is the decimal form of the int.
	setIntAttribute("WHAT", value);
    }

    /**
     * Get <code>What</code> attribute value.
     */
    public int getWhat()
    {
	return getIntAttribute("WHAT");
    }

    // ---- HOST (CDATA)

    /**
     * Set <code>Host</code> attribute value.
     */
    public void setHost(
	String value
    ) {
	doc.setAttribute("HOST", value);
    }

    /**
     * Get <code>Host</code> attribute value.
     */
    public String getHost()
    {
	return doc.getAttributeValue("HOST");
    }

    // ---- SERVICE (INTEGER)

    /**
     * Set <code>Service</code> attribute value.
     */
    public void setService(
	int value
    ) {
	// SERVICE is also stored through the integer helper; getService reads it back with the
	// matching getter.
	setIntAttribute("SERVICE", value);
    }

    /**
     * Get <code>Service</code> attribute value.
     */
    public int getService()
    {
	return getIntAttribute("SERVICE");
    }

}
