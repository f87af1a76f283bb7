/*
 * Stores Operation objects in a Vector and looks them up by WSDL URL, service, port and operation
 * name. addDescription builds each Operation and appends it, so lookups and toString see
 * operations in insertion order. Each search walks the list from the start with String.equals,
 * except findDescriptionByName, which matches a case-insensitive name prefix. The flag set through
 * setToStringMode is read only by toString.
 */
package ch.ethz.bioopera.ws.tools;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Keeps a list of websevices and their metadata.
 */
public class OperationCollection {
	
	/**
	 * Duplicates are allowed, since addDescription appends without checking for an equal entry.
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
		// Vector.removeElement drops only the first element equal to op and does nothing if op is
		// absent.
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
	 * Returns the first operation matching URL, port and name, or null; service is not compared,
	 * so the earlier of two services sharing port and name wins.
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
			// Example: a stored name getTaxa matches the argument GET or get, but not Taxa.
			if (d.getWSDLURL().equals(WSDLUrl) && d.getPort().equals(Port) && 
				d.getName().toLowerCase().startsWith(Operation.toLowerCase()))
				v.addElement(d);
			}
		return v;
		}
	
	public Operation findDescription(String WSDLUrl,String Service,String Port,String Operation){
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
		String toString = "WebServiceOperation elements = "+collection.size()+" \n[";
		Enumeration e = collection.elements();
		while(e.hasMoreElements()){
			Operation op = (Operation)e.nextElement();
			toString += "\n##################################################################";
			// The URL follows the hash line with no newline, then service, port and name each go
			// on a new line one tab deeper.
			toString += op.getWSDLURL()+"\n\t"+op.getServiceName()+"\n\t\t"+op.getPort()+"\n\t\t\t"+op.getName();
			if (_showRequestResponse) {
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
