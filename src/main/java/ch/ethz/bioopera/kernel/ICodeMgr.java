/*
 * Declares what the kernel asks of its code manager: evaluating an instance after a change,
 * building a job for a task and following its run and end, setting up new instances, and loading,
 * unloading, finding, listing and deleting templates by name.
 */
package ch.ethz.bioopera.kernel;

import ch.ethz.bioopera.common.IVisitor;
import ch.ethz.bioopera.common.OpException;

import java.util.Map;

/**
 * Code manager: loads templates and programs and drives them.
 */
public interface ICodeMgr {

	public void Evaluate(TID context) throws MemoryException;

	public IJob SetupJob(TID Context, Map InputParams);

	public void JobRunning(TID Context, String host, String command) throws MemoryException;

	public void JobFinished(TID Context, IJob job) throws MemoryException;

	public void SetupInstance(TID context, Map params, Map options) throws MemoryException;

	public String LoadTemplate(String templatename);

	public void UnLoadTemplate(String templatename);

	public ITemplate findTemplate(String name);

	public void forEachTemplate(IVisitor visitor) throws OpException;

	public void deleteTemplate(String templatename);
}
