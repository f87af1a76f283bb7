/*
 * Parses an XML command string with JDOM and runs each direct child of its root element as one
 * step, in document order. A step named wait sleeps, and empty does nothing. A throw step records
 * either a fault or a plain result, and an xslt step transforms a string from the job's input map
 * with an XSL file; pick or any other name records an error. A step that records an error does not
 * stop the loop; only an exception thrown out of a step ends it, and execute maps that exception
 * to an error code. The result is replaced by each step that sets one, while error messages
 * accumulate and errorCode holds the latest code.
 */
package ch.ethz.bioopera.ws.bpel;

import ch.ethz.bioopera.kernel.IJob;
import ch.ethz.bioopera.ws.tools.XMLUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.SourceLocator;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * BPEL processing within BioOpera interpreter
 * SLP request for supporting rudimentary BPEL processing within BioOpera.
 */
public class BPELHandler {
	private static final Logger log = Logger.getLogger(BPELHandler.class);
	// Job containing this request; provides the input variables.
	private IJob job = null;
	/**
	 * Unescaped command text; execute puts an XML declaration in front of it, so it must start
	 * directly with its root element, and a second declaration inside it fails to parse.
	 */
	String command;
	/**
	 * Replaced, not appended, by setResult, so after several steps only the last result remains;
	 * it stays empty if no step sets one.
	 */
	String resultMessage;
	/**
	 * Gains one line per setError call, so several failing steps leave several lines.
	 */
	String errorMessage;
        // Error codes.
	public final static int OK = 0;
	public final static int ERROR = -1;
	public final static int ERROR_PARSE_COMMAND = -2;
	public final static int ERROR_IO = -3;
	public final static int ERROR_UNKNOWN_CMD = -4;
	public final static int ERROR_THROW = -5;
        public final static int ERROR_NIMP = -6;
	
	private int errorCode;
	public int getErrorCode() {return errorCode;}
	public String getErrorMessage() {return errorMessage;}
	/**
	 * Callers pass null for e when there is no exception; the code is overwritten but the message
	 * is appended.
	 */
	public void setError(int code,String message, Exception e) {
		log.error("Error "+code+": "+message,e);
		errorCode = code;
		errorMessage += message+"\n";
	}
	

	public BPELHandler(String command) {
		log.debug("BPEL Command: '"+command+"'.");
		this.command = XMLUtils.unescape(command);
		resultMessage = "";
		errorMessage = "";
		errorCode = OK;
	}
	
	public void setResult(String result) {
		resultMessage = result;
	}
	
	/**
	 * returns the result XML
	 */
	public String getResultMessage() {
		return resultMessage;
	}
	
