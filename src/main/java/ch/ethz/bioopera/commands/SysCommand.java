/*
 * Controls kernel components from sys lines of the form "action component [dest]". The idle action
 * reports whether the navigator or dispatcher is idle as the result "true" or "false". The start
 * and stop actions call the matching Opera method for navigator, dispatcher, api, pec, cmd or
 * auto, and an unknown component raises CommandException. The wsdl2oml action converts the WSDL at
 * the component word to OML, returns it as the result and writes it to dest if one is given.
 * Unknown actions also raise CommandException.
 */
package ch.ethz.bioopera.commands;

import ch.ethz.bioopera.kernel.Opera;
import ch.ethz.bioopera.ws.tools.WSDLtoOML;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.jdom.JDOMException;

public class SysCommand extends Command {

	private String action;
	private String component;
	private String dest;
	
	public SysCommand() {

	}
	
	/**
	 * Words past the end leave their fields null. With only three words, dest stays null and the
	 * file export below is skipped.
	 */
	public void setParams(String[] Params) {
		try {
		action = Params[1];
		component = Params[2];
		dest = Params[3];
		} catch (ArrayIndexOutOfBoundsException e) { }
	}

	public void Execute() throws CommandException {

		// An idle query for any other component sets no result, so the result stays empty and no
		// exception is raised.
		if (action.equalsIgnoreCase("idle")) {

			// Both the full names and the short aliases "nav" and "dsp" are accepted here and in
			// the start and stop branches.
			if (component.equalsIgnoreCase("navigator") || component.equalsIgnoreCase("nav")) {
				
				if (Opera.getInstance().getNavigator().isIdle()) {
					this.setResult("true");	
				} else {
					this.setResult("false");					
				}
				
			} else if (component.equalsIgnoreCase("dispatcher") || component.equalsIgnoreCase("dsp")) {
				
				if (Opera.getInstance().getDispatcher().isIdle()) {
					this.setResult("true");	
				} else {
					this.setResult("false");					
				}
			}			
		} else if (action.equalsIgnoreCase("start")) {
			
			if (component.equalsIgnoreCase("navigator") || component.equalsIgnoreCase("nav")) {
				
				Opera.getInstance().StartNavigator();
				
			} else if (component.equalsIgnoreCase("dispatcher") || component.equalsIgnoreCase("dsp")) {

				Opera.getInstance().StartDispatcher();
				
			} else if (component.equalsIgnoreCase("api")) {
				
				Opera.getInstance().StartAPIServer();
			
			} else if (component.equalsIgnoreCase("pec")) {
			
				Opera.getInstance().StartPECServer();

			} else if (component.equalsIgnoreCase("cmd")) {
					
				Opera.getInstance().StartCommander();

			} else if (component.equalsIgnoreCase("auto")) {
				
					Opera.getInstance().StartAutoController();

			} else {

				throw new CommandException("Unknown component " + component);
			}			
			
		} else if (action.equalsIgnoreCase("stop")) {
								
			if (component.equalsIgnoreCase("navigator") || component.equalsIgnoreCase("nav")) {
				
				Opera.getInstance().StopNavigator();
				
			} else if (component.equalsIgnoreCase("dispatcher") || component.equalsIgnoreCase("dsp")) {

				Opera.getInstance().StopDispatcher();
				
			} else if (component.equalsIgnoreCase("api")) {
				
				Opera.getInstance().StopAPIServer();
			
			} else if (component.equalsIgnoreCase("pec")) {
			
				Opera.getInstance().StopPECServer();

			} else if (component.equalsIgnoreCase("cmd")) {
					
				Opera.getInstance().StopCommander();

			} else if (component.equalsIgnoreCase("auto")) {
				
				Opera.getInstance().StopAutoController();

			} else {

				throw new CommandException("Unknown component " + component);
			}	

		} else if (action.equalsIgnoreCase("wsdl2oml")) {
			
			// In this action the component word is the WSDL location, not a component name.
			WSDLtoOML c = new WSDLtoOML(component, 0);
			try {
				String oml = c.convert();
				// setResult also resets the error code to OK.
				this.setResult(oml);
			
				// A missing file is created first. Because this FileWriter is not in append mode,
				// an existing file is overwritten, and an unwritable file ends in
				// CommandException.
				if (dest != null) {
					File exportFile = new File(dest);
					if (!exportFile.exists()) {
						exportFile.createNewFile();
					}
					if (exportFile.canWrite()) {
						FileWriter writer = new FileWriter(exportFile);
						writer.write(oml, 0, oml.length());
						writer.close();
						log.info("OML written to file " + dest + ".");
					} else {
						log.error("Cannot write to file " + dest + "!");
						throw new CommandException("Cannot write OML to file " + dest);
					}
						
				}
				
			} catch (JDOMException e) {
				// Parse and IO failures are logged, then rethrown with the WSDL location in the
				// message.
				log.error("cannot parse wsdl", e);
				throw new CommandException("cannot parse wsdl at " + component, e);
			} catch (IOException e) {
				log.error("cannot access wsdl", e);
				throw new CommandException("cannot access wsdl at " + component, e);
			}
			
		} else {

			throw new CommandException("Unsupported action " + action);
		}		
	}
}
