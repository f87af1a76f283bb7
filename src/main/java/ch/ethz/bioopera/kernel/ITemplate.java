package ch.ethz.bioopera.kernel;

import java.util.Map;

/**
 * A compiled process template.
 */
public interface ITemplate {

	/**
	 * Gives the template the memory and execution agent it works with.
	 */
	public void SetupTemplate(IMemory mem, IExec exe);

	/** The process name. */
	public String getName();

	public String getAuthor();

	public String getDescription();

	public String getCompileDate();

	public String getOML();

	public String getOMLInterface();

	/** Sets up the memory image of a new instance. */
	public void SetupImage(TID context, Map params);

	/** Evaluates the state machine of the instance after a change in context. */
	public void Evaluate(TID context) throws MemoryException;
}
