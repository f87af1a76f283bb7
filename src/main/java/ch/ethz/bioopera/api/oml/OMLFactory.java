/*
 * Singleton that maps XML tag names to OMLObject classes and builds instances by reflection. An
 * instance is either created fresh with an OID or wrapped around an existing element. The factory
 * also holds SystemParamMap, which DumpList uses to turn system cell names into attribute names.
 * It owns the counter that the OMLObject tag constructor draws generated OIDs from.
 */
package ch.ethz.bioopera.api.oml;

import ch.ethz.bioopera.api.oml.gen.GenFactory;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class OMLFactory
{
    private static final Logger log = Logger.getLogger(OMLFactory.class);

    /**
     * Created on first use. Tags and system parameters are registered before the instance is
     * returned.
     */
    public static OMLFactory getInstance()
    {
        if (_instance == null)
        {
            _instance = new OMLFactory();
            _instance.RegisterTags();
        }
        return _instance;
    }

    private OMLFactory()
    {
    }

    public Map                             SystemParamMap = new HashMap();

    private Map                            tagmap = new HashMap();
    private int                            NextID;

    private static OMLFactory              _instance;

    private void RegisterTags()
    {
        // Generated tag classes are registered first, then PROCESS is mapped to OMLLiveTemplate.
        GenFactory.RegisterTags(tagmap);
        tagmap.put("PROCESS", OMLLiveTemplate.class);

        SystemParamMap.put("NAME", "NAME");
        SystemParamMap.put("STATE", "STATE");
        SystemParamMap.put("OWNER", "OWNER");
        SystemParamMap.put("HOST", "HOSTNAME");
        SystemParamMap.put("RESTART", "MAXRESTART");
        SystemParamMap.put("RESTART", "RESTART");
        SystemParamMap.put("READYDT", "READYDT");
        SystemParamMap.put("STARTDT", "STARTDT");
        SystemParamMap.put("ENDDT", "ENDDT");
        SystemParamMap.put("CPU", "CPU");
        SystemParamMap.put("REAL", "REAL");
        SystemParamMap.put("WALL", "WALL");
        SystemParamMap.put("PROGNAME", "PROGNAME");
        SystemParamMap.put("isExpl", "ISEXPL");
    }

    /**
     * Finds the class for the tag and creates it through its no-argument constructor. An
     * unregistered tag throws OMLException, and reflection failures are logged and rethrown with
     * only their message.
     */
    private OMLObject createObject(String tag) throws OMLException
    {
        try
        {
            Class objectClass = (Class) tagmap.get(tag);
            if (objectClass != null)
            {
                return (OMLObject) objectClass.newInstance();
            }
            else throw new OMLException("unregistered tag " + tag);
        }
        catch (InstantiationException e)
        {
            log.error("createObject", e);
            throw new OMLException(e.getMessage());
        }
        catch (IllegalAccessException e)
        {
            log.error("createObject", e);
            throw new OMLException(e.getMessage());
        }
    }

    public OMLObject getObject(String tag, String oid) throws OMLException
    {
        OMLObject o = createObject(tag);
        // When oid is null, the object keeps whatever OID its constructor gave it.
        if (oid != null)
        {
            o.setID(oid);
        }
        return o;
    }

    /**
     * The element's own name selects the class. The element is attached by reference, so changes
     * made through the returned object go straight into the existing tree.
     */
    public OMLObject getObject(Element doc) throws OMLException
    {
        OMLObject o = createObject(doc.getName());
        o.setElement(doc);
        return o;
    }

    /**
     * Returns the tag followed by the counter and then advances it. With the counter at 5, "OCR"
     * gives "OCR5" and leaves the counter at 6.
     */
    public String getNextID(String tag)
    {
        return tag + String.valueOf(NextID++);
    }

    /**
     * Reads the next number without consuming it, so it can be saved and later restored with
     * setNextID.
     */
    public int getNextID()
    {
        return NextID;
    }

    public void setNextID(int NextID)
    {
        this.NextID = NextID;
    }

}
