package ch.ethz.bioopera.api.oml.gen;

/**
 * Class <code>GenLiveTemplate</code> implements "PROCESS".
 */
public class GenLiveTemplate extends GenLiveObject
{
    /**
     * Default constructor.
     */
    public GenLiveTemplate()
    {
	// "PROCESS" is the tag; this class extends GenLiveObject, not the timed class, so it has no
	// time or state fields.
	super("PROCESS");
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
     * @param Executable
     * @param NumActive
     * @param NumFinished
     * @param NumFailed
     * @param NumAborted
     * @param CompileDate
     */
    public GenLiveTemplate(String Name, String Author, String Description, String POID,
    String TOID, int IOID, boolean Executable, int NumActive, int NumFinished,
    int NumFailed, int NumAborted, String CompileDate)
    {
	super("PROCESS");
	setName(Name);
	setAuthor(Author);
	setDescription(Description);
	setPOID(POID);
	setTOID(TOID);
	setIOID(IOID);
	// EXECUTABLE is stored through the boolean helper.
	setExecutable(Executable);
	// The four counters below are independent attributes; nothing here keeps them consistent with
	// each other or non-negative.
	setNumActive(NumActive);
	setNumFinished(NumFinished);
	setNumFailed(NumFailed);
	setNumAborted(NumAborted);
	setCompileDate(CompileDate);
    }

    // ---- EXECUTABLE (BOOLEAN)

    /**
     * Set <code>Is the template fully defined?</code> attribute value.
     */
    public void setExecutable(
	boolean value
    ) {
	setBooleanAttribute("EXECUTABLE", value);
    }

    /**
     * Get <code>Is the template fully defined?</code> attribute value.
     */
    public boolean isExecutable()
    {
	return getBooleanAttribute("EXECUTABLE");
    }

    // ---- NUMAI (INTEGER)

    /**
     * Set <code>Nr. of running instances</code> attribute value.
     */
    public void setNumActive(
	int value
    ) {
	// NUMAI counts running instances; getNumActive reads the same key back as an int.
	setIntAttribute("NUMAI", value);
    }

    /**
     * Get <code>Nr. of running instances</code> attribute value.
     */
    public int getNumActive()
    {
	return getIntAttribute("NUMAI");
    }

    // ---- NUMFI (INTEGER)

    /**
     * Set <code>Nr. of successfully terminated instances</code> attribute value.
     */
    public void setNumFinished(
	int value
    ) {
	setIntAttribute("NUMFI", value);
    }

    /**
     * Get <code>Nr. of successfully terminated instances</code> attribute value.
     */
    public int getNumFinished()
    {
	return getIntAttribute("NUMFI");
    }

    // ---- NUMFA (INTEGER)

    /**
     * Set <code>Nr. of failed instances</code> attribute value.
     */
    public void setNumFailed(
	int value
    ) {
	setIntAttribute("NUMFA", value);
    }

    /**
     * Get <code>Nr. of failed instances</code> attribute value.
     */
    public int getNumFailed()
    {
	return getIntAttribute("NUMFA");
    }

    // ---- NUMAB (INTEGER)

    /**
     * Set <code>Nr. of aborted instances</code> attribute value.
     */
    public void setNumAborted(
	int value
    ) {
	setIntAttribute("NUMAB", value);
    }

    /**
     * Get <code>Nr. of aborted instances</code> attribute value.
     */
    public int getNumAborted()
    {
	return getIntAttribute("NUMAB");
    }

    // ---- DATE (CDATA)

    /**
     * Set <code>Compile Date</code> attribute value.
     */
    public void setCompileDate(
	String value
    ) {
	// The compile date is stored under the key "DATE", not a name ending in DT, and is kept as
	// plain text.
	doc.setAttribute("DATE", value);
    }

    /**
     * Get <code>Compile Date</code> attribute value.
     */
    public String getCompileDate()
    {
	return doc.getAttributeValue("DATE");
    }

}
