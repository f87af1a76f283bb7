/*
 * Kernel singleton that wires and runs all components. main creates the instance, and Setup parses
 * the command line, loads the configuration, builds the directory, memory, executor and event
 * manager by reflection from class names in the configuration, creates the worker threads and
 * starts those requested. main then blocks until quit is called and runs Shutdown. Other classes
 * reach components through getInstance and the getters, which return null until Setup has created
 * them. The other public methods delegate process, event, data and template operations to those
 * components.
 */
package ch.ethz.bioopera.kernel;

import ch.ethz.bioopera.api.APIConsts;
import ch.ethz.bioopera.api.APIServer;
import ch.ethz.bioopera.api.oml.OMLMessage;
import ch.ethz.bioopera.commands.CommandFactoryStdin;
import ch.ethz.bioopera.commands.ICommandFactory;
import jargs.gnu.CmdLineParser;
import ch.ethz.bioopera.common.OpException;
import ch.ethz.bioopera.common.OpThread;
import ch.ethz.bioopera.dispatcher.Dispatcher;
import ch.ethz.bioopera.dispatcher.pec.PECServer;
import ch.ethz.bioopera.kernel.auto.AutoController;
import ch.ethz.bioopera.kernel.events.EventTID;
import ch.ethz.bioopera.kernel.tspaces.TSpacesClientPool;
import ch.ethz.bioopera.performance.Performance;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

public class Opera
{

	private Performance performance      = null;
	private IDirectory  dirComponent     = null;
	private IDirectory  dirEvents        = null;
	private Configurator config          = null;
	private IMemory     memory           = null;
	private IEventMgr   eventmgr         = null;
	private IExec       exec             = null;
	private ICodeMgr    code             = null;
	private Navigator   navigator        = null;
	private Dispatcher  dispatcher       = null;
	private ICommandFactory commander    = null;
	private APIServer   api              = null;
	private PECServer   pecserver        = null;
	private AutoController	autocontroller = null;

	private Logger log = null;

	public Configurator getConfig() { return config; }
	public ICommandFactory getCommander() { return commander; }
	public Dispatcher getDispatcher() { return dispatcher; }
	public IEventMgr getEventmgr() { return eventmgr; }
	public IExec getExec() { return exec; }
	public IMemory getMemory() { return memory; }
	public ICodeMgr getCodeMgr() { return code; }
	public Navigator getNavigator() { return navigator; }
	public IDirectory getDirComponent() { return dirComponent; }
	public Performance getPerformance() { return performance; }
	public APIServer getAPIServer() { return api; }
	public PECServer getPECServer() { return pecserver; }

	/**
	 * Returns the new TID in its Process.Task.Instance text form, or null when the executor
	 * returned no TID.
	 */
	public String StartProcess(String templatename, String params, String options)
	throws UnsupportedEncodingException
	{
		TID newid = navigator.startProcess(templatename, params, options);
		return newid == null ? null : newid.toString();
	}

	public void FinishedProcess(TID Context)
	{
		navigator.finishedProcess(Context);
	}

	/**
	 * The filter has a wildcard task and instance, so under TID's matching it covers every task
	 * and instance of the process. Memory, executor records and the template are removed in that
	 * order, and a MemoryException stops before the other two.
	 */
	public void deleteProcess(String poid)
	throws MemoryException
	{
		TID filter = new TID(poid,TID.ANY,TID.iANY);
		memory.Delete(filter);
		exec.DeleteProcess(poid);
		code.deleteTemplate(poid);
	}

	private static String peerid = "";
	/**
	 * Resolves the local host's IP address, which is the peer identity under which components are
	 * registered in the directory. If the host cannot be resolved, localhost is used.
	 */
	public static String getPeerAddress() {
		if (peerid == "") {
			try { 
				peerid = InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException e) {
				peerid = "localhost";
			}
		}
		return peerid;
	}

