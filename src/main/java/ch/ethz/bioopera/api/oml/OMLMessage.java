/*
 * Message document that records a started process. setStartedProcessID reuses or creates the
 * PROCS/PROCESS/INSTANCE path and writes the process, instance and task parsed from the id onto
 * that INSTANCE. Repeated calls overwrite the same element.
 */
package ch.ethz.bioopera.api.oml;

import ch.ethz.bioopera.api.oml.gen.GenLiveInstance;
import ch.ethz.bioopera.kernel.TID;

import org.jdom.Element;

public class OMLMessage extends OMLDocument
{
    public OMLMessage()
    {
    }

    public void setStartedProcessID(String id)
    {
        try
        {
            Element procs = makeChildNode(doc, "PROCS");
            Element process = makeChildNode(procs, "PROCESS");
            Element inst = makeChildNode(process, "INSTANCE");
            // The factory wraps the existing INSTANCE element, so setting POID, IOID and TOID
            // writes directly into the message. OMLException is logged, not thrown.
            GenLiveInstance instance = (GenLiveInstance) OMLFactory.getInstance().getObject(inst);
            TID tid = new TID(id);
            instance.setPOID(tid.Process);
            instance.setIOID(tid.Instance);
            instance.setTOID(tid.Task);
            
        }
        catch (OMLException e)
        {
            log.error("setStartedProcessID", e);
        }

    }
}
