/*
 * Counts, per process name, how many stored state values are FINISHED, FAILED or ABORTED, and
 * counts every other value as active. WriteCounter then copies the four counts into a template, so
 * all Store calls must come before it.
 */
package ch.ethz.bioopera.api.oml;

import ch.ethz.bioopera.common.CounterMap;
import ch.ethz.bioopera.kernel.MemoryAddress;
import ch.ethz.bioopera.kernel.State;

public class DumpCounter extends DumpAbstract
{
    private CounterMap finished, failed, aborted, active;

    public DumpCounter()
    {
        super(null);
        finished = new CounterMap();
        failed = new CounterMap();
        aborted = new CounterMap();
        active = new CounterMap();
    }

    /**
     * Any value that matches none of the three end-state strings counts as active, including
     * unknown strings. A null value throws NullPointerException.
     */
    public void Store(MemoryAddress adrs, String value)
    {
        if (value.equals(State.FINISHED.toString()))
        {
            finished.tick(adrs.instance.Process);
        }
        else if (value.equals(State.FAILED.toString()))
        {
            failed.tick(adrs.instance.Process);
        }
        else if (value.equals(State.ABORTED.toString()))
        {
            aborted.tick(adrs.instance.Process);
        }
        else
        {
            active.tick(adrs.instance.Process);
        }
    }

    /**
     * Counts are looked up by the template's name, which must equal the process string used as the
     * key in Store.
     */
    public void WriteCounter(OMLLiveTemplate template)
    {
        String name = template.getName();
        template.setNumAborted(aborted.get(name));
        template.setNumActive(active.get(name));
        template.setNumFinished(finished.get(name));
        template.setNumFailed(failed.get(name));
    }
}