	public void DeleteJobs(String id)
	{
		dispatcher.deleteJobs(id);
	}

	/**
	 * An empty id passes null to the event manager. Any other id must parse as
	 * Process.Task.Instance, or the TID constructor throws.
	 */
	public void DeleteEvents(String id)
	{
		if ("".equals(id)) {
			eventmgr.Delete( null );
		} else {
			eventmgr.Delete( new EventTID( new TID(id) ));
		}
	}

	/**
	 * Hands the performance log count, the pending event count and the executor job count to
	 * Performance, which decides activity.
	 */
	public boolean isActive() {
		int pa = performance.getLogCount();
		int ea = eventmgr.getEventCount();
		int sa = exec.getJobCount();
		return performance.isActive(pa, ea, sa);
	}

	/**
	 * Only prints the request; no component is contacted.
	 */
	public void RestartProcess(TID tid)
	{
		System.out.println("Restart for "+tid);
	}

	public void SignalProcess(TID tid, int Signal)
	{
		// The delete signal also deletes the process data; every signal is printed.
		if (Signal == APIConsts.SIGNAL_DELETE) {
			Opera.getInstance().DeleteData(tid.toString());
		}
		System.out.println("Signal "+Signal+  " for "+tid);
	}

	/**
	 * Uses the same id handling as DeleteEvents but applies it to memory. A MemoryException is
	 * logged, not thrown.
	 */
	public void DeleteData(String id)
	{
		try {
			if ("".equals(id)) {
				memory.Delete(null);
			} else {
				memory.Delete( new TID(id) );
			}
		} catch (MemoryException e) {
			log.error("DeleteData", e);	
		}
	}

	public String LoadTemplate(String templatename)
	{
		return code.LoadTemplate(templatename);
	}

	public void UnLoadTemplate(String templatename)
	{
		code.UnLoadTemplate(templatename);
	}

	/**
	 * Each Start/Stop pair starts or kills one component thread and registers or unregisters it in
	 * the directory, under this peer's address and a fixed component name.
	 */
	public void StopNavigator()
	{
		log.debug("Stopping navigator");
		navigator.kill();
		dirComponent.unregister(getPeerAddress(), "navigator");
	}

	public void StartNavigator()
	{
		log.debug("Starting navigator");
		navigator.start();
		dirComponent.register(getPeerAddress(), "navigator");
	}

	public void StopDispatcher()
	{
		log.debug("Stopping dispatcher");
		dispatcher.kill();
		dirComponent.unregister(getPeerAddress(), "dispatcher");
	}

	public void StartDispatcher()
	{
		log.debug("Starting dispatcher");
		dispatcher.start();
		dirComponent.register(getPeerAddress(), "dispatcher");
	}

	public void StopAutoController()
	{
		log.debug("Stopping autonomic controller");
		autocontroller.kill();
		dirComponent.unregister(getPeerAddress(), "autocontroller");
	}

	public void StartAutoController()
	{
		log.debug("Starting autonomic controller");
		autocontroller.start();
		dirComponent.register(getPeerAddress(), "autocontroller");
	}

	public void StopAPIServer()
	{
		log.debug("Stopping API Server");
		api.kill();
		dirComponent.unregister(getPeerAddress(), "api");
	}

	public void StartAPIServer()
	{
		log.debug("Starting API Server");
		api.start();
		dirComponent.register(getPeerAddress(), "api");
	}

	public void StopPECServer()
	{
		log.debug("Stopping PEC Server");
		pecserver.kill();
		dirComponent.unregister(getPeerAddress(), "pecserver");
	}

	public void StartPECServer()
	{
		log.debug("Starting PEC Server");
		pecserver.start();
		dirComponent.register(getPeerAddress(), "pecserver");
	}

	public void StopCommander()
	{
		log.debug("Stopping commander");
		((OpThread)commander).kill();
		dirComponent.unregister(getPeerAddress(), "commander");
	}

