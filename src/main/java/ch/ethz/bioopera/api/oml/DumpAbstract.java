/*
 * Base class for memory-dump receivers. It holds the target OMLMessage for subclasses, and its
 * Load always returns null, so subclasses only consume Store calls.
 */
package ch.ethz.bioopera.api.oml;

import ch.ethz.bioopera.kernel.IMemoryBasic;
import ch.ethz.bioopera.kernel.MemoryAddress;
import ch.ethz.bioopera.kernel.MemoryException;

public abstract class DumpAbstract implements IMemoryBasic
{
    protected OMLMessage msg;

    private String sort;

    public DumpAbstract(OMLMessage msg)
    {
        this.msg = msg;
    }

    public String Load(MemoryAddress adrs) throws MemoryException
    {
        return null;
    }

    public void setSort(String sort)
    {
        this.sort = sort;
    }
}
