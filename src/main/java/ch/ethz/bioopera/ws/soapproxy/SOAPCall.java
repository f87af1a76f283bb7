/*
 * Builds and sends one SOAP request through Apache Axis for a SOAPHandler, which both supplies the
 * call's settings and receives its result, errors and timing. The constructor reads the settings,
 * escapes stray ampersands, creates the Axis service from the WSDL, builds the Call and its
 * request message, and can retarget the endpoint to a proxy. run then invokes the call, stores the
 * raw response on the handler and parses the body elements into the handler's output parameters. A
 * setup failure either sets aborted or leaves the handler's error code non-zero, and either one
 * makes run skip the invocation.
 */
package ch.ethz.bioopera.ws.soapproxy;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.client.ServiceFactory;
import org.apache.log4j.Logger;

/**
 * handles <operawebservicerequest>
 *
 * Serves as a proxy handler to a SOAP service or WSDL-URL
 * services when used with a BioOpera interpreter thread
 */
public class SOAPCall {
	private static final Logger log = Logger.getLogger(SOAPCall.class);

	protected SOAPHandler request = null;
	/**
	 * Checked only before setup and before invoke, so setting it while call.invoke is in progress
	 * does not interrupt that call.
	 */
	protected boolean aborted;
	protected boolean errorState;
	
	private URL wsdlURL;
	private QName serviceName;
	private QName portName;
	private QName operationName;
	private String xmlMessage;
	
        private String proxyHost;
        private int proxyPort;
        
	/**
	 * Created in setup and used in invokeWebService; it stays null when setup stops early, and the
	 * aborted and error-code checks keep it from being invoked then.
	 */
	private Call call;

	private SOAPResultParser soapResultParser;
	
	
	public void abort() { aborted = true; }
	public boolean getErrorState() { return errorState; }
	 /**
	  * All setup, including fetching the WSDL over the network, happens here, so construction can
	  * block.
	  */
	 public SOAPCall(SOAPHandler request) {
	     setup(request);
	 } 

	public void run() {
		invokeWebService();
	}

	private void setup(SOAPHandler request ) {
	  // The wall-clock time until the end of setup is added to the handler's CPU time.
	  long startTime = System.currentTimeMillis();
	  this.request = request;
	  if (!aborted) {
		  wsdlURL = request.getURL(); 
		  serviceName = request.getServiceName();
		  portName = request.getPortName();
		  operationName = request.getOperationName();
		  xmlMessage = request.getXMLMessage();
                  proxyHost = request.getProxyHost();
                  proxyPort = request.getProxyPort();
          //protect a bare & character, SOAP may otherwise be confused; entity and character references stay
		  xmlMessage = xmlMessage.replaceAll("&(?!(amp|lt|gt|quot|apos|#[0-9]+|#x[0-9a-fA-F]+);)", "&amp;");
	  }
        
	  if (!aborted) {
		  try {
                        ServiceFactory f = new org.apache.axis.client.ServiceFactory();

			Service service = null;

                        try {
                                // On failure the error is recorded and setup returns without
                                // setting aborted or adding time; run still skips the call because
                                // the handler's error code is no longer OK.
                                service = (Service) f.createService(wsdlURL, serviceName);
			} catch (Exception se) {
                            this.request.setError(SOAPHandler.ERROR_SETUP,se.getMessage(),se);
                            return;
                        }

			call = (Call)service.createCall(portName, operationName);

			// if the call is an entire SOAP message, then don't touch it, otherwise
			// embed the message inside the SOAPenvelop tags by using a Message constructor 

			boolean isEntireSoapMessage =xmlMessage.startsWith("<soapEnv:Envelope");
			// getBytes uses the platform default charset.
			byte[] bytes = xmlMessage.getBytes();	    	
			InputStream istr = new ByteArrayInputStream(bytes);
			Message m;
			
			if (isEntireSoapMessage){
				m = new Message(istr, false);
			}
			else {
				// The second Message argument tells Axis the stream holds only the body, so Axis
				// wraps it in an envelope.
				m = new Message(istr, true );
			}
		    m.saveChanges();
		    
		       call.setRequestMessage(m);
		        if (proxyHost != null) {
                            URL endpoint = new URL (call.getTargetEndpointAddress());
                            System.out.println("Endpoint is "+endpoint);
                            URL newendpoint = new URL(endpoint.getProtocol(),proxyHost,proxyPort,endpoint.getPath());
                            System.out.println("Retargeted Endpoint is "+newendpoint);
                            call.setTargetEndpointAddress(newendpoint);
                        }
		  } catch (Exception e) {
			    // Aborting here makes run do nothing; the return skips the time accounting.
			    this.request.setError(SOAPHandler.ERROR_SETUP,e.getMessage(),e);
				abort();
			    return;
		  }
	   }
	    this.request.addCPUTime(System.currentTimeMillis() - startTime);
	} 

	private void invokeWebService() {
	  long startTime = System.currentTimeMillis();
		
	  // Both guards are needed, because a setup failure either aborts or only sets an error code.
	  if (!aborted && request.getErrorCode()==SOAPHandler.OK) {
		  try {

			    call.invoke();
			    Message xmlmessage = call.getResponseMessage();
			    String result = xmlmessage.getSOAPPartAsString();
			        log.debug("Result: \n"+result+"\n\n");
			    
			    // setResult marks the handler finished before the body is parsed, so a later parse
			    // error leaves the raw result in place next to ERROR_PARSE.
			    request.setResult(result);

			    soapResultParser = new SOAPResultParser(xmlmessage.getSOAPEnvelope().getBodyElements(), request.getOutputParams());
			  
		  } catch (AxisFault af) {
			    // AxisFault is caught before Exception because it is a subclass; its full dump
			    // becomes the message. Both error paths return before adding CPU time.
			    request.setError(SOAPHandler.ERROR_FAULT,af.dumpToString(),af);
			    return;
		  } catch (Exception e) {
			    request.setError(SOAPHandler.ERROR_CALL,e.getMessage(),e);
			    return;
		  }
		  

		  //parse result
		  try {
		    if(soapResultParser != null)
		    	soapResultParser.parse();
		  } catch (Exception e) {
		    request.setError(SOAPHandler.ERROR_PARSE,e.getMessage(),e);
		  }

	  }
	  this.request.addCPUTime(System.currentTimeMillis() - startTime);
	}
	
	}
