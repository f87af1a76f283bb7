/*
 * Describes a view arrow as an ARROW element with two string endpoint IDs, an integer arrow type
 * and a control-point string. Each is kept as an attribute of the inherited doc. GenFactory
 * registers this class under the same tag that its constructors pass up.
 */
package ch.ethz.bioopera.api.oml.gen;

import ch.ethz.bioopera.api.oml.OMLTags;

public class GenArrow extends GenViewObject {

    public GenArrow() {
        super(OMLTags.ARROW);
    }

    public GenArrow(String ID1, String ID2, int ArrowType, String ControlPoints) {
        super(OMLTags.ARROW);

        setID1(ID1);
        setID2(ID2);
        setArrowType(ArrowType);
        setControlPoints(ControlPoints);
    }


    public void setID1(String value) {
        doc.setAttribute(OMLTags.ID1, value);
    }

    public String getID1() {
        return doc.getAttributeValue(OMLTags.ID1);
    }

    public void setID2(String value) {
        doc.setAttribute(OMLTags.ID2, value);
    }

    public String getID2() {
        return doc.getAttributeValue(OMLTags.ID2);
    }

    public void setArrowType(int value) {
        // Uses the inherited setIntAttribute rather than doc.setAttribute, so getArrowType must
        // read it with getIntAttribute under the same ARROWTYPE key.
        setIntAttribute(OMLTags.ARROWTYPE, value);
    }

    public int getArrowType() {
        return getIntAttribute(OMLTags.ARROWTYPE);
    }

    public void setControlPoints(String value) {
        doc.setAttribute(OMLTags.CONTROLPOINTS, value);
    }

    public String getControlPoints() {
        return doc.getAttributeValue(OMLTags.CONTROLPOINTS);
    }

}
