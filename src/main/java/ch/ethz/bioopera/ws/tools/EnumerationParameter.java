package ch.ethz.bioopera.ws.tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Similar to a normal simple parameter, except that one additionally
 * stores the base type and the set of possible enumeration values.
 */

public class EnumerationParameter extends SimpleParameter {

    private String baseType;
    /**
     * Replaced by the given list in the main constructor; addEnumValue then mutates the caller's
     * list.
     */
    private List enumValues = new ArrayList();

    /**
     * given enumValues is of type List of String-Objects
     */
    public EnumerationParameter(String name, String prefixedType, String baseType, List enumValues) {
        super(name, prefixedType);
        this.baseType = baseType;
        this.enumValues = enumValues;
    }

    /**
     * This constructor leaves baseType null and the value list empty.
     */
    public EnumerationParameter(Parameter p, boolean replaceAsChild) {
        super(p, replaceAsChild);
    }

    public void setBaseType(String newBaseType) {
        baseType = newBaseType;
    }

    public String getBaseType() { return baseType; }

    public void addEnumValue(String newValue) {
        enumValues.add(newValue);
    }

    /**
     * given newEnumValues is a List of String-Objects
     */
    public void setEnumValues(List newEnumValues) {
        enumValues = newEnumValues;
    }

    public List getEnumValues() {
        return enumValues;
    }

    /**
     * Throws ClassCastException if the list holds anything but Strings.
     */
    public String[] enumToStringArray() {
        String[] values = new String[enumValues.size()];
        int i=0;
        for (Iterator it = enumValues.iterator(); it.hasNext(); ) {
            values[i] = (String) it.next();
            i++;
        }
        return values;
    }

    public OMLProgram exportValueChecker(OMLWriter writer) {
        return (writer.createValueCheckerProgram(this));
    }
}
