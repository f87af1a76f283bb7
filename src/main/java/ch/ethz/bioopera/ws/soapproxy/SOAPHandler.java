/*
 * Holds one web-service request given as an escaped command string, with its progress, result,
 * errors and timing. execute parses the OPERAWEBSERVICEREQUEST fields (WSDL location, service,
 * port, operation, optional proxy and message), then builds and runs a SOAPCall. That SOAPCall
 * reads the fields back through the getters and reports through setResult, setError and
 * addCPUTime. State starts as running, becomes finished on setResult and aborted on abort. Error
 * messages accumulate while errorCode keeps the latest code, and getServiceName downloads the WSDL
 * to qualify the service name with its target namespace.
 */
package ch.ethz.bioopera.ws.soapproxy;

import ch.ethz.bioopera.ws.tools.XMLUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * handles <operawebservicerequest>
 *
 * Serves as a proxy handler to a SOAP service or WSDL-URL
 * services when used with a BioOpera interpreter thread
 */
public class SOAPHandler {
	private static final Logger log = Logger.getLogger(SOAPHandler.class);
	
	String command;
	String xmlmessage;
	String url;
	String service;
	String port;
	String operation;
        String proxyHost;
        /**
         * Used when the PROXY element names a host without a port.
         */
        int    proxyPort=80;

	/**
	 * Handed out by reference through getOutputParams; SOAPCall passes this same map to
	 * SOAPResultParser.
	 */
	private Map OutputParams = new HashMap<>(); // output params of the process, passed to the result parser
	
	private static final int requestTypeWebService=0;
	private static final int requestTypeMessageGenerator=1;
	private static final int requestTypeXMLDiverter=2;
	private static final int requestTypeUndefined=3;
	/**
	 * parseCommand sets requestTypeWebService on a recognised command; execute creates a SOAPCall
	 * only for that type.
	 */
	private int requestType = requestTypeUndefined;

	
	private static final int stateRunning = 0;
	private static final int stateFinished = 1;
	private static final int stateAborted = 2;
	private static final int stateSuspended = 3;
	/**
	 * Running from construction, finished after setResult, aborted after abort.
	 */
	private int state;
	
	/**
	 * Set by execute for the duration of the call so abort can flag it; abort clears it.
	 */
	SOAPCall worker;
	
	String resultMessage;
	String errorMessage;
	
	public final static int OK = 0;
	public final static int ERROR = -1;
	public final static int ERROR_WSDL_URL = -2;
	public final static int ERROR_IO = -3;
	public final static int ERROR_XML_DIVERTER = -4;
	public final static int ERROR_UNKNOWN_CMD = -5;
	public final static int ERROR_SETUP = -6;
	public final static int ERROR_CALL = -7;
	public final static int ERROR_PARSE = -8;
        public final static int ERROR_FAULT = -9;
	
	private int errorCode;
	public int getErrorCode() {return errorCode;}
	public String getErrorMessage() {return errorMessage;}
	/**
	 * The code is overwritten and the message appended with a newline; e may be null.
	 */
	public void setError(int code,String message, Exception e) {
		log.error("Error "+code+": "+message,e);
		errorCode = code;
		errorMessage += message+"\n";
	}
	
	Date startDate;
	/**
	 * Wall-clock milliseconds; endTime is set by setResult.
	 */
	long startTime = 0;
	long endTime = 0;
	long cpuStartTime = 0;
	long cpuEndTime = 0;
	/**
	 * Milliseconds summed from SOAPCall's setup and invocation through addCPUTime.
	 */
	long cpuTime = 0;
	
	public SOAPHandler(String command) {
		log.debug("SOAPRequest new Request initiated with command '"+ command + "'.");

		this.command = XMLUtils.unescape(command);
		this.xmlmessage = "";
		this.state = stateRunning;
		this.requestType = requestTypeUndefined;
		this.resultMessage = "";
		this.errorMessage = "";
		
		startDate = new Date();
		startTime = System.currentTimeMillis();
		cpuTime = 0;
		errorCode = OK;

	}
	
	public String getXMLMessage() {

		return this.xmlmessage;
	}

	/**
	 * A new URL is built on every call; on a malformed or missing location it returns null and
	 * records ERROR_WSDL_URL. SOAPCall setup calls this and getServiceName calls it again, so the
	 * message can be recorded twice.
	 */
	public URL getURL() {
		URL temp = null;
		try {    
			temp = new URL(url);
		} catch (MalformedURLException URLe) {
		    setError(ERROR_WSDL_URL, URLe.getMessage(), URLe);
		}    
		return temp;
	}
	
	/**
	 * Reads the WSDL at the configured location; if its root element has a targetNamespace, that
	 * namespace qualifies the service name, e.g. "urn:calc" and service "Calc" give
	 * {urn:calc}Calc. Without the attribute, or after any failure (recorded as an error), it
	 * returns the unqualified service name.
	 */
	public QName getServiceName() {

		try {
		  	Document doc = null; 

		  	URL url = getURL();
		  	URLConnection connection = url.openConnection();
		  	connection.setDoOutput(false);
		  	// InputStreamReader here uses the platform default charset. The reader is still closed
		  	// after a parse failure, because both parse catches swallow the exception.
		  	BufferedReader reader =new BufferedReader(new InputStreamReader(connection.getInputStream()));
		  
			try{
			  	SAXBuilder builder = new SAXBuilder();
			  	// do not resolve external entities
			  	builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			  	builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			  	doc = builder.build(reader);
			}catch (JDOMException je){
				// A null document makes getRootElement below throw NullPointerException, which the
				// outer catch records as ERROR before the plain-name fallback.
				doc = null;
		  	}catch(Exception e){ 
				doc = null;
		  	}
		  	reader.close();

		  	Element root = doc.getRootElement();

		  	if ( root.getAttribute("targetNamespace") != null) {
		  		log.debug("getServiceName() = {"+root.getAttributeValue("targetNamespace")+"} "+this.service);
				return new QName(root.getAttributeValue("targetNamespace"),this.service);
		  	}
	  
		} catch (IOException IOe) {
		    setError(ERROR_IO,IOe.getMessage(),IOe);
		} catch (Exception e) {
		    setError(ERROR,e.getMessage(),e);
		}
		log.debug("getServiceName() = "+this.service);
		return new QName(this.service);
	}

