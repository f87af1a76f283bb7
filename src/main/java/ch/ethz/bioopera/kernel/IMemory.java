package ch.ethz.bioopera.kernel;

import ch.ethz.bioopera.common.OpException;

/**
 * The process data memory of the kernel.
 */
public interface IMemory extends IMemoryBasic {

	public void BeginTransaction() throws OpException;

	public void CommitTransaction() throws OpException;

	public void AbortTransaction() throws OpException;

	/**
	 * Deletes the data of the matching instances; null deletes all data.
	 */
	public void Delete(TID Instance) throws MemoryException;

	public void Finalize(TID Instance);

	/**
	 * Stores every value whose address matches adrs (null matches all) into dest.
	 */
	public void Dump(MemoryAddress adrs, IMemoryBasic dest) throws MemoryException;

	/**
	 * In MemoryAbstract the state is stored at once, but its change event waits until the
	 * postponed events are queued.
	 */
	public void setState(TID tid, State s);

	/**
	 * In MemoryAbstract this is State.valueOf of the stored string.
	 */
	public State getState(TID tid) throws MemoryException;

	public String getConfigInfo();
}
