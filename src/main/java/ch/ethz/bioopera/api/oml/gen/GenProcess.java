package ch.ethz.bioopera.api.oml.gen;

/**
 * Class <code>GenProcess</code> implements "PROC".
 */
public class GenProcess extends GenBlackBox
{
    /**
     * Default constructor.
     */
    public GenProcess()
    {
	// "PROC" is the tag for a process definition, as distinct from the live "PROCESS" element.
	super("PROC");
    }

    /**
     * Constructor with initial values.
     *
     * @param Name
     * @param Author
     * @param Description
     * @param Published
     * @param SubProcess
     * @param Abstract
     */
    public GenProcess(String Name, String Author, String Description, boolean Published,
    boolean SubProcess, boolean Abstract)
    {
	super("PROC");
	setName(Name);
	setAuthor(Author);
	setDescription(Description);
	setPublished(Published);
	setSubProcess(SubProcess);
	setAbstract(Abstract);
    }

    // ---- PBS (BOOLEAN)

    /**
     * Set <code>Is this process published?</code> attribute value.
     */
    public void setPublished(
	boolean value
    ) {
	// The three flags are stored under short keys PBS, SUB and ABS through the boolean helper.
	setBooleanAttribute("PBS", value);
    }

    /**
     * Get <code>Is this process published?</code> attribute value.
     */
    public boolean isPublished()
    {
	return getBooleanAttribute("PBS");
    }

    // ---- SUB (BOOLEAN)

    /**
     * Set <code>Is this process a sub-process?</code> attribute value.
     */
    public void setSubProcess(
	boolean value
    ) {
	setBooleanAttribute("SUB", value);
    }

    /**
     * Get <code>Is this process a sub-process?</code> attribute value.
     */
    public boolean isSubProcess()
    {
	return getBooleanAttribute("SUB");
    }

    // ---- ABS (BOOLEAN)

    /**
     * Set <code>Is this process missing some runtime components?</code> attribute value.
     */
    public void setAbstract(
	boolean value
    ) {
	setBooleanAttribute("ABS", value);
    }

    /**
     * Get <code>Is this process missing some runtime components?</code> attribute value.
     */
    public boolean isAbstract()
    {
	return getBooleanAttribute("ABS");
    }

    /**
     * Add a new child <code>GenTask</code>.
     */
    public void addTasks( GenTask object )
    {
	// Each add method files the child under its own group name, so tasks, constants, dataflow and
	// views stay in separate collections.
	addChild("TASKS", object);
    }

    /**
     * Add a new child <code>GenParameter</code>.
     */
    public void addConstants( GenParameter object )
    {
	// Constants are GenParameter objects kept under "CONSTS".
	addChild("CONSTS", object);
    }

    /**
     * Add a new child <code>GenBinding</code>.
     */
    public void addDataflow( GenBinding object )
    {
	addChild("DATAFLOW", object);
    }

    /**
     * Add a new child <code>GenView</code>.
     */
    public void addViews( GenView object )
    {
	addChild("VIEWS", object);
    }

}
