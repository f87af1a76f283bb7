package ch.ethz.bioopera.api.oml.gen;

/**
 * Class <code>GenSubProcess</code> implements "SUB".
 */
public class GenSubProcess extends GenTask
{
    /**
     * Default constructor.
     */
    public GenSubProcess()
    {
	// "SUB" is the tag; a GenProcess flag uses the same name "SUB" for an attribute.
	super("SUB");
    }

    /**
     * Constructor with initial values.
     *
     * @param Name
     * @param Activator
     * @param Condition
     * @param Priority
     * @param Dependency
     * @param Synchronization
     * @param FailureHandling
     * @param ProcessID
     * @param ProcessName
     */
    public GenSubProcess(String Name, String Activator, String Condition, int Priority,
    int Dependency, int Synchronization, int FailureHandling, String ProcessID,
    String ProcessName)
    {
	super("SUB");
	setName(Name);
	setActivator(Activator);
	setCondition(Condition);
	setPriority(Priority);
	setDependency(Dependency);
	setSynchronization(Synchronization);
	setFailureHandling(FailureHandling);
	setProcessID(ProcessID);
	setProcessName(ProcessName);
    }

    // ---- PROCESSID (CDATA)

    /**
     * Set <code>UID of the Process in the tasklist</code> attribute value.
     */
    public void setProcessID(
	String value
    ) {
	// PROCESSID and PROCESS both locate the called process in the tasklist and are stored
	// separately, with no check that they agree.
	doc.setAttribute("PROCESSID", value);
    }

    /**
     * Get <code>UID of the Process in the tasklist</code> attribute value.
     */
    public String getProcessID()
    {
	return doc.getAttributeValue("PROCESSID");
    }

    // ---- PROCESS (CDATA)

    /**
     * Set <code>Full path of Process in the tasklist</code> attribute value.
     */
    public void setProcessName(
	String value
    ) {
	doc.setAttribute("PROCESS", value);
    }

    /**
     * Get <code>Full path of Process in the tasklist</code> attribute value.
     */
    public String getProcessName()
    {
	return doc.getAttributeValue("PROCESS");
    }

}
