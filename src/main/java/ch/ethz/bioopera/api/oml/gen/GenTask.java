package ch.ethz.bioopera.api.oml.gen;

/**
 * Class <code>GenTask</code> implements root object.
 */
public class GenTask extends GenNamedObject
{
    /**
     * Constructor with tag arument.
     *
     * @param tag String with tag of this object.
     */
    protected GenTask(String tag)
    {
	// Base for task elements; adds activation, condition, priority and the integer control fields.
	super(tag);
    }

    // ---- ACT (CDATA)

    /**
     * Set <code>Activation Condition</code> attribute value.
     */
    public void setActivator(
	String value
    ) {
	// ACT and COND are stored as text and are not parsed here.
	doc.setAttribute("ACT", value);
    }

    /**
     * Get <code>Activation Condition</code> attribute value.
     */
    public String getActivator()
    {
	return doc.getAttributeValue("ACT");
    }

    // ---- COND (CDATA)

    /**
     * Set <code>Condition</code> attribute value.
     */
    public void setCondition(
	String value
    ) {
	doc.setAttribute("COND", value);
    }

    /**
     * Get <code>Condition</code> attribute value.
     */
    public String getCondition()
    {
	return doc.getAttributeValue("COND");
    }

    // ---- PRY (INTEGER)

    /**
     * Set <code>Priority</code> attribute value.
     */
    public void setPriority(
	int value
    ) {
	// PRY, DEP, SYNCH and FAILH are stored as ints; their meanings and ranges are left to callers.
	setIntAttribute("PRY", value);
    }

    /**
     * Get <code>Priority</code> attribute value.
     */
    public int getPriority()
    {
	return getIntAttribute("PRY");
    }

    // ---- DEP (INTEGER)

    /**
     * Set <code>Dependency</code> attribute value.
     */
    public void setDependency(
	int value
    ) {
	setIntAttribute("DEP", value);
    }

    /**
     * Get <code>Dependency</code> attribute value.
     */
    public int getDependency()
    {
	return getIntAttribute("DEP");
    }

    // ---- SYNCH (INTEGER)

    /**
     * Set <code>Synchronization</code> attribute value.
     */
    public void setSynchronization(
	int value
    ) {
	setIntAttribute("SYNCH", value);
    }

    /**
     * Get <code>Synchronization</code> attribute value.
     */
    public int getSynchronization()
    {
	return getIntAttribute("SYNCH");
    }

    // ---- FAILH (INTEGER)

    /**
     * Set <code>Failure Handling</code> attribute value.
     */
    public void setFailureHandling(
	int value
    ) {
	setIntAttribute("FAILH", value);
    }

    /**
     * Get <code>Failure Handling</code> attribute value.
     */
    public int getFailureHandling()
    {
	return getIntAttribute("FAILH");
    }

}
