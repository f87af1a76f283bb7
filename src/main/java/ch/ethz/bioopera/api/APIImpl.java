/*
 * Serves API requests from the running Opera singleton. It lists and looks up templates, starts
 * processes, reports instance state, signals processes and tasks, reports status and passes
 * commands to the kernel. The listing methods build an OMLMessage and have the kernel memory dump
 * matching entries into it through a DumpList, sometimes after a DumpCounter pass. They then sort
 * the resulting OML tree and return it as text. Kernel exceptions are logged and rethrown as
 * APIException, several with an APIConsts code. login hands out the single random token created
 * with this instance, and isValidToken checks callers against it.
 */
package ch.ethz.bioopera.api;

import ch.ethz.bioopera.api.oml.DumpAbstract;
import ch.ethz.bioopera.api.oml.DumpCounter;
import ch.ethz.bioopera.api.oml.DumpList;
import ch.ethz.bioopera.api.oml.OMLException;
import ch.ethz.bioopera.api.oml.OMLLiveTemplate;
import ch.ethz.bioopera.api.oml.OMLMessage;
import ch.ethz.bioopera.api.oml.OMLObject;
import ch.ethz.bioopera.commands.CommandException;
import ch.ethz.bioopera.common.IVisitor;
import ch.ethz.bioopera.common.JCrypt;
import ch.ethz.bioopera.common.OpException;
import ch.ethz.bioopera.kernel.Box;
import ch.ethz.bioopera.kernel.ITemplate;
import ch.ethz.bioopera.kernel.MemoryAddress;
import ch.ethz.bioopera.kernel.MemoryException;
import ch.ethz.bioopera.kernel.Opera;
import ch.ethz.bioopera.kernel.TID;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.apache.log4j.Logger;

/*
 * The default implementation of the API Interface 
 */
 
public class APIImpl extends APIEventsImpl implements IAPI { 
	
    private static final Logger log = Logger.getLogger(APIImpl.class);   
	
	// handlers
	private SignalHandler processSignalHandler;
	private SignalHandler taskSignalHandler;
	// the token that login hands out, new at each start
	private final String token = UUID.randomUUID().toString();

	/**
	 * Two separate handlers are prepared here: the process handler serves signalProcess and the
	 * task handler serves signalTask, so each kind of signal goes through its own setup.
	 */
	public APIImpl() {
		// create signal handlers
		processSignalHandler = new SignalHandler();
		taskSignalHandler = new SignalHandler();
		processSignalHandler.setupProcessHandlers();
		taskSignalHandler.setupTaskHandlers();
	}
	
	public String addMember(String parentName, String memberName) {
		return null;
	}
	
	public String changeUser(
		String operaLogin,
		String newOperaLogin,
		String newOperaPw,
		String newDesc) {
		return null;
	}

	/* (non-Javadoc)
	 * @see ch.ethz.bioopera.api.IAPI#clearUNIXLogin()
	 */
	public String clearUNIXLogin() {
		return null;
	}

	public String createGroup(String groupName, int type, String parentName) {
		return null;
	}

	public String createUser(String operaLogin, String operaPw, String desc, String supername) {
		return null;
	}
	
	public String deleteGroup(String groupName) {
		return null;
	}
	
	/**
	 * Deletes through Opera.deleteProcess. A MemoryException is logged with the poid and rethrown
	 * as an APIException that carries only its message. On success the text of an empty OMLMessage
	 * is returned.
	 */
	public String deleteTemplate(String poid) throws APIException {
		OMLMessage msg = new OMLMessage();
		try {
			Opera.getInstance().deleteProcess(poid);
		} catch (MemoryException e) {
			log.error(new StringBuffer("Cannot delete ").append(poid).toString(), e);
			throw new APIException(e.getMessage());
		} 
		return msg.toString();
	}
	
	public String deleteUser(String operaLogin) {
		return null;
	}

	public String getAccessFromSubjects(String objectName, String mode) {
		return null;  
	}
	
	public String getAccessToObjects(String objectName, String mode) {
		return null;
	}

	public String getAvailabilityLog(String krGroupName, int detailMask, String krSort, int filter) {
		OMLMessage msg = new OMLMessage();
		return msg.toString();
	}
	
	public String getHostLog(String name, String sort, int filter, int detail) {
		OMLMessage msg = new OMLMessage();
		return msg.toString();
	}
	
