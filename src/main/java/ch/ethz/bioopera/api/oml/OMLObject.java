/*
 * Base wrapper around a JDOM Element that subclasses read and write through. Children are grouped
 * in container elements that makeChildNode creates on demand, and objects are identified by their
 * OID attribute. The tag constructor builds a new element with an OID from OMLFactory. The
 * no-argument constructor leaves doc null until setElement, which is the route
 * OMLFactory.getObject(Element) takes.
 */
package ch.ethz.bioopera.api.oml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.DataConversionException;
import org.jdom.Element;

public abstract class OMLObject
{
    protected static final Logger log = Logger.getLogger(OMLObject.class);

    protected OMLObject(String tag)
    {
        setElement(new Element(tag));
        setID(OMLFactory.getInstance().getNextID(tag));
    }

    public OMLObject()
    {
        doc = null;
    }

    public void setElement(Element el)
    {
        doc = el;
    }

    protected Element doc;

    public void setAttribute(String name, String value)
    {
        doc.setAttribute(name, value);
    }

    /**
     * Reorders the group's children by the string value of one attribute. Every child must carry
     * that attribute, or compare throws NullPointerException. The group element is created if
     * missing.
     */
    public void sortElements(String grouptag, final String attributeName)
    {
        Comparator c = new Comparator()
        {
            public int compare(Object o1, Object o2)
            {
                String v1 = ((Element) o1).getAttributeValue(attributeName);
                String v2 = ((Element) o2).getAttributeValue(attributeName);
                return v1.compareTo(v2);
            }
        };

        Element ge = makeChildNode(doc, grouptag);
        List children = ge.getChildren();
        List sorted = new ArrayList();
        Iterator iter = children.iterator();
        while (iter.hasNext())
            sorted.add(iter.next());
        // Children are detached before being re-added, because JDOM refuses to add an element that
        // still has a parent. Sorting runs on the copied list.
        ge.setContent(null);
        Collections.sort(sorted, c);
        ge.setContent(sorted);
    }

    /**
     * Returns the first child with the tag, or appends a new one. Repeated calls therefore share
     * one container.
     */
    public static Element makeChildNode(Element e, String tag)
    {
        Element result = e.getChild(tag);

        if (result == null)
        {
            result = new Element(tag);
            e.addContent(result);
        }

        return result;
    }

    public void addChild(String tag, OMLObject obj)
    {
        Element container = makeChildNode(doc, tag);
        container.addContent(obj.doc);
    }

    /**
     * Returns a new wrapper around the first child in the group whose OID equals oid. A tag of "*"
     * matches children of any name. Each child searched must have an OID attribute. If nothing
     * matches and always is true, a new object of that tag and OID is appended; otherwise null is
     * returned.
     */
    public OMLObject findChildID(String grouptag, String tag, String oid, boolean always) throws OMLException
    {
        Element container = makeChildNode(doc, grouptag);
        List children;

        if (tag.equals("*"))
        {
            children = container.getChildren();
        }
        else
        {
            children = container.getChildren(tag);
        }

        for (Iterator iter = children.iterator(); iter.hasNext();)
        {
            Element element = (Element) iter.next();

            if (element.getAttributeValue("OID").equals(oid))
            {
                return OMLFactory.getInstance().getObject(element);
            }
        }

        if (always)
        {
            OMLObject o = OMLFactory.getInstance().getObject(tag, oid);
            container.addContent(o.doc);
            return o;
        }

        return null;
    }

    public int getIntAttribute(String attr)
    {
        return getIntAttribute(attr, 0);
    }

    /**
     * A missing attribute (NullPointerException) and a non-integer value both yield def. For
     * example, "abc" returns def.
     */
    public int getIntAttribute(String attr, int def)
    {
        try
        {
            return doc.getAttribute(attr).getIntValue();
        }
        catch (NullPointerException e)
        {
            return def;
        }
        catch (DataConversionException e)
        {
            return def;
        }
    }

    public void setIntAttribute(String attr, int value)
    {
        doc.setAttribute(attr, String.valueOf(value));
    }

    /**
     * True only for "yes" or "true" in any letter case. A missing attribute or any other value
     * gives false.
     */
    public boolean getBooleanAttribute(String attr)
    {
        String value = doc.getAttributeValue(attr);
        if (value != null)
        {
            if (value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true")) return true;
            else return false;
        }
        else return false;
    }

    public void setBooleanAttribute(String attr, boolean value)
    {
        if (value) doc.setAttribute(attr, "true");
        else doc.setAttribute(attr, "false");
    }

    public void setID(String id)
    {
        doc.setAttribute("OID", id);
    }

    public String getID()
    {
        return doc.getAttributeValue("OID");
    }
}
