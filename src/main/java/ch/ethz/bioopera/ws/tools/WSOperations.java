/*
 * Keeps a registry of Operation objects and searches it by WSDL URL, service, port and operation
 * name. Entries are added only through addDescription and removed by deleteDescription, and every
 * finder scans the Vector from the start, so earlier entries win for single-result lookups.
 * findDescriptionByName compares names case-insensitively by prefix; the other finders use
 * String.equals. setToStringMode sets a flag that decides whether toString prints each operation's
 * request and response messages.
 */
package ch.ethz.bioopera.ws.tools;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Collects operations and manages them.
 */
public class WSOperations {
	
	/**
	 * No uniqueness check is made, so adding the same URL, service, port and name twice keeps both
	 * entries.
	 */
	private Vector collection = new Vector();
	private boolean _showRequestResponse = false;
	/**
	 *Creates a new Operation and adds it to the collection.
	 */
	public Operation addDescription(String url,String service,String Portname,String Operationname,String PortType){
		Operation d = new Operation(url,service,Portname,Operationname,PortType);
		collection.addElement(d);
		return d;
		}

	/**
	 *Removes an Operation from the collection.
	 */
	public void deleteDescription(Operation op){
		collection.removeElement(op);
		}
		
	public Vector findDescriptionsByWSDL(String WSDLUrl){
		Vector found = new Vector();
		Enumeration e = collection.elements();
		while(e.hasMoreElements()){
			Operation d = (Operation)e.nextElement();
			if (d.getWSDLURL().equals(WSDLUrl))
				found.addElement(d);
			}
		return found;
		}
		
	/**
	 * Returns a new Vector, empty when nothing matches; changing it leaves the registry untouched.
	 */
	public Vector findDescriptionsByService(String WSDLUrl,String Service){
		Vector found = new Vector();
		Enumeration e = collection.elements();
		while(e.hasMoreElements()){
			Operation d = (Operation)e.nextElement();
			if (d.getWSDLURL().equals(WSDLUrl) && d.getServiceName().equals(Service))
				found.addElement(d);
			}
		return found;
		}

	/**
	 * First operation matching URL, port and name, ignoring service; null when none matches.
	 */
	public Operation findDescription(String WSDLUrl,String Port,String Operation){
		Enumeration e = collection.elements();
		while(e.hasMoreElements()){
			Operation d = (Operation)e.nextElement();
			if (d.getWSDLURL().equals(WSDLUrl) && d.getPort().equals(Port) && 
				d.getName().equals(Operation))
				return d;
			}
		return null;
		}

	public Vector findDescriptionByName(String WSDLUrl,String Port,String Operation){
		Vector v = new Vector();
		Enumeration e = collection.elements();
		while(e.hasMoreElements()){
			Operation d = (Operation)e.nextElement();
			if (d.getWSDLURL().equals(WSDLUrl) && d.getPort().equals(Port) && 
				d.getName().toLowerCase().startsWith(Operation.toLowerCase()))
				v.addElement(d);
			}
		return v;
		}
	
	/**
	 * Returns the first operation whose URL, service, port and name all equal the arguments, or
	 * null.
	 */
	public Operation findDescription(String WSDLUrl,String Service,String Port,String Operation,String PortType){
		Enumeration e = collection.elements();
		while(e.hasMoreElements()){
			Operation d = (Operation)e.nextElement();
			if (d.getWSDLURL().equals(WSDLUrl) && d.getServiceName().equals(Service) && d.getPort().equals(Port) && 
				d.getName().equals(Operation))
				return d;
			}
		return null;
		}		
	
	public void setToStringMode(boolean showRequestResponse){
		_showRequestResponse = showRequestResponse;
		}	
	
	/**
	 * The messages are printed only in the mode set by setToStringMode.
	 */
	public String toString(){
		// Example: two operations give a header ending in "elements = 2 \n[", then two hash-framed
		// blocks and a closing "]".
		String toString = "WebServiceOperation elements = "+collection.size()+" \n[";
		Enumeration e = collection.elements();
		while(e.hasMoreElements()){
			Operation op = (Operation)e.nextElement();
			toString += "\n##################################################################";
			toString += op.getWSDLURL()+"\n\t"+op.getServiceName()+"\n\t\t"+op.getPort()+"\n\t\t\t"+op.getName();
			if (_showRequestResponse) {
				// A missing request or response prints as an empty string after its label instead
				// of null.
				toString += "\n\t\t\t\tRequest Message:  "+(op.getRequest()!=null?op.getRequest().toString():"");
				toString += "\n\t\t\t\tResponse Message: "+(op.getResponse()!=null?op.getResponse().toString():"");
			}
			toString += "\n##################################################################";
			toString += "\n";
			}
		toString += "]";
		return toString;
		}	
	
}