	public QName getPortName() {
		return new QName(this.port);
	}
	
	public QName getOperationName() {
		return new QName(this.operation);
	}
	
	/**
	 * The command must begin with exactly "<OPERAWEBSERVICEREQUEST>", case-sensitive and with
	 * nothing before it; a command shorter than 24 characters throws in substring and is recorded
	 * as ERROR. Each field is the content of the first element with that name.
	 */
	private void parseCommand() {
		String cmd = command;
		int pos = 0;
		int posEnd = 0;
		
		try {
			log.debug("parseCommand() command = " + cmd);
			if (cmd.substring(0, 24).equals("<OPERAWEBSERVICEREQUEST>")) {
				requestType = requestTypeWebService;

				// retrieve the parameters from the XML-Request
				url = XMLUtils.getFirstElementContent(cmd, "WSDLLOCATION");
				  
				  service = XMLUtils.getFirstElementContent(cmd, "SERVICE");
				  port = XMLUtils.getFirstElementContent(cmd, "PORT");
				  operation = XMLUtils.getFirstElementContent(cmd, "OPERATION");
				  
	          String Proxy = XMLUtils.getFirstElementContent(cmd, "PROXY");
                          // "host:8080" gives that host and port 8080, and "host" keeps port 80.
                          // In ":8080" the colon is at index 0, so the whole string becomes the
                          // host. A non-numeric port throws and skips XMLMESSAGE, but requestType
                          // is already set, so execute still builds a SOAPCall whose invocation is
                          // skipped because of the error code.
                          if (Proxy != null) {
                                  if (Proxy.indexOf(":")>0) {
                                          String[] parts = Proxy.split(":");
                                          proxyHost = parts[0];
                                          proxyPort = Integer.valueOf(parts[1]);
                                  } else {
                                          proxyHost = Proxy;
                                  }
                           } else {
                                proxyHost = null;
			   }
	         
				      // The quote and space helpers are applied on top of the unescape done in the
				      // constructor.
				      xmlmessage = XMLUtils.unescapeSpace(XMLUtils.unescapeQuote(XMLUtils.getFirstElementContent(cmd, "XMLMESSAGE")));

			   
				  log.debug("SOAPRequest is a webservice call with setup: " +
				                  "\nService Location: " + url +
				                  "\nService Name: " + service +
				                  "\nPort: " + port +
				                  "\nOperation: " + operation + 
				                  "\nXML Message:\n\n"  +
				                  xmlmessage+"\n\n"
				                  );
			} else  { 
				// requestType stays undefined, so execute creates no SOAPCall.
				setError(ERROR_UNKNOWN_CMD,"unknown command: "+cmd,null);
			}
		}
		catch (Exception e) {
            setError(ERROR,e.getMessage(),e);
		}
	}
	
	
	/**
	 * The flag only asks a running SOAPCall to stop; the handler is marked aborted either way and
	 * always returns true. setResult sets state to finished, so state is assigned after it;
	 * errorCode is left unchanged.
	 */
	public boolean abort(boolean abortSOAPCall) {
		if (abortSOAPCall) {
			if (worker != null) worker.abort();
		}
		worker = null;
		errorMessage = "SOAPCall aborted: "+errorMessage;
		setResult("");
		state = stateAborted; 
		return true;
	}

	public boolean suspend() {
		// A running SOAP request cannot be suspended; this only reports the request.
		System.out.println("Suspending "+this.toString());
		return true;
	}

	public boolean resume() {
		// just do nothing
		return true;
	}

	public void setResult(String result) {
		resultMessage = result;
		state = stateFinished;
		endTime = System.currentTimeMillis();
	} 
  
	 /**
	  * Reports whole milliseconds with a fixed ".0" suffix, e.g. 1234 becomes "1234.0".
	  */
	 public String getCPUTime() {
		return Long.toString(cpuTime) + ".0";
	 } 
	  
	/**
	 * Synchronized so that additions from concurrent callers are not lost.
	 */
	public synchronized void addCPUTime(long millis) {
	  cpuTime += millis;
	} 
	  
  
	
	/**
	 * returns the result XML
	 */
	public String getResultMessage() {
		return resultMessage;
	}
	
	public boolean isFinished() {
		if (state==stateFinished) return true;
		return false;
	}
	
	public boolean isRunning() {
		if (state==stateRunning) return true;
		return false;
	}

	public boolean isAborted() {
		if (state==stateAborted) return true;
		return false;
	}

	
	/**
	 * parseCommand must run first, because it sets requestType and the fields SOAPCall reads.
	 * Exceptions thrown out of SOAPCall are recorded as ERROR, and worker stays set after the call
	 * returns.
	 */
	public void execute() {
		parseCommand();
		// run the SOAP call in the calling thread
		if (this.requestType == requestTypeWebService) { 
			try {
				this.worker = new SOAPCall(this);
				worker.run();
			} catch (Exception e) {
       			setError(ERROR,e.getMessage(),e);
			}
		}
	}

    public Map getOutputParams() {
    	return OutputParams;
    }

    public String getProxyHost() {
      return proxyHost;
    }
    
    public int getProxyPort() {
      return proxyPort;
    }
}
