package ch.ethz.bioopera.ws.tools;

import java.util.Collection;
import java.util.Vector;

/**
 * The SoapMessage class also contains public constants (static int) for the binding style and message type.
 */
public class SoapMessage
{
	public static final int NOT_SET = -1;
	public static final int RPC     = 0;
	public static final int DOC     = 1;

	public static final int REQUEST = 0;
	public static final int RESPONSE = 1;
	public static final int FAULT = 2;
	
	private String name;
	private int bindingStyle;
	private String encodingStyle;
	private int messageType;
	private Operation ownerOp;
	private ComplexParameter cpParts;
	private Collection ctnsDeclarations = new Vector();
 
	
	/**
	 * Creates a new SoapMessage object with the information given in the WSDL file.
	 * @param name       name of the SoapMessage
	 * @param bindingStyle binding style (RPC or DOC)
	 * @param messagetype message type (REQUEST or RESPONSE)
	 * @param ownerOperation the operation this SoapMessage belongs to
	 */
	public SoapMessage(String name,int bindingStyle,int messagetype,Operation ownerOperation){
		setName(name);
		this.bindingStyle = bindingStyle;
		this.messageType = messagetype;
		this.ownerOp = ownerOperation;
		// ownerOperation must not be null; it supplies the encoding style and the name of the root
		// parameter.
		encodingStyle = ownerOperation.getEncodingStyle();
		// Parts are kept as children of a synthetic root named after the operation, which has no
		// type and no parent.
		cpParts = new ComplexParameter(ownerOperation.getName(),null,null,null,ownerOperation);
		}

	/**
	 * Sets the name.
	 * @param newName the new name of the message
	 */
	public void setName(String newName){
		this.name = newName;
		}



	/**
	 * Returns the name.
	 * @return name name of the message
	 */
	public String getName(){
		return name;
		}

	/**
	 * Returns the name of the owner operation.
	 * @return name name of the operation
	 */
	public String getOpName(){
		return ownerOp.getName();
	}
	
	/**
	 * Sets the binding style.
	 * @param newStyle the new binding style
	 */
	public void setBindingStyle(int newStyle){
		bindingStyle = newStyle;
		}


	/**
	 * Returns the binding style.
	 * @return binding style
	 */
	public int getBindingStyle(){
		return bindingStyle;
		}

	/**
	 * Sets the message type.
	 * @param newType the new message type
	 */
	public void setMessageType(int newType){
		messageType = newType;
		}


	/**
	 * Returns the messageType.
	 * @return messageType
	 */
	public int getMessageType(){
		return messageType;
		}

	/**
	 * Sets the owner operation.
	 * @param newOwnerOp
	 */
	public void setOwnerOperation(Operation newOwnerOp){
		ownerOp = newOwnerOp;
	}

	/**
	 * Returns the owner operation.
	 * @return ownerOp
	 */
	public Operation getOwnerOperation(){
		return ownerOp;
	}

	/**
	 * Adds a part.
	 * @param p  the new part
	 */
	public void addPart(Parameter p){
		// Sets the parent and owner after adding, so a part taken from another message is moved
		// under this message.
		cpParts.addChild(p);
		p.setParentParameter(cpParts);
		p.setOwnerOperation(ownerOp);
	}

	/**
	 * Removes a part.
	 * @param p  the part
	 */
	public void removePart(Parameter p){
		// Only detaches the part; its parent and owner fields still point here.
		cpParts.removeChild(p);
	}

	/**
	 * Returns the parts.
	 * @return parts
	 */
	public Parameter[] getParts(){
		return cpParts.getChildParameters();
	}

	/**
	 * Sets the encoding style.
	 * @param newEncodingStyle the new encoding style
	 */
	public void setEncodingStyle(String newEncodingStyle){
		encodingStyle = newEncodingStyle;
	}

	/**
	 * Returns the encoding style.
	 * @return encodingStyle
	 */
	public String getEncodingStyle(){
		return encodingStyle;
	}
	
	/**
	 * Returns the namespace of the owner operation.
	 * @return namespace
	 */
	public String getOpNamespace(){
		return ownerOp.getNamespace();
	}	

	/**
	 * Replaces the collection without copying it; later changes by the caller are seen here.
	 */
	public void setCtnsDeclarations(Collection declarations){
		this.ctnsDeclarations = declarations;
	}
	
	public Collection getCtnsDeclarations(){
		return ctnsDeclarations;
	}
	
	/**
	 * General toString.
	 */
	public String toString(){
		String s = "SoapMessage{";
		// Any style other than RPC, including NOT_SET, is shown as DOC.
		s += bindingStyle == RPC ? "RPC" : "DOC";
		s += "}:";
		s += bindingStyle == RPC ? cpParts.toString() : java.util.Arrays.asList(cpParts.getChildParameters()).toString();
		return s;
	}
	
	
}