	/**
	 * A DumpList writes the matching memory entries of one process into msg, applying filter,
	 * longFormat and the sort key. The INSTANCES under the PROCESS node for poid are then sorted
	 * by OID. Any exception, including a failed dump, is rethrown as APIException.
	 */
	public String getInstanceList(String poid, int filter, String sort, boolean longFormat) throws APIException {
		OMLMessage msg = new OMLMessage();
		try {
			// step 1: add element to the OML
			// add element to container and add to sub-tree (for sorting)
			DumpCounter dc = new DumpCounter();			
 			DumpAbstract dump = new DumpList(msg, filter, longFormat, dc);
			dump.setSort(sort);
			// The long format matches every box and name of the process. The short format matches
			// only the System box entry STATE and dumps it into dc first, so the counter the list
			// holds has already seen the same entries before the list dump runs.
			MemoryAddress match = null;
			if (longFormat)
				match = new MemoryAddress(new TID(poid, "0", -1), Box.ANY, "*");
			else {
				match = new MemoryAddress(new TID(poid, "0", -1), Box.System, "STATE");
				Opera.getInstance().getMemory().Dump(match, dc);
			}
			Opera.getInstance().getMemory().Dump(match, dump);
			// If no PROCESS node exists for poid, for example because nothing matched, the message
			// is returned unsorted.
			OMLObject p = msg.findChildID("PROCS", "PROCESS", poid, false);
			if (p != null)
				p.sortElements("INSTANCES", "OID");
		} catch (Exception e) {
			log.error("getInstmonList", e);
			throw new APIException(e.getMessage());
		}
		return msg.toString();
	}
	
	public String getInstmonList(String poid, String toid, String ioid) throws APIException {
		OMLMessage msg = new OMLMessage();
		DumpCounter dc = new DumpCounter();
		DumpAbstract dump = new DumpList(msg, APIConsts.FILTER_ALL, true, dc);
		// Integer.valueOf runs outside the try, so a non-numeric ioid reaches the caller as a
		// NumberFormatException rather than an APIException.
		MemoryAddress match = new MemoryAddress(new TID(poid, toid, Integer.valueOf(ioid).intValue()), Box.ANY, "*");
		
		// step 1: add element to the OML
		String ikey = match.toKeyString();
		String tkey = match.instance.toString();
		try {				
			Opera.getInstance().getMemory().Dump(match, dump);
			// For the instance-level view, where toid is "0", the System boxes of every task of
			// that instance are dumped into the same list as well.
			if (toid.equals("0")) {
				match = new MemoryAddress(new TID(poid, "*", Integer.valueOf(ioid).intValue()), Box.System, "*");
				Opera.getInstance().getMemory().Dump(match, dump);
			}
			// step 2: sort the tree
			OMLObject p = msg.findChildID("PROCS", "PROCESS", poid, false);
			if (p != null) {
				OMLObject i = p.findChildID("INSTANCES", "INSTANCE", ikey, false);
				// A missing instance node or task node is only logged. The message is still
				// returned, with whatever parts could be sorted.
				if (i != null) {
					i.sortElements("TASKS", "NAME");
					i.sortElements("INBOX", "NAME");
					i.sortElements("OUTBOX", "NAME");				
					// Task inboxes and outboxes are sorted only when a single task was requested.
					if (!toid.equals("0")) {
						OMLObject t = i.findChildID("TASKS", "*", tkey, false);
						if (t != null) {
							t.sortElements("INBOX", "NAME");
							t.sortElements("OUTBOX", "NAME");
						} else log.error(new StringBuffer("Cannot find Object for T: ").append(tkey).toString());
					} 
				} else log.error(new StringBuffer("Cannot find Object for I: ").append(ikey).toString());
			} 
			
		} catch (Exception e) {
			log.error("getInstmonList", e);
			throw new APIException(e.getMessage());
		}
		return msg.toString();
	}

	public String getInstmonLog(String poid, String toid, String ioid) {
		OMLMessage msg = new OMLMessage();
		return msg.toString();
	}
	
	
	
	public String getMembers(String groupName, String mode) {
		return null;
	}
	
	public String getObjectInfo(String objname) {
		return null;
	}
	
	public String getParents(String groupName, String mode) {
		return null;
	}
	
