package ch.ethz.bioopera.api.oml.gen;

/**
 * Class <code>GenLiveInstance</code> implements "INSTANCE".
 */
public class GenLiveInstance extends GenLiveTimedObject
{
    /**
     * Default constructor.
     */
    public GenLiveInstance()
    {
	super("INSTANCE");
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
     * @param Owner
     * @param ParentName
     * @param ParentPOID
     * @param ParentTOID
     * @param ParentIOID
     */
    public GenLiveInstance(String Name, String Author, String Description, String POID,
    String TOID, int IOID, String CPUTime, String RealTime, String WallTime,
    String ReadyDT, String StartDT, String EndDT, int State, int Restart,
    int MaxRestart, String HostName, String Owner, String ParentName,
    String ParentPOID, String ParentTOID, String ParentIOID)
    {
	// The tag "INSTANCE" names the element; the same setters as the default path are then applied
	// in order.
	super("INSTANCE");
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
	// The parent fields below are all strings, unlike the int IOID this object inherits, so a
	// parent activator ID keeps whatever text form it was given.
	setOwner(Owner);
	setParentName(ParentName);
	setParentPOID(ParentPOID);
	setParentTOID(ParentTOID);
	setParentIOID(ParentIOID);
    }

    // ---- OWNER (CDATA)

    /**
     * Set <code>Owner</code> attribute value.
     */
    public void setOwner(
	String value
    ) {
	// OWNER is stored as given with no validation.
	doc.setAttribute("OWNER", value);
    }

    /**
     * Get <code>Owner</code> attribute value.
     */
    public String getOwner()
    {
	return doc.getAttributeValue("OWNER");
    }

    // ---- PARENTNAME (CDATA)

    /**
     * Set <code>Parent Name</code> attribute value.
     */
    public void setParentName(
	String value
    ) {
	doc.setAttribute("PARENTNAME", value);
    }

    /**
     * Get <code>Parent Name</code> attribute value.
     */
    public String getParentName()
    {
	return doc.getAttributeValue("PARENTNAME");
    }

    // ---- PARENTPOID (CDATA)

    /**
     * Set <code>Parent Template ID</code> attribute value.
     */
    public void setParentPOID(
	String value
    ) {
	// PARENTPOID, PARENTTOID and PARENTIOID are written under separate keys, so a reader must
	// fetch all three to identify the parent.
	doc.setAttribute("PARENTPOID", value);
    }

    /**
     * Get <code>Parent Template ID</code> attribute value.
     */
    public String getParentPOID()
    {
	return doc.getAttributeValue("PARENTPOID");
    }

    // ---- PARENTTOID (CDATA)

    /**
     * Set <code>Parent Instance ID</code> attribute value.
     */
    public void setParentTOID(
	String value
    ) {
	doc.setAttribute("PARENTTOID", value);
    }

    /**
     * Get <code>Parent Instance ID</code> attribute value.
     */
    public String getParentTOID()
    {
	return doc.getAttributeValue("PARENTTOID");
    }

    // ---- PARENTIOID (CDATA)

    /**
     * Set <code>Parent Instance Activator ID</code> attribute value.
     */
    public void setParentIOID(
	String value
    ) {
	// The parent activator ID is text here even though the object's own IOID goes through the
	// integer attribute helper.
	doc.setAttribute("PARENTIOID", value);
    }

    /**
     * Get <code>Parent Instance Activator ID</code> attribute value.
     */
    public String getParentIOID()
    {
	return doc.getAttributeValue("PARENTIOID");
    }

}
