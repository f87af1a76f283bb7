package ch.ethz.bioopera.api.oml.gen;

/**
 * Class <code>GenParameter</code> implements "PARAM".
 */
public class GenParameter extends GenNamedObject
{
    /**
     * Default constructor.
     */
    public GenParameter()
    {
	// "PARAM" is the tag; type and value are both free text.
	super("PARAM");
    }

    /**
     * Constructor with initial values.
     *
     * @param Name
     * @param Type
     * @param Value
     */
    public GenParameter(String Name, String Type, String Value)
    {
	super("PARAM");
	setName(Name);
	setType(Type);
	setValue(Value);
    }

    // ---- TYPE (CDATA)

    /**
     * Set <code>Type</code> attribute value.
     */
    public void setType(
	String value
    ) {
	// TYPE is stored as text, so the value is not checked against the declared type here.
	doc.setAttribute("TYPE", value);
    }

    /**
     * Get <code>Type</code> attribute value.
     */
    public String getType()
    {
	return doc.getAttributeValue("TYPE");
    }

    // ---- VALUE (CDATA)

    /**
     * Set <code>Value</code> attribute value.
     */
    public void setValue(
	String value
    ) {
	doc.setAttribute("VALUE", value);
    }

    /**
     * Get <code>Value</code> attribute value.
     */
    public String getValue()
    {
	return doc.getAttributeValue("VALUE");
    }

}
