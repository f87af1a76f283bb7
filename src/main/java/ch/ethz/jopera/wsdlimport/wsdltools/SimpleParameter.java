package ch.ethz.jopera.wsdlimport.wsdltools;

/**
 * simpleType, attribute|element or inlined variables
 */
public class SimpleParameter extends Parameter {

	/**
	 * Creates a simple Parameter from a name and a prefixed type.
	 */
	public SimpleParameter(String name, String prefixedType) {
		this.name = name;
		// The prefixed type is split with XMLUtils into a prefix and a local part.
		this.typePrefix = XMLUtils.getPrefix(prefixedType);
		this.type = XMLUtils.getLocalPart(prefixedType);
	}

	/**
	 * Copies a parameter. If it has a parent parameter, the copy either
	 * replaces the original among the parent's children or is added to them.
	 */
	public SimpleParameter(Parameter p, boolean replaceAsChild) {
		this.name = p.getName();
		this.typePrefix = p.getTypePrefix();
		this.type = p.getType();
		// The copy keeps the original's parent. With replaceAsChild it takes the original's place
		// among the children, otherwise both stay children. Without a parent the copy stands
		// alone.
		this.parentParameter = p.getParentParameter();
		if (this.parentParameter != null) {
			if (replaceAsChild) {
				p.replaceAsChildWith(this);
			} else {
				this.parentParameter.addChild(this);
			}
		}
	}

	public String toString() {
		String temp = "[";
		temp += getName();
		temp += "~";
		temp += getPrefixedType();
		temp += "]";
		return temp;
	}

}
