package ch.ethz.bioopera.ws.tools;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.jdom.JDOMException;

/**
 * Loads a WSDL file and writes the programs for the webservices in OML format
 * to a file of your choice.
 */
public class WSDLtoOML {

	private static final  Logger log = Logger.getLogger(WSDLtoOML.class);
	private String sourceWSDL;
	private OMLWriter omlw;

	/**
	 * Creates a new WSDLtoOML.
	 * @param sourceWSDL address of the wsdl file
	 * @param startMaxOID initial ID for the OML writer
	 */
	public WSDLtoOML(String sourceWSDL,int startMaxOID){
		this.sourceWSDL = sourceWSDL;
		// startMaxOID is the first object ID the writer hands out, so output files stay distinct
		// when IDs are chained.
		this.omlw = new OMLWriter(startMaxOID);
	}

	/**
	 * Converts the WSDL file to OML.
	 */
	public String convert() throws JDOMException, IOException{
		WSDLReader wr = new WSDLReader();
		// Null arguments after the WSDL address let the reader choose its defaults.
		return omlw.exportOCRML(wr.generateExportInformation(sourceWSDL,null,null));
	}

	/**
	 * Writes the OML programs to a file.
	 * @param args WSDL address, optional destination file and optional initial ID
	 */
	public static void main(String[] args){
		try{
			String wsdl = args[0];
			String dest = "temp.oml";
			int id = 0;
			// The logging config path is relative to the working directory.
			PropertyConfigurator.configure("../config/wsdl2oml.config");
			// Missing optional arguments keep their defaults. If only the file is given, dest is
			// set before the missing ID throws, so it is kept. A non-numeric ID throws
			// NumberFormatException and is reported with the usage line.
			try{
				dest = args[1];
				id = Integer.valueOf(args[2]);
			}catch(ArrayIndexOutOfBoundsException e){
			}
	
			WSDLtoOML wsdl2oml = new WSDLtoOML(wsdl,id);
			
			String oml = wsdl2oml.convert();
	
			File exportFile = new File(dest);
			if (!exportFile.exists())
				exportFile.createNewFile();
			// Only reports the problem; the FileWriter below then fails and is caught by the outer
			// handler.
			if (!exportFile.canWrite())
				System.err.println("Cannot write to file "+dest+"!");
			try (FileWriter writer = new FileWriter(exportFile)) {
				writer.write(oml,0,oml.length());
			}
			log.info("OML written to file "+dest+".");
		}catch(Exception e){
			System.err.println("Exception: "+e);
			System.out.println("Usage: WSDLtoOML <WSDL address> <oml file> <initial ID>");
		}
	}

}
