/*
 * Caches program instances created through one class loader. getProgram returns the cached program
 * for a name, or else loads and instantiates the class and stores it under the name the program
 * itself reports. unLoad drops the loader and the cache, so the descriptor is unusable afterwards.
 */
package ch.ethz.bioopera.kernel;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Descriptor for the compiled classes from a template file
 * <br>
 * stores a single Java process and program classes
 */

public class ProgramDescriptor
{
	private static final Logger log = Logger.getLogger(ProgramDescriptor.class);
	

	private Map    programs;   // program name -> program

	protected ClassLoader codeLoader;

	public ProgramDescriptor( ClassLoader cl )
	{
		codeLoader = cl;
		programs = new HashMap();
	}

	public void unLoad()
	{
		codeLoader = null;
		programs = null;
		System.gc();
	}

	public IProgram getProgram( String progname, String className )
	{
		IProgram p = (IProgram)programs.get(progname);
		if (p == null) {
		 p = LoadProgramClass(className);
		 if (p != null)
		  programs.put(p.getName(), p);
		}
		return p;
	}

	private IProgram LoadProgramClass(String className)
	{
		log.debug("Load Program Class "+className);
		IProgram p = null;

		try{
			Class c = codeLoader.loadClass(className);
			p = (IProgram)c.newInstance();
		} catch (Exception e){
			log.error("LoadProgramClass", e);
		}

		return p;
	}


}
