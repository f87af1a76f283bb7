/*
 * Complex parameter modelling an array: its first child is the item template, and the element-type
 * getters and toString all read from that child. Packing and unpacking are delegated to
 * OMLWriter's array structurer with the list and array conversion modes.
 */
package ch.ethz.bioopera.ws.tools;

import java.util.Vector;

public class ArrayParameter extends ComplexParameter {

    public ArrayParameter(String name, String prefixedType, Parameter itemTemplate,
                          ComplexParameter parentParameter, Operation ownerOp) {
        this.name = name;
        setPrefixedType(prefixedType);
        childParams = new Vector();
        // addChild runs before ownerOperation is assigned below, so the template receives the
        // value ownerOperation holds at this point, not ownerOp.
        addChild(itemTemplate);
        this.parentParameter = parentParameter;
        ownerOperation = ownerOp;
    }

    public String getPrefixedElementType() {
        return getItemTemplateParameter().getPrefixedType();
    }

    public String getElementType() {
        return getItemTemplateParameter().getType();
    }

    public Parameter getItemTemplateParameter() {
        return getFirstChild();
    }

    public ProgramList exportPackers(OMLWriter writer) {
        // LIST2ARRAY packs and ARRAY2LIST unpacks; PACK and UNPACK are used by plain complex parameters.
        return (writer.createArrayStructurerProgram(this, LIST2ARRAY));
    }

    public ProgramList exportUnpackers(OMLWriter writer) {
        return (writer.createArrayStructurerProgram(this, ARRAY2LIST));
    }

    public String toString() {
        return (getName() + "< " + getItemTemplateParameter() + " >");
    }
}
