/*
 * Parameter node with an ordered list of child parameters, forming a tree of parameters under an
 * operation. addChild and replaceChildParameter keep each child's parent and owner operation in
 * step with its place in the tree. The copy constructor lets a plain Parameter be promoted to a
 * complex one inside its parent's list. Packing and unpacking are delegated to OMLWriter's
 * structurer programs.
 */
package ch.ethz.bioopera.ws.tools;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class ComplexParameter extends Parameter {

    protected Vector childParams = new Vector();

    protected ComplexParameter() {
    }

    public ComplexParameter(String name, String typePrefix, String type,
                            ComplexParameter parentParameter, Operation ownerOperation) {
        this.name = name;
        this.typePrefix = typePrefix;
        this.type = type;
        this.parentParameter = parentParameter;
        this.ownerOperation = ownerOperation;
    }

    /**
     * Copies name and types but no children from p; with replaceAsChild the new node takes p's
     * slot in the parent, otherwise it is appended beside p, and the owner operation is then taken
     * from p, overriding what the parent assigned.
     */
    public ComplexParameter(Parameter p, boolean replaceAsChild) {
        this.name = p.getName();
        this.typePrefix = p.getTypePrefix();
        this.type = p.getType();
        this.parentParameter = p.getParentParameter();
        if (parentParameter != null) {
            if (replaceAsChild)
                parentParameter.replaceChildParameter(p, this);
            else
                parentParameter.addChild(this);
        }
        this.ownerOperation = p.getOwnerOperation();

    }

    public void addChild(Parameter p) {
        childParams.add(p);
        p.setOwnerOperation(ownerOperation);
        p.setParentParameter(this);
    }

    public Parameter[] getChildParameters() {
        Parameter[] params = new Parameter[childParams.size()];
        int i = 0;
        for (Iterator it = childParams.iterator(); it.hasNext(); ) {
            params[i++] = (Parameter) it.next();
        }
        return params;
    }

    /**
     * Inserts newp at oldp's index before removing oldp, keeping the order: replacing b in [a,b,c]
     * with x gives [a,x,b,c], then [a,x,c]. If oldp is absent, indexOf returns -1 and Vector.add
     * throws ArrayIndexOutOfBoundsException.
     */
    public void replaceChildParameter(Parameter oldp, Parameter newp) {
        int index = childParams.indexOf(oldp);
        Operation ownerOp = oldp.getOwnerOperation();
        newp.setOwnerOperation(ownerOp);
        newp.setParentParameter(this);
        childParams.add(index, newp);
        childParams.remove(oldp);
    }

    public Parameter getFirstChild() {
        if (childParams == null) {
            return null;
        }
        if (childParams.size() == 0) {
            return null;
        }
        return ((Parameter) childParams.get(0));
    }

    public void removeChild(Parameter p) {
        childParams.remove(p);
    }

    public int numChildren() {
        return childParams.size();
    }

    public ProgramList exportPackers(OMLWriter writer) {
        return (writer.createStructurerProgram(this, PACK));
    }

    public ProgramList exportUnpackers(OMLWriter writer) {
        return (writer.createStructurerProgram(this, UNPACK));
    }

    /**
     * Renders as name:type( child,child ); the :type part is omitted when the type is null.
     */
    public String toString() {
        String s = getName();
        s += (getType() != null ? (":" + getType()) : "");
        s += ("( ");
        Enumeration e = childParams.elements();
        while (e.hasMoreElements()) {
            s += e.nextElement();
            if (e.hasMoreElements()) {
                s += (",");
            }
        }
        s += (" )");
        return s;
    }
}
