package ch.ethz.bioopera.api.oml.gen;

/**
 * Class <code>GenView</code> implements "VIEW".
 */
public class GenView extends GenNamedObject
{
    /**
     * Default constructor.
     */
    public GenView()
    {
	// "VIEW" is the tag.
	super("VIEW");
    }

    /**
     * Constructor with initial values.
     *
     * @param Name
     * @param ViewType
     */
    public GenView(String Name, int ViewType)
    {
	super("VIEW");
	setName(Name);
	setViewType(ViewType);
    }

    // ---- VTYPE (INTEGER)

    /**
     * Set <code>Type</code> attribute value.
     */
    public void setViewType(
	int value
    ) {
	setIntAttribute("VTYPE", value);
    }

    /**
     * Get <code>Type</code> attribute value.
     */
    public int getViewType()
    {
	return getIntAttribute("VTYPE");
    }

    /**
     * Add a new child <code>GenGroupBox</code>.
     */
    public void addGroups( GenGroupBox object )
    {
	// Groups, boxes and arrows are stored under separate child groups.
	addChild("ELEMENTGROUPS", object);
    }

    /**
     * Add a new child <code>GenBox</code>.
     */
    public void addBoxes( GenBox object )
    {
	addChild("BOXES", object);
    }

    /**
     * Add a new child <code>GenArrow</code>.
     */
    public void addArrows( GenArrow object )
    {
	addChild("ARROWS", object);
    }

}
