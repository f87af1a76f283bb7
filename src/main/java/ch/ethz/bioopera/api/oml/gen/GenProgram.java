package ch.ethz.bioopera.api.oml.gen;

/**
 * Class <code>GenProgram</code> implements "PROGRAM".
 */
public class GenProgram extends GenBlackBox
{
    /**
     * Default constructor.
     */
    public GenProgram()
    {
	// "PROGRAM" is the tag.
	super("PROGRAM");
    }

    /**
     * Constructor with initial values.
     *
     * @param Name
     * @param Author
     * @param Description
     * @param Restart
     */
    public GenProgram(String Name, String Author, String Description, int Restart)
    {
	super("PROGRAM");
	setName(Name);
	setAuthor(Author);
	setDescription(Description);
	setRestart(Restart);
    }

    // ---- RESTART (INTEGER)

    /**
     * Set <code>Maximum restarts</code> attribute value.
     */
    public void setRestart(
	int value
    ) {
	// Here RESTART holds the maximum restart count, while in the live timed objects the same key
	// holds restarts done.
	setIntAttribute("RESTART", value);
    }

    /**
     * Get <code>Maximum restarts</code> attribute value.
     */
    public int getRestart()
    {
	return getIntAttribute("RESTART");
    }

    /**
     * Add a new child <code>GenAccessMethod</code>.
     */
    public void addAccessMethod( GenAccessMethod object )
    {
	// Access methods are filed under the child group "ACCESS".
	addChild("ACCESS", object);
    }

}
