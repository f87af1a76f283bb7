/*
 * Caches loaded templates by process name in codelist and routes job and instance lifecycle calls
 * to them, loading a template class on first lookup from the templates path through its own
 * CodeLoader. SetupJob reads the program name from the system box and looks the program up in the
 * template's descriptor. If it is not there, SetupJob loads it through a lazily created
 * ProgramDescriptor and lets the program set up the job. JobRunning, JobFinished and SetupInstance
 * write host, results, state and caller into memory before asking the template to evaluate.
 * forEachTemplate and deleteTemplate work on files named T<name>Template.classo in the templates
 * package directory.
 */
package ch.ethz.bioopera.kernel;

import ch.ethz.bioopera.common.IVisitor;
import ch.ethz.bioopera.common.OpException;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class CodeMgr implements ICodeMgr {
	
	private final static Logger log = Logger.getLogger(CodeMgr.class);
	
	// TemplateList: instantiated templates
	private HashMap codelist = new HashMap();
	
	// ProgramDescriptor: used to Load new Programs
	ProgramDescriptor pgd;
	
	/**
	 * Suffix of template class files; forEachTemplate strips it and the leading 'T' to recover the
	 * process name.
	 */
	private static final String TemplateEnd = "Template.classo";
	private static final String TemplatePackage = "ch.ethz.bioopera.templates";
	private static final String ProgramEnd = "Program.classo";
	
	public void Evaluate(TID context) throws MemoryException {
		getTemplate(context).Evaluate(context);
	}
	
	/**
	* Create a Job and setup the Program
	*/
	public IJob SetupJob(TID Context, Map InputParams) {
		// Stays null if loading PROGNAME or constructing the Job throws, in which case this method
		// returns null.
		Job j = null;
		try {
			IMemory Memory = Opera.getInstance().getMemory();
		    MemoryAddress adrs = MemoryAbstract.MakeAddress(Context, Box.System, "PROGNAME");
		    String ProgramName = Memory.Load(adrs);
		    j = new Job(Context, ProgramName, InputParams);
		    
			// Do we already know the Program?
		    // TODO: limit the number of loaded programs per template.
		    //  implement a LRU mechanism on the number of Programs 
			String TemplateName = Context.Process;
			// If the template cannot be loaded c is null, and the exception from getProgram is
			// caught below and fails the job.
			CodeDescriptor c = findCodeDescriptor(TemplateName);
			IProgram prog = c.getProgram(ProgramName);
			if (prog == null) {
				// Attempt to dynamically Load the Program
				prog = LoadProgram(ProgramName);
			}
			// A missing program fails the job instead of throwing; the job is still returned, so
			// ExecAbstract.Start sees it finished and queues finish and running events.
			if (prog == null) {
				j.FailJob("Cannot Find Program: '" + ProgramName + "'");
			} else {
				// Let the program setup the Job
				prog.SetupJob(j);
			}
		} catch (Exception e) {
			log.error("SetupJob", e);
			// j is null when the failure happened before the Job was built, so there is nothing to
			// fail.
			if (j != null)
				j.FailJob("Exception while setting up Job"+ e.getMessage());
		}
		return j;
	}
	
	/**
	* @param programName
	* @return null if error
	*/
	protected IProgram LoadProgram(String programName) {
		if (pgd == null) {
			CodeLoader cl = new CodeLoader(Opera.getInstance().getConfig().getTemplatesPath());
			pgd = new ProgramDescriptor(cl);
		}
		// For programName "Foo" the class looked up is
		// ch.ethz.bioopera.templates.progs.TFooProgram.
		return pgd.getProgram(programName, new StringBuffer("ch.ethz.bioopera.templates.progs.T").append(programName).append("Program").toString());
	}
	
	public void JobRunning(TID Context, String host, String command) throws MemoryException {
		// update jobinfo in system box
		IMemory Memory = Opera.getInstance().getMemory();
		MemoryAddress adrs = MemoryAbstract.MakeAddress(Context, Box.System, "HOST");
		Memory.Store(adrs, host);
		if (command != null) {
			// The same address object is reused with only its name changed, so the context and box
			// stay those of HOST.
			adrs.name = "COMMAND";
			Memory.Store(adrs, command);
		}
		
		// Wake up the Template if necessary
		if (Memory.getState(Context) == State.WAITING) {
			// check if activity is a subprocess or not
			adrs.name = "STATE";
			// ExecAbstract.Start sets WAITING before SetupJob, so this wake-up applies to jobs
			// started there; the template is evaluated only if a chunk_id is stored.
			Memory.Store(adrs, State.RUNNING.toString());
			adrs.name = "chunk_id";
			String chunk_id = Memory.Load(adrs);
			if (chunk_id != null) {
				Template t = (Template)getTemplate(Context);
				t.Evaluate(Context);
			}
		}
	}
	
	public void JobFinished(TID Context, IJob job) throws MemoryException {
		// TODO: Do consistency check on TID et JobTID?
		Map Results = job.getOutput();
		IMemory Memory = Opera.getInstance().getMemory();
		Template t = (Template)getTemplate(Context);
		t.setResults(Results);
		
		// Store Result in the Instance Space
		Memory.Store(MemoryAbstract.MakeAddress(Context,Box.System,"REAL"), ((String)Results.get("REAL")));
		Memory.Store(MemoryAbstract.MakeAddress(Context,Box.System,"CPU"), ((String)Results.get("CPU")));
		Memory.Store(MemoryAbstract.MakeAddress(Context,Box.System,"RETVAL"), String.valueOf(job.getExitCode()));
		Memory.Store(MemoryAbstract.MakeAddress(Context,Box.Output,"STDOUT"), ((String)Results.get("STDOUT")));
		Memory.Store(MemoryAbstract.MakeAddress(Context,Box.Output,"STDERR"), ((String)Results.get("STDERR")));
		
		// Check exit code
		if (job.getExitCode() == 0) {
			// Exit code 0 leads to FINISHING; any other value, including negative ones, leads to
			// FAILED.
			Memory.Store(MemoryAbstract.MakeAddress(Context,Box.System,"STATE"), State.FINISHING.toString());
		} else {
			Memory.Store(MemoryAbstract.MakeAddress(Context,Box.System,"STATE"), State.FAILED.toString());
		}
		
		/**
		 * Notify Template
		 */
		t.Evaluate(Context);
		// Evaluate runs after the STATE store, so the template sees FINISHING or FAILED before
		// TaskCompleted is called.
		t.TaskCompleted(Context, t.PROC(Context));
	}
	
	public void SetupInstance(TID context, Map params, Map options) throws MemoryException {
		ITemplate t = getTemplate(context);
		
		// Setup the image of the instance
		t.SetupImage(context, params);
		
		// Save Caller
		IMemory Memory = Opera.getInstance().getMemory();
		// A missing option stores null; a non-String value throws ClassCastException before the
		// state is set.
		Memory.Store(MemoryAbstract.MakeAddress(context,Box.System,"CALLER"), (String)options.get("CALLER"));
		Memory.Store(MemoryAbstract.MakeAddress(context,Box.System,"deleteonfinish"), (String)options.get("deleteonfinish"));
		// State becomes INITIAL only after the image and options are stored.
		Memory.setState(context, State.INITIAL);
	}
	
	public void UnLoadTemplate(String templatename) {
		// Unknown names are ignored; the descriptor is removed from the cache before it is
		// unloaded.
		CodeDescriptor c = (CodeDescriptor)codelist.get(templatename);
		if (c != null) {
			codelist.remove(templatename);
			c.unLoad();
		}
	}
	
	private ITemplate getTemplate(TID context){
		return findTemplate(context.Process);
	}
	
	private CodeDescriptor findCodeDescriptor(String ID) {
		CodeDescriptor c = (CodeDescriptor)codelist.get(ID);
		if (c == null) {
			// Attempt to Load the Template 		
			log.debug(new StringBuffer("Attempting to load").append(ID).toString());
			// LoadTemplate's returned name is ignored; the map is read again and yields null if
			// loading failed.
			LoadTemplate(ID);
			c = (CodeDescriptor)codelist.get(ID);
		}
		return c;
	}
	
	/**
	* Find a Template
	* Template are looked up by their process name
	*/
	public ITemplate findTemplate(String name) {
		CodeDescriptor c = findCodeDescriptor(name);
		if (c != null) return c.getCode();
		return null;
	}
	
	public String toString() {
		return codelist.toString();
	}
	
	/**
	* Load new Template
	* @return name of the loaded template, or an empty String on error
	*/  
	public String LoadTemplate( String templatename ) {
		// For "Foo" the class loaded is ch.ethz.bioopera.templates.TFooTemplate.
		return LoadTemplateClass(new StringBuffer(TemplatePackage).append(".T").append(templatename).append("Template").toString() );
	}
	
	private String LoadTemplateClass(String className){
		Class c;
		ITemplate t;
		CodeDescriptor cd;
		String result= "";
		
		try {
			// Each template load gets a fresh CodeLoader, kept in its CodeDescriptor next to the
			// template.
			CodeLoader cl = new CodeLoader(Opera.getInstance().getConfig().getTemplatesPath());
			c = cl.loadClass(className);
			t = (ITemplate)c.newInstance();		
			
			// Setup template
			t.SetupTemplate(Opera.getInstance().getMemory(), Opera.getInstance().getExec());
			cd = new CodeDescriptor(t,cl);
			
			// Add to templatelist
			codelist.put(cd.getName(), cd);
			result = cd.getName();
		} catch(Exception e) {
			log.error("LoadTemplateClass", e);
			// Any failure, including a class that is not an ITemplate, leaves codelist unchanged
			// and returns "".
			result = "";
		}
		return result;
	}
	public void forEachTemplate(IVisitor visitor) throws OpException {
		File dir = new File(Opera.getInstance().getConfig().getTemplatesPath()
				+File.separatorChar+TemplatePackage.replace('.',File.separatorChar));
		log.debug(new StringBuffer("Scanning ").append(dir).toString());
		// listFiles returns null when the directory is missing or unreadable, which is reported as
		// an OpException.
		File []list = dir.listFiles(templateFilter);
		if (list != null) {
			for (int i = 0; i < list.length; ++i) {
				String name = list[i].getName();
				
				// For TFooTemplate.classo (19 chars) minus the 15-char suffix, substring(1, 4)
				// yields Foo.
				log.debug(name);
				// extract process name
				name = name.substring(1, name.length()-TemplateEnd.length());
				// findTemplate loads any template not yet cached, so a scan loads every template
				// found on disk; failed loads are skipped.
				ITemplate t = findTemplate(name);
				if (t != null) visitor.visit(t);
			}
		} else {
			throw new OpException("Cannot read "+dir);
		}
	}
	
	/**
	* Delete an existing template 
	*/
	public void deleteTemplate( String templatename ) {
		// The cached descriptor is dropped before the class file is deleted.
		UnLoadTemplate(templatename);
		String dir = Opera.getInstance().getConfig().getTemplatesPath()
				+File.separatorChar+TemplatePackage.replace('.',File.separatorChar);
		File templatefile = new File(new StringBuffer(dir).append(File.separatorChar)
				.append("T").append(templatename)
				.append(TemplateEnd).toString());
		if (!templatefile.delete()) {
			log.error("Cannot delete "+templatefile);
		}
		File progsdir = new File(new StringBuffer(dir).append(File.separatorChar)
				.append("progs_").append(templatename).toString());
		// File.delete removes only empty directories, so program files matching programFilter are
		// deleted first and deletion is retried; any other files left keep the directory and the
		// failure is logged.
		if (!progsdir.delete()) {
			// deleting progs in it
			File [] list = progsdir.listFiles(programFilter);
			if (list != null) {
				for (int i = 0; i < list.length; i++) {
					if (!list[i].delete()) log.error("Cannot delete "+list[i]);
				}
			}
			if (!progsdir.delete()) {
				log.error("Cannot delete "+progsdir);
			}
		}
	}
	
	private static FilenameFilter templateFilter = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			// Accepts only names that start with 'T' and end with Template.classo.
			if (name.charAt(0)=='T' && name.endsWith(TemplateEnd)) return true;
			return false;
		}
	};
	
	private static FilenameFilter programFilter = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			if (name.charAt(0)=='T' && name.endsWith(ProgramEnd)) return true;
			return false;
		}
	};
}
