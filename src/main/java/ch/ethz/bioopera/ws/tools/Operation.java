/*
 * Holds one web-service operation from a WSDL: its location, service, port, port type, name,
 * namespace, encoding style, and its request, response and fault messages. OMLWriter reads the
 * location, names and the request and response messages to build the call program and its helpers.
 */
package ch.ethz.bioopera.ws.tools;

public class Operation {

    String WSDLUrl;  
    String serviceName;
    String portName;
    String portType;
    String name;
    String namespace;
    String encodingStyle;
    
    /**
     * Request and response parts become the inbox and outbox of the generated operation program;
     * the fault message is not read by OMLWriter.
     */
    SoapMessage requestMessage, responseMessage, faultMessage;

    
    public static final int InvocationType = 1;

    int type;
    
    
    /**
     * Messages start null and must be set through setRequest and setResponse before the operation
     * is exported; namespace and encoding style stay null until set.
     */
    public Operation(String url, String service, String Portname, String name, String portType) {
        this.WSDLUrl = url;
        this.serviceName = service;
        this.portName = Portname;
        this.name = name;
        this.portType = portType;
        
        requestMessage = null;
        responseMessage = null;
        faultMessage = null;
    }


    public void setWSDLURL(String URL){
        this.WSDLUrl = URL;
    }
    
    public String getWSDLURL(){
        return this.WSDLUrl;
    }
    
    
    public void setServiceName(String service){
        this.serviceName = service;
    }
    
    public String getServiceName(){
        return this.serviceName;
    }
    
    
    public void setPort(String Port){
        this.portName = Port;
    }
    
    public String getPort(){
        return this.portName;
    }
    
    public String getPortType(){
        return this.portType;
    }
    
    public void setName(String newName){
        this.name = newName;
    }
    
    public String getName(){
        return this.name;
    }


    public SoapMessage getRequest(){
        return this.requestMessage;
    }
    
    public void setRequest( SoapMessage m ){
        this.requestMessage = m;
    }
        
    public SoapMessage getResponse(){
        return this.responseMessage;
    }
    
    public void setResponse( SoapMessage m ){
        this.responseMessage = m;
    }
    
    public SoapMessage getFault(){
        return this.faultMessage;
    }
    
    public void setFault( SoapMessage m ){
        this.faultMessage = m;
    }
        
    public String getNamespace(){
        return namespace;
    }
    
    public void setNamespace(String newNamespace){
        this.namespace = newNamespace;
    }
 
    public String getEncodingStyle() {return encodingStyle;}
    public void setEncodingStyle(String encodingStyle) {this.encodingStyle = encodingStyle;}


    /**
     * Lists location, service, port and name on separate lines, then the request and response
     * messages, printing nothing after the label when a message is null; fault, port type,
     * namespace and encoding style are left out.
     */
    public String toString(){
        
        String toString = "";
        
        toString += "WebServiceOperationDescription:\n";
        toString += getWSDLURL()  + "\n" 
                    + getServiceName()  + "\n"  
                    + getPort()  + "\n" 
                    + getName();

        toString += "\n\tRequest message:  " + (requestMessage != null ? requestMessage.toString() : "");
        toString += "\n\tResponse message: " + (responseMessage != null ? responseMessage.toString() : "");

        toString += "\n";
        
        return toString;
    }    
}
