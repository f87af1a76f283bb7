/*
 * System management calls: status as plain text or XML, shutdown, and passing a command line to
 * the kernel's commander.
 */
package ch.ethz.bioopera.api;

public interface IAPIComponent {
	
	// system management
	String tellStatus() throws APIException;
	String tellStatusXML() throws APIException;
	String shutdown();
	String shutdown(String krHost, int compType);
	String tellStatusXML(String krHost, int compType);
	String sendCommand(String command) throws APIException;
}