	/**
	 * Executes the BPEL command
	 */
	public void execute(IJob job) {
                // Stored so exec_xslt can read the job's input variables; xslt steps depend on
                // this being set before the loop runs.
                this.job = job;
		try {
			SAXBuilder builder = new SAXBuilder();
			// do not resolve external entities
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			StringReader reader = new StringReader ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+command);
			Document doc = builder.build(reader);
			// The root element's own name is not checked; only its direct children are dispatched,
			// and anything nested below them is left to the step that handles it.
			List list = doc.getRootElement().getChildren();
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				Element element = (Element)iter.next();
				// A step that calls setError returns normally, so the loop goes on to the next
				// child.
				executeElement(element);
			}
		} catch (JDOMException e) {
                        // Catch order maps malformed XML to ERROR_PARSE_COMMAND, I/O failures to
                        // ERROR_IO and anything else, such as a bad wait time, to ERROR.
                        setError(ERROR_PARSE_COMMAND,"Cannot parse command "+command,e);
		} catch (IOException e) {
			setError(ERROR_IO,"Cannot interpret command "+command,e);
                } catch (Exception e) {
                        setError(ERROR,"Error while executing command "+command,e);
                }
	}
        
        
	/**
	 * getName gives the local name without a namespace prefix, and the match ignores case, so both
	 * bpel:Wait and WAIT run exec_wait.
	 */
	private void executeElement(Element element) throws Exception {
		String command = element.getName();
		log.debug("executing Element: "+command);
		if (command.equalsIgnoreCase("wait") ) {
			exec_wait(element);
		}
		else if (command.equalsIgnoreCase("empty")) {
			// do nothing 
		}
                else if (command.equalsIgnoreCase("throw")) {
                        exec_throw(element);
                }
		else if (command.equalsIgnoreCase("pick")) {
			// pick is recognised but only records ERROR_NIMP; execution continues with the next
			// child.
			setError(ERROR_NIMP, "NIMP", null);
		}
                else if (command.equalsIgnoreCase("xslt")) {
                        exec_xslt(element);
                }
		
		else {
			setError(ERROR_UNKNOWN_CMD,"Unknown Command "+command,null);
		}
	}
        
        /**
         * Without faultCode the fault text alone is recorded as ERROR_THROW; with a non-zero code,
         * e.g. faultCode="7" and faultName="Timeout", the message becomes "7:Timeout".
         */
        private void exec_throw(Element e) {
                String fault = e.getAttributeValue("faultName");
                if (fault==null) fault="An anonymous exception has been thrown.";
                String code = e.getAttributeValue("faultCode");
                if (code !=null) {
                        // fault code "0" is treated as a normal result
                        if (code.equals("0")) {
                                setResult(fault);
                        } else {
                                setError(ERROR_THROW,code+":"+fault,null);
                        }
                } else {
                        setError(ERROR_THROW,fault,null);
                }
        }

        /**
         * Looks up the job input named by inputparam, compiles the stylesheet at the path in
         * xslfile, runs the transform and stores the wrapped output as the result. A missing input
         * makes the StringReader constructor throw NullPointerException, which escapes the catches
         * here and is recorded by execute as ERROR.
         */
        private void exec_xslt(Element e) {
                String input_param = e.getAttributeValue("inputparam");
                String xslFilename = e.getAttributeValue("xslfile");

                String input = (String) job.getInput().get(input_param);
		if (log.isDebugEnabled()) 
                        log.debug("XLST: applying "+xslFilename+" to ("+input_param+") " + input);
		StringWriter output = new StringWriter();
                // try-with-resources closes the stylesheet stream on every path; a missing file
                // arrives as an IOException and is recorded as ERROR.
                try (FileInputStream xsl = new FileInputStream(xslFilename)) {
                        TransformerFactory factory = TransformerFactory.newInstance();
                        // The stylesheet is compiled anew on each call; nothing is cached between
                        // steps.
                        Templates template = factory.newTemplates(new StreamSource(xsl));
                        Transformer xformer = template.newTransformer();
                        // Dropping the declaration keeps the wrapped string well-formed, since a
                        // declaration may not appear inside the xml element.
                        xformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                        Source source = new StreamSource(new StringReader(input));
                        Result result = new StreamResult(output);
                        xformer.transform(source, result);
                        // For transform output "<a>1</a><b/>" the result becomes
                        // "<xml><a>1</a><b/></xml>", which also gives several top-level nodes a
                        // single root.
                        String xml = "<xml>"+output.toString()+"</xml>";
                        if (log.isDebugEnabled()) 
                                log.debug("XLST: result "+xml+"");
                        setResult(xml);
                } catch (java.io.IOException ex) {
                        setError(ERROR, "Cannot open file "+ex.getMessage(), ex);
                } catch (javax.xml.transform.TransformerConfigurationException ex) {
                        setError(ERROR_PARSE_COMMAND, "Error in the XSL file "+ex.getMessage(), ex);
                } catch (TransformerException ex) {
                        setError(ERROR_PARSE_COMMAND, "Error while running XSL file "+ex.getMessage(), ex);
                        SourceLocator locator = ex.getLocator();
                        if (locator != null) {
                                int col = locator.getColumnNumber();
                                int line = locator.getLineNumber();
                                String publicId = locator.getPublicId();
                                String systemId = locator.getSystemId();
                        }
                }
        }
	
	/**
	 * Sleeps for the time attribute in milliseconds, parsed as an int. A missing or non-numeric
	 * value throws NumberFormatException, a negative one makes Thread.sleep throw
	 * IllegalArgumentException, and an interrupt throws InterruptedException; execute records each
	 * as ERROR.
	 */
	private void exec_wait(Element e) throws InterruptedException {
		long time = Integer.valueOf(e.getAttributeValue("time")).intValue();
		log.debug("Waiting for "+ time);
		Thread.sleep(time);
		log.debug("Waiting done)");
	}
	
	
}