	public String getResourceList(String goid, String sort) {
		OMLMessage msg = new OMLMessage();
		return msg.toString();
	}

	public String getRights(String subjectName, String objectName) {
		return null;
	}
	
	public String getTemplateList(String sort) throws APIException {
		final OMLMessage msg = new OMLMessage();
		final DumpCounter dc = new DumpCounter();
		// The STATE entries of all processes are counted first. A MemoryException here is only
		// logged, and the list is still built from whatever the counter holds.
		MemoryAddress match = new MemoryAddress(new TID("*", "0", -1), Box.System, "STATE");
		try {
			Opera.getInstance().getMemory().Dump(match, dc);
		} catch (MemoryException e1) {
			log.error("getTemplateList", e1);
		}
		// forEachTemplate calls this once per template. msg and dc are final so that this
		// anonymous class can use them.
		IVisitor visitor = new IVisitor() {
			public void visit(Object o) {
				OMLLiveTemplate olt;
				try {
					// Looks up the PROCESS node named after the template, with the last argument
					// true, and fills it from the template before dc writes into it. An
					// OMLException is logged and does not leave visit.
					olt = (OMLLiveTemplate) msg.findChildID("PROCS", "PROCESS", ((ITemplate)o).getName(), true);
					olt.setData((ITemplate)o);
					dc.WriteCounter(olt);
				} catch (OMLException e) {
					log.error("getTemplateList-visit", e);
				}
			}
		};
		try {
			Opera.getInstance().getCodeMgr().forEachTemplate(visitor);
			// Sorting runs once, after every template has been visited, using the caller's sort
			// key.
			msg.sortElements("PROCS", sort);
		} catch (OpException e) {
			log.error(e);
			throw new APIException(e.getMessage());
		}
		return msg.toString();
	}
	
	public String getTemplate(String poid) throws APIException {
		ITemplate t = Opera.getInstance().getCodeMgr().findTemplate(poid);
		if (t == null) throw new APIException(APIConsts.NO_SUCH_TEMPLATE, new StringBuffer("Cannot find template ").append(poid).toString());
		// Wraps the template's OML interface in the standard envelope. For poid P1 this gives
		// <OCR><PROCS><PROCESS POID="P1">…</PROCESS></PROCS></OCR>.
		return new StringBuffer("<OCR><PROCS><PROCESS POID=\"").append(poid).append("\">")
			.append(t.getOMLInterface())
			.append("</PROCESS></PROCS></OCR>").toString();
	}

	public String getTemplateOML(String poid) throws APIException {
		ITemplate t = Opera.getInstance().getCodeMgr().findTemplate(poid);
		if (t == null) throw new APIException(APIConsts.NO_SUCH_TEMPLATE, new StringBuffer("Cannot find template ").append(poid).toString());
		// Unlike getTemplate, this returns the full OML text of the template without any envelope.
		return t.getOML();
	}

	public String getUserInfo(String username) {
		return null;
	}

	public String grantRights(String subjectName, String objectName, int rightmask) {
		return null;
	}

	public void isValidToken(String token) throws APIException {
		// A null argument fails the equals test, so it is rejected with INVALID_TOKEN like any
		// other wrong token.
		if (!this.token.equals(token)) throw new APIException(APIConsts.INVALID_TOKEN, "Invalid token");
	}

	public String loadResource(boolean path, String ocr, String oml) {
		return null;
	}

	public String loadTemplate(boolean path, String ocr, String oml) {
		return null; 
	}

	public String login(String usr) throws APIException {
		return null;
	}
	
	public String login(String usr, String pwd) throws APIException{
		log.debug(new StringBuffer("login ").append(usr));
		// accepts the user api.user with the password api.password or its crypt value
		String user = Opera.getInstance().getConfig().getAPIUser();
		String password = Opera.getInstance().getConfig().getAPIPassword();
		// The user name must match in both checks. The plain password is compared first, and the
		// crypted form is computed only when that comparison fails.
		if (usr.equals(user) && password.equals(pwd)) return token;
		else {
			// The crypted form is what JCrypt.crypt returns for the configured password with the
			// fixed first argument "v7". A client may send that value instead of the password.
			String crypted = JCrypt.crypt("v7", password);
			if (usr.equals(user) && crypted.equals(pwd)) return token;
			else throw new APIException(-2, "Invalid user or password");
		}
	}

	public String logout() {
		return null;
	}

