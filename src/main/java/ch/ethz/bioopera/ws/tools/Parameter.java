package ch.ethz.bioopera.ws.tools;

/**
 * The Parameter class represents a parameter (simple or complex) of an operation (e.g. of webmethod).
 * This class implements a composition of type composite and represents the interface Component
 * and its child class SimpleParameter the class Leaf.
 * A Parameter consists of a name, a namespace prefix (e.g. ns2), and the name of a type (e.g. TaxaArray).
 * <br/>
 * The name of the parameter should be unique within its parent parameter and thus within the operation 
 * it belongs to.
 * <br/>
 * The class defines the default methods all types of parameters (simple and complex)
 * support. <br/>
 * The following default implementations are made:
 * <ul>
 * <li>name, typePrefix and type are set to an empty string, 
 * parentParameter &amp; ownerOperation are set to null</li>
 * <li>nothing is done by addChild and removeChild</li>
 * <li>null is returned by getFirstChild</li>
 * <li>0-length parameter array is returned by getChildParameters</li>
 * <li>0 is returned by numChildren</li>
 * <li>null is returned by exportPackers,exportUnpackers and exportValueChecker</li>
 * </ul>
 */
public class Parameter {
	
	/**
	 * Selectors for the kind of program to export; their values must stay distinct.
	 */
	static final int PACK      = 0;
	static final int UNPACK    = 1;
	static final int ARRAY2LIST = 2;
	static final int LIST2ARRAY = 3;
		
	protected String name = "";
	/** prefix of the service type specified through the attribute type. */
	protected String typePrefix = "";
	/** type of the parameter excluding its prefix. */
	protected String type = "";
	
	protected ComplexParameter parentParameter;
	protected Operation ownerOperation;
	
	protected boolean doExportValueChecker = false;

	
	/**
	 * Leaves name, typePrefix and type as empty strings, so subclasses assign the fields directly.
	 */
	protected Parameter() {}
	
	/**
	 * Constructs a new Parameter.
	 * @param name name of the parameter
	 * @param typePrefix prefix of the parameter's type
	 * @param type type of the parameter excluding its prefix
	 * @param parentParameter parent parameter (unknown/undefined if set to null)
	 * @param ownerOperation operation the parameter belongs to
	 */
	Parameter(String name, String typePrefix, String type, ComplexParameter parentParameter, Operation ownerOperation){
		this.name = name;
		this.typePrefix = typePrefix;
		this.type = type;
		this.parentParameter = parentParameter;
		this.ownerOperation = ownerOperation;
	}
	
	/**
	 * Adds a parameter to the Parameter. 
	 * (Only complex parameters accept children).
	 * @param p parameter the parameter
	 */
	public void addChild(Parameter p){}
	
	/**
	 * Returns the child-parameters of the parameter.
	 * @return the child parameters
	 */
	public Parameter[] getChildParameters(){
		return new Parameter[0];
	}
	
	/**
	 * Returns the first child-parameter of the parameter.
	 * @return the child parameter, returns null if the parameter doesn't have any children
	 */
	public Parameter getFirstChild(){
		return null;
	}
	
	public void removeChild(Parameter p){}
	
	public int numChildren(){ return 0; }

	/**
	 * Sets the prefix of the parameter's service type.
	 * @param newPrefix the new prefix
	 */
	public void setTypePrefix(String newPrefix){
		typePrefix = newPrefix;
	}
	
	/**
	 * Returns the prefix of parameter's service type.
	 * @return the type's prefix
	 */
	public String getTypePrefix(){
		return typePrefix;
	}

	/**
	 * Returns the service type of the parameter exluding its prefix.
	 * @return the type
	 */
	public String getType(){
		return type;
	}
	
	/**
	 * Sets the service type of the parameter excluding its prefix.
	 * @param newType the new type of the parameter
	 */
	public void setType(String newType){
		this.type = newType;
	}
	
	/**
	 * Returns the service type of the parameter with its prefix.
	 * @return the prefixed type
	 */
	public String getPrefixedType(){
		// An empty prefix gives the bare type, for example "TaxaArray". A prefix gives
		// "ns2:TaxaArray". A null prefix is not equal to "" and would produce "null:TaxaArray".
		return (!"".equals(typePrefix) ? typePrefix + ":" : "") + type;
	}

	/**
	 * Sets the prefixed type
	 * @param newPrefixedType the new prefixed type of the parameter
	 */
	public void setPrefixedType(String newPrefixedType){
		// The prefix goes through the overridable setTypePrefix and the local part through
		// setType.
		setTypePrefix(XMLUtils.getPrefix(newPrefixedType));
		setType(XMLUtils.getLocalPart(newPrefixedType));
	}
	
	/**
	 * Sets a new name for the parameter.
	 * @param newName the new name
	 */
	public void setName(String newName){
		name = newName;
	}
	
	/**
	 * returns the name of the parameter.
	 * @return name the parameter's name
	 */
	public String getName(){
		return name;
	}
	
	/**
	 * Returns the name the parameter would have if it is unpacked from its message object.
	 * e.g. the name string for the root parameter of the type taxaArray is "taxaArray"
	 */
	public String getNameFromType(){
		// Lower-cases only the first character: "TaxaArray" becomes "taxaArray". An empty type
		// throws StringIndexOutOfBoundsException.
		return type.substring(0,1).toLowerCase() + type.substring(1);
	}

	/**
	 * Returns the name suffix the parameter would have if it is unpacked from its message object.
	 * e.g. the name string for the root parameter of the type taxaArray is "TaxaArray"
	 */
	public String getNameSuffixFromType(){
		// Upper-cases only the first character: "taxaArray" becomes "TaxaArray". An empty type
		// throws as well.
		return type.substring(0,1).toUpperCase() + type.substring(1);
	}
	
	/**
	 * Sets the operation the parameter belongs to.
	 * @param newOwner the operation
	 */
	public void setOwnerOperation(Operation newOwner){
		ownerOperation = newOwner;
	}
	
	/**
	 * Gets the operation the parameter belongs to.
	 * @return the parameter's operation
	 */	
	public Operation getOwnerOperation(){
		return ownerOperation;
	}
	
	public void setParentParameter(ComplexParameter newParent){
		parentParameter = newParent;
	}
	
	public ComplexParameter getParentParameter(){
		return parentParameter;
	}
	
	/**
	 * Creates programs which pack the parameter's value (and its children's value) into the 
	 * appropriate message element.
	 * @param writer an OMLWriter, which creates the OMLprograms
	 * @return the packer programs
	 */	
	public ProgramList exportPackers(OMLWriter writer){
		return null;
	}

	/**
	 * Creates programs which unpack the parameter's value (and its children's value) 
	 * from the appropriate message element.
	 * @param writer an OMLWriter, which creates the OMLprograms
	 * @return the unpacker programs
	 */
	public ProgramList exportUnpackers(OMLWriter writer){
		return null;
	}
	
	/**
	 * Creates a program which checks if the service Value is valid.
	 * @param writer an OMLWriter, which creates the OMLprogram
	 * @return the ValueChecker program
	 */		
	public OMLProgram exportValueChecker(OMLWriter writer){
		return null;
	}	
	
}
