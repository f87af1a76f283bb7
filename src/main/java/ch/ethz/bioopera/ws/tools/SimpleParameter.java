package ch.ethz.bioopera.ws.tools;

/**
 * The SimpleParameter class represents a simple parameter (e.g. of a webmethod).
 * A simple Parameter is a leaf to a ComplextParameter.
 */
public class SimpleParameter extends Parameter{
	
	/**
	 * Constructs a simple parameter.
	 * @param name name of the parameter
	 * @param prefixedType type of the parameter including its prefix
	 */	
	public SimpleParameter(String name,String prefixedType){
		// The prefix and local part are split from the same string, for example "xsd:int" into
		// "xsd" and "int".
		this.name = name;			
		typePrefix = XMLUtils.getPrefix(prefixedType);
		type = XMLUtils.getLocalPart(prefixedType);
		}
	
	/**
	 * Constructs a simple parameter but takes the attributes from another Parameter
	 * and sets itself on its parent ComplexParameter.
	 * @param p the parameter to take the attributes from
	 * @param replaceAsChild replaces p in the parent if true, otherwise adds itself as a new child
	 */	
	public SimpleParameter(Parameter p,boolean replaceAsChild){
		this.name = p.getName();			
		typePrefix = p.getTypePrefix();
		type = p.getType();
		// The parent must be taken from p before the replace or add call, which uses it.
		parentParameter = p.getParentParameter();
		// With no parent the new parameter is not attached anywhere, and p stays where it was.
		if(parentParameter != null){
			if (replaceAsChild)
				parentParameter.replaceChildParameter(p,this);
			else
				parentParameter.addChild(this);
		}
		ownerOperation = p.getOwnerOperation();
	}	
	
	
	public String toString(){
		String temp = "[";
		temp += getName();
		temp += "~";
		temp += getPrefixedType();
		temp += "]";
		return temp;
	}

}