	public String publishTemplate(String poid, String exec) {
		OMLMessage msg = new OMLMessage();
		return msg.toString();
	}

	public String removeMember(String parentName, String memberName) {
		return null;
	}

	public String revokeRights(String subjectName, String objectName, int rightmask) {
		return null;
	}

	/* (non-Javadoc)
	 * @see ch.ethz.bioopera.api.IAPI#setUNIXLogin(java.lang.String, java.lang.String)
	 */
	public String setUNIXLogin(String unixLogin, String unixPw) {
		return null;
	}

	public String shutdown() {
		// Asks the kernel to quit through the static Opera.quit. Callers receive null as the
		// reply.
		Opera.quit();
		return null;
	}

	public String shutdown(String krHost, int compType) {
		return null;
	}

	public String signalProcess(int sig, String poid, String ioid) throws APIException {
		OMLMessage msg = new OMLMessage();
		// The instance number comes from ioid and the task part is fixed at "0", so the signal
		// targets the process instance as a whole.
		TID tid =  new TID(poid, "0", Integer.valueOf(ioid).intValue());
		try {
			// A false result from the handler means the signal was refused, and it is reported as
			// INSTANCE_STILL_ACTIVE with the signal number. A MemoryException means the instance
			// could not be found.
			if (!processSignalHandler.Signal(tid, sig))
				throw new APIException(APIConsts.INSTANCE_STILL_ACTIVE, new StringBuffer("Instance still active ").append(sig).toString());
		} catch (MemoryException e) {
			throw new APIException(APIConsts.NO_SUCH_INSTANCE, new StringBuffer("Cannot find instance ").append(tid.toString()).toString());
		}
		return msg.toString();
	}

	public String signalResource(int sig, String name) {
		OMLMessage msg = new OMLMessage();
		return msg.toString();
	}

	public String signalTask(int sig, String poid, String toid, String ioid) throws APIException {
		OMLMessage msg = new OMLMessage();
		// Same flow as signalProcess, but addressed to the task toid and routed through the task
		// handler.
		TID tid =  new TID(poid, toid, Integer.valueOf(ioid).intValue());
		try {
			if (!taskSignalHandler.Signal(tid, sig))
				throw new APIException(APIConsts.INSTANCE_STILL_ACTIVE, new StringBuffer("Task still active ").append(sig).toString());
		} catch (MemoryException e) {
			throw new APIException(APIConsts.NO_SUCH_INSTANCE, new StringBuffer("Cannot find task ").append(tid.toString()).toString());
		}
		return msg.toString();
	}

	public String startProcess(String name, String resource, String params, String options) throws APIException {
		OMLMessage msg = new OMLMessage();
		try {
			// The new process id returned by the kernel is put into the reply message. An
			// UnsupportedEncodingException is reported as PROC_NOT_INSTANTIATED.
			String id = Opera.getInstance().StartProcess(name, params, options);
			msg.setStartedProcessID(id);
		} catch (UnsupportedEncodingException e) {
			throw new APIException(APIConsts.PROC_NOT_INSTANTIATED, e.getMessage());
		}
		return msg.toString();
	}

	public String tellStatus() {
		return Opera.getInstance().toString();
	}

	/* (non-Javadoc)
	 * @see ch.ethz.bioopera.api.IAPI#tellStatusXML()
	 */
	public String tellStatusXML() {
		OMLMessage msg = new OMLMessage();
		// The kernel fills the message with its own status elements before it is turned into text.
		Opera.getInstance().omlStatus(msg);
		return msg.toString();
	}

	/* (non-Javadoc)
	 * @see ch.ethz.bioopera.api.IAPI#tellStatusXML(java.lang.String, int)
	 */
	public String tellStatusXML(String krHost, int compType) {
		OMLMessage msg = new OMLMessage();
		return msg.toString();
	}
	
	public String sendCommand(String command) throws APIException {
		try {
			log.debug(new StringBuffer("sendCommand ").append(command));
			// The command text is run by the kernel's commander, and its result string is returned
			// unchanged. A CommandException becomes an APIException with the same message.
			String result = Opera.getInstance().getCommander().runCommand(command);
			log.debug(new StringBuffer("sendCommand result ").append(result));
			return result;
		} catch (CommandException e) {
			throw new APIException(e.getMessage());
		} 
	}
}
