package ch.ethz.bioopera.kernel;

/**
 * Store and load of single values by memory address.
 */
public interface IMemoryBasic {

	/**
	 * Dump copies values into any IMemoryBasic through this method.
	 */
	public void Store(MemoryAddress adrs, String value);

	public String Load(MemoryAddress adrs) throws MemoryException;
}
