/*
 * Declares the template, process, resource and task operations, each returning its reply as a
 * string. Process, task and instance ids arrive as strings. APIImpl turns ioid into an int and
 * builds a TID from the three, so a non-numeric ioid fails there. Only the methods declaring
 * APIException can report failure as a checked exception.
 */
package ch.ethz.bioopera.api;

public interface IAPIBioOpera {
	
	// templates
	
	String getTemplateList(String sort) throws APIException;
	String getTemplate(String poid) throws APIException;
	String getTemplateOML(String poid) throws APIException;
	String loadTemplate(boolean path, String ocr, String oml);
	String publishTemplate(String poid, String exec);
	String deleteTemplate(String poid) throws APIException;
	
	// processes
	
	String startProcess(String name, String resource, String params, String options) throws APIException;
	String getInstanceList(String poid, int filter, String sort, boolean longFormat) throws APIException;
	String getInstmonList(String poid, String toid, String ioid) throws APIException;
	String getInstmonLog(String poid, String toid, String ioid);
	String signalProcess(int sig, String poid, String ioid) throws APIException;
	
	// resources
	String getAvailabilityLog(String krGroupName, int detailMask, String krSort, int filter);
	String loadResource(boolean path, String ocr, String oml);
	String getResourceList(String goid, String sort);
	String signalResource(int sig, String name);
	String getHostLog(String name, String sort, int filter, int detail);
	
	// tasks
	String signalTask(int sig, String poid, String toid, String ioid) throws APIException;
	
}
