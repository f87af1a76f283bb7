package ch.ethz.bioopera.api.oml.gen;

/**
 * Class <code>GenLiveActivity</code> implements "ACTY".
 */
public class GenLiveActivity extends GenLiveTask
{
    /**
     * Default constructor.
     */
    public GenLiveActivity()
    {
	// The tag passed up fixes the element name this object writes and reads, so "ACTY" must match
	// what the reading side expects.
	super("ACTY");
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
     * @param ProgName
     */
    public GenLiveActivity(String Name, String Author, String Description, String POID,
    String TOID, int IOID, String CPUTime, String RealTime, String WallTime,
    String ReadyDT, String StartDT, String EndDT, int State, int Restart,
    int MaxRestart, String HostName, boolean Explosive, String ProgName)
    {
	// Setters run after super so the backing element already exists; every attribute is written,
	// including empty ones.
	super("ACTY");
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
	setExplosive(Explosive);
	setProgName(ProgName);
    }

    // ---- PROGNAME (CDATA)

    /**
     * Set <code>Program Name</code> attribute value.
     */
    public void setProgName(
	String value
    ) {
	// PROGNAME is stored as plain text with no check, so any string the caller gives is kept as
	// is.
	doc.setAttribute("PROGNAME", value);
    }

    /**
     * Get <code>Program Name</code> attribute value.
     */
    public String getProgName()
    {
	return doc.getAttributeValue("PROGNAME");
    }

}
