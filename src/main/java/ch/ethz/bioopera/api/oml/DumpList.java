/*
 * Builds a live XML view of a process inside the message from a stream of memory cells. The first
 * non-null cell creates or finds the PROCESS element under PROCS and copies the DumpCounter totals
 * into it. Each cell then goes under an INSTANCE element keyed by the address key string. When the
 * address's task is not "0", the cell also goes under a task element beneath that instance. Two
 * maps cache instance and task objects so that repeated cells skip the XML search.
 */
package ch.ethz.bioopera.api.oml;

import ch.ethz.bioopera.api.oml.gen.GenBlackBox;
import ch.ethz.bioopera.api.oml.gen.GenLiveInstance;
import ch.ethz.bioopera.api.oml.gen.GenLiveTask;
import ch.ethz.bioopera.api.oml.gen.GenParameter;
import ch.ethz.bioopera.kernel.Box;
import ch.ethz.bioopera.kernel.MemoryAddress;
import ch.ethz.bioopera.kernel.TID;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class DumpList extends DumpAbstract
{
    /**
     * Must already hold final counts before the first Store, because they are copied into the
     * template only once.
     */
    private DumpCounter       dc;

    /**
     * Keyed by adrs.toKeyString(). taskIndex is keyed by adrs.instance.toString().
     */
    private Map               instanceIndex;
    private Map               taskIndex;

    private boolean           longFormat;

    private int               filter;

    private OMLLiveTemplate   template;

    public DumpList(OMLMessage msg, int filter, boolean longFormat, DumpCounter dc)
    {
        super(msg);
        template = null;
        this.filter = filter;
        this.longFormat = longFormat;
        this.dc = dc;

        instanceIndex = new HashMap();
        taskIndex = new HashMap();

    }

    public void Store(MemoryAddress adrs, String value)
    {
        // Null values are dropped, so a null first cell does not create the template.
        if (value == null) return;

        // The template is built only from the first stored address; every later cell is attached
        // under it.
        if (template == null)
        {
            try
            {
                template = (OMLLiveTemplate) msg.findChildID("PROCS", "PROCESS", adrs.instance.Process, true);
                template.setName(adrs.instance.Process);
                template.setPOID(adrs.instance.Process);
                template.setTOID(adrs.instance.Task);
                dc.WriteCounter(template);
            }
            catch (OMLException e)
            {
                log.error("Store", e);
            }
        }

        try
        {
            GenLiveInstance instance = (GenLiveInstance) instanceIndex.get(adrs.toKeyString());
            if (instance == null)
            {
                // The true flag makes findChildID create the INSTANCE element if it is absent.
                // Parent fields default to "0" and "" until a CALLER cell in long format
                // overwrites them.
                instance = (GenLiveInstance) template.findChildID("INSTANCES", "INSTANCE", adrs.toKeyString(), true);
                instance.setPOID(adrs.instance.Process);
                instance.setName(adrs.instance.Process);
                instance.setIOID(adrs.instance.Instance);
                instance.setTOID(adrs.instance.Task);
                instanceIndex.put(adrs.toKeyString(), instance);
                instance.setParentPOID("0");
                instance.setParentIOID("0");
                instance.setParentTOID("0");
                instance.setParentName("");
            }

            // Task "0" marks a process-level cell. Only these follow the longFormat flag; task
            // cells always use long format.
            if (adrs.instance.Task.equals("0"))
            {
                if (longFormat) storeLongFormat(instance, adrs, value);
                else storeShortFormat(instance, adrs, value);
            }
            else
            {

                String taskKey = adrs.instance.toString();
                GenLiveTask task = (GenLiveTask) taskIndex.get(taskKey);
                if (task == null)
                {
                    // Searches every tag under TASKS because a task element can be renamed (see
                    // TYPE below). A task found this way is not put in the cache, so it is
                    // searched again on its next cell.
                    task = (GenLiveTask) instance.findChildID("TASKS", "*", taskKey, false);
                    if (task == null)
                    {
                        // New tasks start as ACTY objects and are cached right away.
                        task = (GenLiveTask) OMLFactory.getInstance().getObject("ACTY", taskKey);
                        instance.addChild("TASKS", task);
                        taskIndex.put(taskKey, task);
                        task.setPOID(adrs.instance.Process);
                        task.setIOID(adrs.instance.Instance);
                        task.setTOID(adrs.instance.Task);
                    }
                }

                if (adrs.box.equals(Box.System) && adrs.name.equals("TYPE"))
                {
                    // The system TYPE cell renames the task's XML element to the value instead of
                    // adding an attribute.
                    task.doc.setName(value);
                }
                else storeLongFormat(task, adrs, value);
            }

        }
        catch (OMLException e)
        {
            log.error("Store", e);
        }

    }

    /**
     * Group tag per box, indexed by Box.toInt(), so the order must follow that numbering.
     * storeLongFormat uses it only for boxes other than System.
     */
    private String[]                        BoxMap   =
                                                     {
                                                             "SYS", "INBOX", "OUTBOX", "WHITEBOARD"        };

    private static final Logger log = Logger.getLogger(DumpList.class);

    /**
     * Short format keeps only the system STATE cell, as an attribute. Every other cell is ignored.
     */
    private void storeShortFormat(OMLObject instance, MemoryAddress adrs, String value)
    {
        if (adrs.box.equals(Box.System))
        {
            if (adrs.name.equals("STATE"))
            {
                instance.doc.setAttribute("STATE", value);
            }
        }
    }

    /**
     * In long format, system cells whose names appear in SystemParamMap become attributes under
     * the mapped name, such as HOST becoming HOSTNAME. A CALLER cell fills the parent attributes,
     * and other system cells become output parameters prefixed "SYS.". Cells from any other box
     * become parameters inside that box's group element.
     */
    private void storeLongFormat(GenBlackBox instance, MemoryAddress adrs, String value)
    {
        if (adrs.box.equals(Box.System))
        {
            String attribute = (String) OMLFactory.getInstance().SystemParamMap.get(adrs.name);
            if (attribute != null)
            {
                if (value != null) instance.doc.setAttribute(attribute, value);
            }
            else
            {
                if (adrs.name.equals("CALLER"))
                {
                    try
                    {
                        // The value is parsed as a TID. PARENTNAME joins process and task with a
                        // space, so a process P with task T gives "P T". Any parse or set failure
                        // is swallowed and the earlier defaults stay.
                        TID tid = new TID(value);
                        instance.doc.setAttribute("PARENTIOID", String.valueOf(tid.Instance));
                        instance.doc.setAttribute("PARENTTOID", tid.Task);
                        instance.doc.setAttribute("PARENTPOID", tid.Process);
                        instance.doc.setAttribute("PARENTNAME", tid.Process + " " + tid.Task);
                    }
                    catch (Exception e)
                    {
                    }
                }
                else instance.addOutputParam(new GenParameter("SYS." + adrs.name, "", value));
            }
        }
        else
        {
            instance.addChild(BoxMap[adrs.box.toInt()], new GenParameter(adrs.name, "", value));
        }
    }

}