	public void StartCommander()
	{
		log.debug("Starting commander");
		((OpThread)commander).start();
		dirComponent.register(getPeerAddress(), "commander");
	}

	/**
	 * Only registers the tuple space; Setup has already started the local server itself.
	 */
	private void StartTupleSpaceServer() throws OpException
	{
		log.debug("Starting tuplespace");
		dirComponent.register(getPeerAddress(), "tuplespace");
	}

	/**
	 * quitRequested lets main notice a quit issued before it began waiting. The while loop in main
	 * ignores wakeups that did not come from quit.
	 */
	private Object quitting = new Object();
	private boolean quitRequested = false;
	private static Opera _opera;

	public static void quit()
	{
		// Wakes main, which waits on this monitor until a quit is requested, so that it runs
		// Shutdown. Needs _opera to be set.
		synchronized(_opera.quitting) {
			_opera.quitRequested = true;
			_opera.quitting.notifyAll();
		}
	}

	private void Setup(String args[])
	throws Exception
	{
	try
	{
		CmdLineParser cmdline = new CmdLineParser();
		CmdLineParser.Option o_config = cmdline.addStringOption('c', "config");
		CmdLineParser.Option o_genconfig = cmdline.addBooleanOption('g', "genconfig");
		CmdLineParser.Option o_version = cmdline.addBooleanOption('v', "version");

		cmdline.parse(args);
		Boolean  genconfigfile   = (Boolean)cmdline.getOptionValue(o_genconfig);
		// Without -c the configuration is read from ../config/jopera.config. With -g that file is
		// written first, and startup then continues using it.
		String   configfile = (String)cmdline.getOptionValue(o_config, "../config/jopera.config");

		if( genconfigfile != null)
		{
			Configurator.writeConfig(configfile);
			System.out.println("Config file written to "+configfile);
		} 

		Boolean  showversion  = (Boolean)cmdline.getOptionValue(o_version);
		if( showversion != null)
		{
			// Prints the version and exits before any component is created.
			System.out.println(toString());
			System.exit(0);
			return;
		} 

		config = new Configurator( configfile );
		// log is assigned only here, so Opera methods that log must not run before Setup reaches
		// this point.
		log = Logger.getLogger("Opera");

		Set threads = threadNames(cmdline.getRemainingArgs());
		// The tuple-space server (thread "ts") must listen before the components below connect to it.
		for (Iterator iter = threads.iterator(); iter.hasNext();) {
			if (((String)iter.next()).equalsIgnoreCase("ts")) TSpacesClientPool.getInstance().startLocalServer();
		}

		// The directory, memory, executor and event-manager implementations are chosen by class
		// name and need a public no-argument constructor. A missing class or a failed
		// instantiation propagates out of Setup.
		Class c = Class.forName(config.getDirectoryClass());
		dirComponent = (IDirectory)c.newInstance();

		performance = new Performance();
		autocontroller = new AutoController();

        c = Class.forName(config.getMemoryClass());
        memory = (IMemory)c.newInstance();
		code   = new CodeMgr();
        c = Class.forName(config.getExecClass());
        exec = (IExec)c.newInstance();
        c = Class.forName(config.getEventMgrClass());
        eventmgr = (IEventMgr)c.newInstance();
		navigator = new Navigator();
		dispatcher = new Dispatcher(config.getSubsystems());
		commander = new CommandFactoryStdin();
		api = new APIServer();
		pecserver = new PECServer();

		log.info(toString());

		// Threads start only after every component exists, so a starting thread such as the
		// navigator finds all its collaborators through getInstance.
		startThreads( threads );

	} catch (IOException e) {
		throw e;
	}

	}

	/**
	 * Merges the leftover command-line arguments with the whitespace-separated run-thread list
	 * from the configuration. The set drops exact duplicates: args [nav] with config "nav dsp"
	 * give {nav, dsp}.
	 */
	private Set threadNames(String args[])
	{
		ArrayList al = new ArrayList(Arrays.asList(args));
		al.addAll(Arrays.asList(config.getRunThreads().split("\\s")));
		return new HashSet(al);
	}

