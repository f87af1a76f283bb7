package ch.ethz.bioopera.api.oml.gen;

/**
 * Class <code>GenTextBox</code> implements "TBOX".
 */
public class GenTextBox extends GenBox
{
    /**
     * Default constructor.
     */
    public GenTextBox()
    {
	// "TBOX" is the tag for a text box.
	super("TBOX");
    }

    /**
     * Constructor with initial values.
     *
     * @param X
     * @param Y
     * @param DX
     * @param DY
     * @param Text
     */
    public GenTextBox(String X, String Y, String DX, String DY, String Text)
    {
	super("TBOX");
	setX(X);
	setY(Y);
	setDX(DX);
	setDY(DY);
	setText(Text);
    }

    // ---- TEXT (CDATA)

    /**
     * Set <code>Text</code> attribute value.
     */
    public void setText(
	String value
    ) {
	// TEXT is stored as given.
	doc.setAttribute("TEXT", value);
    }

    /**
     * Get <code>Text</code> attribute value.
     */
    public String getText()
    {
	return doc.getAttributeValue("TEXT");
    }

}
