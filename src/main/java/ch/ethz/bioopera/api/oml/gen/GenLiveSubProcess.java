package ch.ethz.bioopera.api.oml.gen;

/**
 * Class <code>GenLiveSubProcess</code> implements "SUBPROCESS".
 */
public class GenLiveSubProcess extends GenLiveTask
{
    /**
     * Default constructor.
     */
    public GenLiveSubProcess()
    {
	// "SUBPROCESS" is the tag; the callee fields describe the called process, separate from this
	// object's own IDs.
	super("SUBPROCESS");
    }

    /**
     * Constructor with initial values.
     *
     * @param Name
     * @param Author
     * @param Description
     * @param POID
     * @param TOID
     * @param IOID
     * @param CPUTime
     * @param RealTime
     * @param WallTime
     * @param ReadyDT
     * @param StartDT
     * @param EndDT
     * @param State
     * @param Restart
     * @param MaxRestart
     * @param HostName
     * @param Explosive
     * @param CalleeName
     * @param CalleePOID
     * @param CalleeTOID
     * @param CalleeIOID
     */
    public GenLiveSubProcess(String Name, String Author, String Description, String POID,
    String TOID, int IOID, String CPUTime, String RealTime, String WallTime,
    String ReadyDT, String StartDT, String EndDT, int State, int Restart,
    int MaxRestart, String HostName, boolean Explosive, String CalleeName,
    String CalleePOID, String CalleeTOID, String CalleeIOID)
    {
	super("SUBPROCESS");
	setName(Name);
	setAuthor(Author);
	setDescription(Description);
	setPOID(POID);
	setTOID(TOID);
	setIOID(IOID);
	setCPUTime(CPUTime);
	setRealTime(RealTime);
    setWallTime(WallTime);
	setReadyDT(ReadyDT);
	setStartDT(StartDT);
	setEndDT(EndDT);
	setState(State);
	setRestart(Restart);
	setMaxRestart(MaxRestart);
	setHostName(HostName);
	// Explosive is set through the boolean helper inherited from GenLiveTask.
	setExplosive(Explosive);
	setCalleeName(CalleeName);
	setCalleePOID(CalleePOID);
	setCalleeTOID(CalleeTOID);
	setCalleeIOID(CalleeIOID);
    }

    // ---- CALLEENAME (CDATA)

    /**
     * Set <code>Callee Process Name</code> attribute value.
     */
    public void setCalleeName(
	String value
    ) {
	// The callee name and IDs are stored as plain strings with no check against each other.
	doc.setAttribute("CALLEENAME", value);
    }

    /**
     * Get <code>Callee Process Name</code> attribute value.
     */
    public String getCalleeName()
    {
	return doc.getAttributeValue("CALLEENAME");
    }

    // ---- CALLEEPOID (CDATA)

    /**
     * Set <code>Callee Template ID</code> attribute value.
     */
    public void setCalleePOID(
	String value
    ) {
	doc.setAttribute("CALLEEPOID", value);
    }

    /**
     * Get <code>Callee Template ID</code> attribute value.
     */
    public String getCalleePOID()
    {
	return doc.getAttributeValue("CALLEEPOID");
    }

    // ---- CALLEETOID (CDATA)

    /**
     * Set <code>Callee Instance ID</code> attribute value.
     */
    public void setCalleeTOID(
	String value
    ) {
	doc.setAttribute("CALLEETOID", value);
    }

    /**
     * Get <code>Callee Instance ID</code> attribute value.
     */
    public String getCalleeTOID()
    {
	return doc.getAttributeValue("CALLEETOID");
    }

    // ---- CALLEEIOID (CDATA)

    /**
     * Set <code>Callee Instance Activator ID</code> attribute value.
     */
    public void setCalleeIOID(
	String value
    ) {
	// CALLEEIOID is text, unlike this object's own IOID, which is an integer.
	doc.setAttribute("CALLEEIOID", value);
    }

    /**
     * Get <code>Callee Instance Activator ID</code> attribute value.
     */
    public String getCalleeIOID()
    {
	return doc.getAttributeValue("CALLEEIOID");
    }

}
