/*
 * Runs the SOAP request given as the job's SOAP command and keeps its output parameters, result
 * message, error message and error code in fields, which parseOutput later copies into the map it
 * is given.
 */
package ch.ethz.bioopera.dispatcher;

import ch.ethz.bioopera.kernel.IJob;
import ch.ethz.bioopera.ws.soapproxy.SOAPHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class SubSystemSOAP extends SubSystemECHO{
	
	public static String SID="SOAP";
	
	private static final Logger log = Logger.getLogger(SubSystemSOAP.class);
    
    Map output=new HashMap();
	
	protected void startJob(IJob job) {
		
		String xmlcommand=(String)job.getCommands().get(SID);
		
		SOAPHandler request=new SOAPHandler(xmlcommand);
		request.execute();
		output=request.getOutputParams();
		stdout=request.getResultMessage();
		stderr=request.getErrorMessage();
		retval=request.getErrorCode();

	}

	/**
	 * The stdout argument is ignored here.
	 */
	public void parseOutput(Map output, String stdout) {   
	    output.putAll(this.output);
	 }
}
