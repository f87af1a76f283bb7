package ch.ethz.bioopera.kernel;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class contains all information of a loaded process template and
 * caches the program instances loaded from it.
 */

public class CodeDescriptor {
	/** The log4j logger. */
	private static final Logger log = Logger.getLogger(CodeDescriptor.class);

	/** The name of the template. */
	private String Name = "";

	/** The OML of the template. */
	private String OML = "";

	/** The template instance. */
	private ITemplate code = null;

	/** The custom class loader. */
	private CodeLoader codeLoader = null;

	/** The loaded programs of the template, by program name. */
	private Map programs = null;

	/**
	 * Default constructor.
	 * 
	 * @param code
	 *            The template instance.
	 * @param cl
	 *            The corresponding custom class loader.
	 */
	public CodeDescriptor(ITemplate code, CodeLoader cl) {
		this.code = code;
		this.codeLoader = cl;

		// Name and OML are copied here, so they stay readable after unLoad clears code.
		this.Name = code.getName();
		this.OML = code.getOML();

		programs = new HashMap();

		log.debug(new StringBuffer("new CodeDescriptor ").append(Name).toString());
	}

	public String toString() {
		return Name;
	}

	/** Unloads the template instance. */
	public void unLoad() {
		// Dropping every reference lets this CodeLoader and its classes become collectable.
		// System.gc is only a request. Afterwards getCode returns null and getProgram throws
		// NullPointerException.
		codeLoader = null;
		code = null;
		programs = null;
		System.gc();
	}

	/**
	 * Returns the template interface instance.
	 * 
	 * @return The template.
	 */
	public ITemplate getCode() {
		return code;
	}

	/**
	 * Returns the program instance of template. If the program has not yet
	 * been loaded, it will be first loaded.
	 * 
	 * @param progname
	 *            The name of the program.
	 * @return The program instance.
	 */
	public IProgram getProgram(String progname) {
		// The cache is keyed by the name p.getName() reports, not by progname. If the two differ,
		// every call loads again.
		IProgram p = (IProgram) programs.get(progname);

		if (p == null) {
			// Returns null when loading fails. Nothing is cached then, so the next call retries.
			p = LoadProgramClass(progname);
		}

		return p;
	}

	/**
	 * Loads the program instance of the template. Assumes a hard coded naming
	 * convention: The class name of the program is "ch.ethz.bioopera.templates
	 * .progs_" + Template.name + ".T" + program + "Program"
	 * 
	 * @param progname
	 *            The name of the program.
	 * @return The program instance.
	 */
	private IProgram LoadProgramClass(String progname) {
		// Example: template "Align" and program "Run" give
		// ch.ethz.bioopera.templates.progs_Align.TRunProgram.
		String className = new StringBuffer(
				"ch.ethz.bioopera.templates.progs_").append(Name).append(".T")
				.append(progname).append("Program").toString();

		log.debug(new StringBuffer("Load Program Class ").append(className).toString());

		IProgram p = null;
		try {
			Class clazz = codeLoader.loadClass(className);
			p = (IProgram) clazz.newInstance();
			programs.put(p.getName(), p);
		} catch (Exception e) {
			log.error("LoadProgramClass", e);
		}
		return p;
	}

	/**
	 * Returns the template name. Same as toString().
	 * 
	 * @return The template name.
	 */
	public String getName() {
		return Name;
	}

	/**
	 * Returns the OML of the template.
	 * 
	 * @return The OML.
	 */
	public String getOML() {
		return OML;
	}

}
