package ch.ethz.bioopera.api.oml.gen;

/**
 * Class <code>GenLiveTimedObject</code> implements root object.
 */
public class GenLiveTimedObject extends GenLiveObject
{
    /**
     * Constructor with tag arument.
     *
     * @param tag String with tag of this object.
     */
    protected GenLiveTimedObject(String tag)
    {
	// Adds times, date stamps, state, restart counts and host name shared by live instances and
	// tasks.
	super(tag);
    }

    // ---- CPU (CDATA)

    /**
     * Set <code>CPU stats</code> attribute value.
     */
    public void setCPUTime(
	String value
    ) {
	// CPU, REAL and WALL hold preformatted strings, so no arithmetic is done on them here.
	doc.setAttribute("CPU", value);
    }

    /**
     * Get <code>CPU stats</code> attribute value.
     */
    public String getCPUTime()
    {
	return doc.getAttributeValue("CPU");
    }

    // ---- REAL (CDATA)

    /**
     * Set <code>real time</code> attribute value.
     */
    public void setRealTime(
	String value
    ) {
	doc.setAttribute("REAL", value);
    }

    /**
     * Get <code>real time</code> attribute value.
     */
    public String getRealTime()
    {
	return doc.getAttributeValue("REAL");
    }

    // ---- WALL (CDATA)

    /**
     * Set <code>wall-clock time</code> attribute value.
     */
    public void setWallTime(
	String value
    ) {
	doc.setAttribute("WALL", value);
    }

    /**
     * Get <code>wall-clock time</code> attribute value.
     */
    public String getWallTime()
    {
	return doc.getAttributeValue("WALL");
    }

    // ---- READYDT (CDATA)

    /**
     * Set <code>ready date stamp</code> attribute value.
     */
    public void setReadyDT(
	String value
    ) {
	// The date stamps are plain text; no ordering between ready, start and end is enforced.
	doc.setAttribute("READYDT", value);
    }

    /**
     * Get <code>ready date stamp</code> attribute value.
     */
    public String getReadyDT()
    {
	return doc.getAttributeValue("READYDT");
    }

    // ---- STARTDT (CDATA)

    /**
     * Set <code>start date stamp</code> attribute value.
     */
    public void setStartDT(
	String value
    ) {
	doc.setAttribute("STARTDT", value);
    }

    /**
     * Get <code>start date stamp</code> attribute value.
     */
    public String getStartDT()
    {
	return doc.getAttributeValue("STARTDT");
    }

    // ---- ENDDT (CDATA)

    /**
     * Set <code>end date stamp</code> attribute value.
     */
    public void setEndDT(
	String value
    ) {
	doc.setAttribute("ENDDT", value);
    }

    /**
     * Get <code>end date stamp</code> attribute value.
     */
    public String getEndDT()
    {
	return doc.getAttributeValue("ENDDT");
    }

    // ---- STATE (INTEGER)

    /**
     * Set <code>state</code> attribute value.
     */
    public void setState(
	int value
    ) {
	// STATE is stored as an int, and its meaning is left to callers.
	setIntAttribute("STATE", value);
    }

    /**
     * Get <code>state</code> attribute value.
     */
    public int getState()
    {
	return getIntAttribute("STATE");
    }

    // ---- RESTART (INTEGER)

    /**
     * Set <code>number of restarts</code> attribute value.
     */
    public void setRestart(
	int value
    ) {
	// RESTART and MAXRESTART are independent ints; nothing here checks that the restart count
	// stays within the maximum.
	setIntAttribute("RESTART", value);
    }

    /**
     * Get <code>number of restarts</code> attribute value.
     */
    public int getRestart()
    {
	return getIntAttribute("RESTART");
    }

    // ---- MAXRESTART (INTEGER)

    /**
     * Set <code>maximum number of restarts</code> attribute value.
     */
    public void setMaxRestart(
	int value
    ) {
	setIntAttribute("MAXRESTART", value);
    }

    /**
     * Get <code>maximum number of restarts</code> attribute value.
     */
    public int getMaxRestart()
    {
	return getIntAttribute("MAXRESTART");
    }

    // ---- HOSTNAME (CDATA)

    /**
     * Set <code>host name</code> attribute value.
     */
    public void setHostName(
	String value
    ) {
	doc.setAttribute("HOSTNAME", value);
    }

    /**
     * Get <code>host name</code> attribute value.
     */
    public String getHostName()
    {
	return doc.getAttributeValue("HOSTNAME");
    }

}
