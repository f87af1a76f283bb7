package ch.ethz.bioopera.api.oml.gen;

/**
 * Class <code>GenRefBox</code> implements "RBOX".
 */
public class GenRefBox extends GenBox
{
    /**
     * Default constructor.
     */
    public GenRefBox()
    {
	// "RBOX" is the tag for a reference box.
	super("RBOX");
    }

    /**
     * Constructor with initial values.
     *
     * @param X
     * @param Y
     * @param DX
     * @param DY
     * @param Ref
     * @param RefType
     */
    public GenRefBox(String X, String Y, String DX, String DY, String Ref, int RefType)
    {
	super("RBOX");
	setX(X);
	setY(Y);
	setDX(DX);
	setDY(DY);
	setRef(Ref);
	setRefType(RefType);
    }

    // ---- REF (CDATA)

    /**
     * Set <code>Reference</code> attribute value.
     */
    public void setRef(
	String value
    ) {
	doc.setAttribute("REF", value);
    }

    /**
     * Get <code>Reference</code> attribute value.
     */
    public String getRef()
    {
	return doc.getAttributeValue("REF");
    }

    // ---- TYPE (INTEGER)

    /**
     * Set <code>Type</code> attribute value.
     */
    public void setRefType(
	int value
    ) {
	// TYPE is written as an int here, whereas GenParameter stores TYPE as text; the key is reused
	// with a different type.
	setIntAttribute("TYPE", value);
    }

    /**
     * Get <code>Type</code> attribute value.
     */
    public int getRefType()
    {
	return getIntAttribute("TYPE");
    }

}