	private void startThreads(Set s)
	throws OpException
	{
		// HashSet order is unspecified, so components start in no fixed order.
		Iterator iter = s.iterator();
		while(iter.hasNext()) {
			String name = (String)iter.next();
			if (name.equalsIgnoreCase("dsp")) {
				StartDispatcher();
			} else
			if (name.equalsIgnoreCase("nav")) {
				StartNavigator();
			} else
			if (name.equalsIgnoreCase("api")) {
				StartAPIServer();
			} else
			if (name.equalsIgnoreCase("cmd")) {
				StartCommander();
			} else
			if (name.equalsIgnoreCase("ts")) {
				StartTupleSpaceServer();
			} else
			if (name.equalsIgnoreCase("pec")) {
				StartPECServer();
			} else
			if (name.equalsIgnoreCase("auto")) {
				StartAutoController();
			} else {
				// An unknown name is reported on standard error, and the remaining names are still
				// started.
				System.err.println("Unknown thread to start '" + name +"'");
			}
		}
	}

	/**
	 * Runs from main once quit is requested, and terminates the listed threads before removing
	 * this peer from the directory.
	 */
	private void Shutdown()
	{
		dispatcher.Terminate();
		navigator.Terminate();
		api.Terminate();
		pecserver.Terminate();
		((OpThread)commander).Terminate();
		dirComponent.unregister(getPeerAddress(), null); // unregister all components of this peer
	}

	public String toString()
	{
		return "JOpera MicroKernel v1.72 20050106 (ADAPT) $Revision: 1.32 $";
	}

	/**
	 * Returns the version line followed by the implementing class names of the configurator,
	 * memory, event manager, code manager and executor, one per line.
	 */
	public String toAboutString()
	{
		return toString()+"\n"+
				config.getClass().getName()+"\n"+
				memory.getClass().getName()+"\n"+
				eventmgr.getClass().getName()+"\n"+
				code.getClass().getName()+"\n"+
				exec.getClass().getName()+"\n";
	}

	/**
	 * Returns the simple class name: for a.b.Memory the split gives [a, b, Memory], and the last
	 * part is returned.
	 */
	private static String getClassName(Class c)
	{
		String[] S = c.getName().split("\\.");
		return S[S.length-1];
	}

	/**
	 * Returns the tags M, E and S, comma-separated, each followed by the config info of memory,
	 * the event manager and the executor.
	 */
	public String getSetup()
	{
		return "M,"+memory.getConfigInfo()+
			   ",E,"+eventmgr.getConfigInfo()+
			   ",S,"+exec.getConfigInfo();
	}

	public void omlStatus( OMLMessage msg )
	{
	}

	// singleton behaviour
	private Opera() {}

	public static Opera getInstance() { 
		return _opera;
	}

	/**
	 * Drops the singleton so that the next setupTest builds a fresh kernel; components that were
	 * already started are not stopped here.
	 */
	public static void tearDownTest()
	{
		_opera = null;
		System.gc();
		
	}
	
	/**
	 * Test entry point that sets up the kernel like main but never waits for quit or shuts down.
	 */
	public static void setupTest(String args[])
	throws Exception
	{
		_opera = new Opera();
		_opera.Setup(args);
	}

	/**
	 * A Setup failure is printed, and main returns without waiting. After a normal shutdown the
	 * JVM exits with status 0.
	 */
	public static void main( String args[])
	{
		try {
			_opera = new Opera();
			_opera.Setup(args);
			// wait for threads to terminate
			synchronized(_opera.quitting)
			{
				while (!_opera.quitRequested) _opera.quitting.wait();
			}
			_opera.Shutdown();
			Runtime.getRuntime().exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
