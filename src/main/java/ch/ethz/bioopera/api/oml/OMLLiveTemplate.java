/*
 * PROCESS element of the live view. setData copies a kernel template's name into both NAME and
 * POID, plus its author, description and compile date.
 */
package ch.ethz.bioopera.api.oml;

import ch.ethz.bioopera.api.oml.gen.GenLiveTemplate;
import ch.ethz.bioopera.kernel.ITemplate;

public class OMLLiveTemplate extends GenLiveTemplate
{

    public void setData(ITemplate t)
    {
        setName(t.getName());
        setPOID(t.getName());
        setAuthor(t.getAuthor());
        setDescription(t.getDescription());
        setCompileDate(t.getCompileDate());
    }
}
