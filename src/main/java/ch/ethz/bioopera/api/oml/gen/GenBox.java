/*
 * Base for view boxes whose X, Y, DX and DY are kept as string attributes on doc. Subclasses
 * supply the tag through the protected constructor.
 */
package ch.ethz.bioopera.api.oml.gen;

import ch.ethz.bioopera.api.oml.OMLTags;

public class GenBox extends GenViewObject {

    protected GenBox(String tag) {
        super(tag);
    }

    /**
     * The coordinates are stored as strings, not numbers, so any parsing or formatting is left to
     * callers.
     */
    public void setX(String value) {
        doc.setAttribute(OMLTags.X, value);
    }

    public String getX() {
        return doc.getAttributeValue(OMLTags.X);
    }

    public void setY(String value) {
        doc.setAttribute(OMLTags.Y, value);
    }

    public String getY() {
        return doc.getAttributeValue(OMLTags.Y);
    }

    public void setDX(String value) {
        doc.setAttribute(OMLTags.DX, value);
    }

    public String getDX() {
        return doc.getAttributeValue(OMLTags.DX);
    }

    public void setDY(String value) {
        doc.setAttribute(OMLTags.DY, value);
    }

    public String getDY() {
        return doc.getAttributeValue(OMLTags.DY);
    }

}
