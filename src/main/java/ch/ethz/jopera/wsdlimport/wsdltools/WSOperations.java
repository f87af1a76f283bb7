package ch.ethz.jopera.wsdlimport.wsdltools;

import java.util.Enumeration;
import java.util.Vector;

public class WSOperations {
	
	/**
	 * Operations are kept in insertion order. addOperation does not reject duplicates; contains
	 * can check first.
	 */
	private Vector collection = new Vector();
	private boolean _showRequestResponse = false;
	
	/**
	 * Add a new web service operation to the collection
	 * @param newOperation New Operation to be added
	 * @pre newOperation != null
	 * @post Operation WebServiceOperation is found by all get methods of this class
	 */
	public void addOperation (Operation newOperation) { 
		collection.addElement(newOperation); 
	}	
	
	/**
	 * get webServiceOperations by WSDLUrl.
	 * @param WSDLUrl location of WSDL Service description.
	 * @pre collection contains no null operations
	 * @return List of Operations
	 */
	public Vector getOperationsByWSDL(String WSDLUrl) {
		Vector ops = new Vector();
		Operation op;
		for (Enumeration e = collection.elements(); e.hasMoreElements();) {
			op = (Operation) e.nextElement();
			// equals is called on the stored operation's values, so a null URL there throws
			// NullPointerException, while a null argument simply matches nothing.
			if (op.getWSDLUrl().equals(WSDLUrl))
				ops.addElement(op);
		}
		return ops;
	}
	
	/**
	 * get webServiceOperations by WSDLUrl and ServiceName.
	 * @param WSDLUrl location of WSDL Service description.
	 * @param Service Name of service where the operation should be found.
	 * @return List of Operations
	 */
	public Vector getOperationsByService(String WSDLUrl, String Service) {
		Vector ops = new Vector();
		Operation op;
		for (Enumeration e = collection.elements(); e.hasMoreElements();) {
			op = (Operation) e.nextElement();
			if (op.getWSDLUrl().equals(WSDLUrl) && op.getServiceName().equals(Service)) 
				ops.addElement(op);
		}
		return ops;
	}
	
	/**
	 * Search for operation with specified URL, portName and operationName.
	 *<pre>
	 * @post result is the first matching operation or null if operation was not found.
	 *</pre>
	 * @param WSDLUrl location of WSDL Service description.
	 * @param portName port name in the service where the operation should be found.
	 * @param operationName name of the searched operation.
	 * @return an operation or null
	 */	
	public Operation getOperation(String WSDLUrl, String portName, String operationName) {
		// Returns the first match in insertion order, without checking the service name.
		Operation op;
		for (Enumeration e = collection.elements(); e.hasMoreElements();) {
			op = (Operation) e.nextElement();
			if (op.getWSDLUrl().equals(WSDLUrl) && op.getPortName().equals(portName) && op.getName().equals(operationName))
				return op;
		}
		return null;
	}	
	
	/**
	 * get webServiceOperations by URL, portName and the beginning of the
	 * operation name, ignoring case.
	 * @param WSDLUrl location of WSDL description.
	 * @param portName Name of port to be searched for operations.
	 * @param opName prefix of the operation name
	 * @pre opName != null
	 * @return Operations
	 */
	public Vector getOperationsByName(String WSDLUrl, String portName, String opName) {
		Vector ops = new Vector();
		Operation op;
		for (Enumeration e = collection.elements(); e.hasMoreElements();) {
			op = (Operation) e.nextElement();
			// The name is a case-insensitive prefix match, while URL and port must match exactly.
			// An empty opName matches every operation of that port.
			if (op.getWSDLUrl().equals(WSDLUrl) && op.getPortName().equals(portName) && op.getName().toLowerCase().startsWith(opName.toLowerCase()))
				ops.addElement(op);
		}
		return ops;
	}	
	
	/**
	 * Search for operation with specified URL, serviceName, portName and operationName.
	 *<pre>
	 * @post result is the first matching operation or null if operation was not found.
	 *</pre>
	 * @param WSDLUrl location of WSDL Service description.
	 * @param serviceName Name of service where the operation should be found.
	 * @param portName port name in the service where the operation should be found.
	 * @param opName name of the searched operation.
	 * @return an operation or null
	 */
	public Operation getOperation(String WSDLUrl, String serviceName, String portName, String opName) {
		// Like the three-argument lookup, but the service name must also match.
		Operation op;
		for (Enumeration e = collection.elements(); e.hasMoreElements();) {
			op = (Operation) e.nextElement();
			if (op.getWSDLUrl().equals(WSDLUrl) &&
				op.getServiceName().equals(serviceName) &&
				op.getPortName().equals(portName) &&
				op.getName().equals(opName))
				return op;
		}
		return null;
	}
	
	/**
	 * check if operation is contained in collection
	 *<pre>
	 * @pre operation != null
	 *</pre>
	 * @param operation
	 * @return false if operation is not included in collection, true otherwise
	 */
	public boolean contains(Operation operation) {
		Operation op;
		for (Enumeration e = collection.elements(); e.hasMoreElements();) {
			op = (Operation) e.nextElement();
			// Matching compares URL, service, port and name rather than object identity, so a
			// different instance with the same four values counts as contained.
			if (op.getWSDLUrl().equals(operation.getWSDLUrl()) &&
				op.getServiceName().equals(operation.getServiceName()) &&
				op.getPortName().equals(operation.getPortName()) &&
				op.getName().equals(operation.getName()))
				return true;
		}
		return false;
	}
	
	/**
	 * Sets whether request and response should be shown by toString.
	 */
	public void setToStringMode(boolean showRequestResponse) {
		this._showRequestResponse = showRequestResponse;
	}
	
	/**
	 * returns a string representation of this object
	 *
	 *<pre>
	 * @post this.toString != null, this.toString contains all Operations found
	 *</pre>
	 * @return a string with instance data
	 */	
	public String toString() {
		Operation op;
		// report the elements count...
		String toString = "WebServiceOperation elements = " + collection.size() + " \n[";

		for (Enumeration e = collection.elements(); e.hasMoreElements();) {
			op = (Operation) e.nextElement();
			toString += "\n##################################################################";
			toString += op.getWSDLUrl() + "\n\t" + op.getServiceName() + "\n\t\t" + op.getPortName() + "\n\t\t\t" + op.getName();
			// Request and response only in the mode set by setToStringMode; a missing one prints an
			// empty line after its label.
			if (this._showRequestResponse) {
				toString += "\n\t\t\t\tRequest Message:  " + ((op.getRequest() != null) ? op.getRequest().toString() : "");
				toString += "\n\t\t\t\tResponse Message: " + ((op.getResponse() != null) ? op.getResponse().toString() : "");
			}
			toString += "\n##################################################################";
			toString += "\n";
		}
		toString += "]";
		return toString;
	}
}
