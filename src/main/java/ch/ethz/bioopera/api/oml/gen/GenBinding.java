/*
 * Represents a BIND element that links a source to a destination. Each end has a string reference,
 * a task ID, a parameter ID and an integer type. String values go straight to doc.setAttribute,
 * the two types go through the inherited setIntAttribute, and every getter reads the key its
 * setter writes.
 */
package ch.ethz.bioopera.api.oml.gen;

import ch.ethz.bioopera.api.oml.OMLObject;
import ch.ethz.bioopera.api.oml.OMLTags;

public class GenBinding extends OMLObject {

    public GenBinding() {
        super(OMLTags.BINDING);
    }

    /**
     * The arguments are not grouped by end. The two plain references come first, then all
     * destination fields, then all source fields. Swapping two neighbouring String arguments still
     * compiles and stores values under the wrong keys.
     */
    public GenBinding(String Destination, String Source, String DestTaskID, String
            DestParamID, int DestType, String SourceTaskID, String SourceParamID, int
            SourceType) {
        super(OMLTags.BINDING);
        setDestination(Destination);
        setSource(Source);
        setDestTaskID(DestTaskID);
        setDestParamID(DestParamID);
        setDestType(DestType);
        setSourceTaskID(SourceTaskID);
        setSourceParamID(SourceParamID);
        setSourceType(SourceType);
    }


    /**
     * The destination reference is stored under "DEST". Its task and parameter IDs use DESTTID
     * ("DESTTID") and DESTPID ("DESTPID").
     */
    public void setDestination(String value) {
        doc.setAttribute(OMLTags.DEST, value);
    }

    public String getDestination() {
        return doc.getAttributeValue(OMLTags.DEST);
    }

    public void setSource(String value) {
        doc.setAttribute(OMLTags.SOURCE, value);
    }

    public String getSource() {
        return doc.getAttributeValue(OMLTags.SOURCE);
    }

    public void setDestTaskID(String value) {
        doc.setAttribute(OMLTags.DESTTID, value);
    }

    public String getDestTaskID() {
        return doc.getAttributeValue(OMLTags.DESTTID);
    }

    public void setDestParamID(String value) {
        doc.setAttribute(OMLTags.DESTPID, value);
    }

    public String getDestParamID() {
        return doc.getAttributeValue(OMLTags.DESTPID);
    }
    
    /**
     * The int goes through setIntAttribute under DESTTYPE ("DESTTYP"), so getDestType must use
     * getIntAttribute with that same key.
     */
    public void setDestType(int value) {
        setIntAttribute(OMLTags.DESTTYPE, value);
    }

    public int getDestType() {
        return getIntAttribute(OMLTags.DESTTYPE);
    }

    public void setSourceTaskID(String value) {
        doc.setAttribute(OMLTags.SOURCETID, value);
    }

    public String getSourceTaskID() {
        return doc.getAttributeValue(OMLTags.SOURCETID);
    }

    public void setSourceParamID(String value) {
        doc.setAttribute(OMLTags.SOURCEPID, value);
    }

    public String getSourceParamID() {
        return doc.getAttributeValue(OMLTags.SOURCEPID);
    }


    /**
     * Mirrors setDestType for the source end, using the key SOURCETYPE ("SRCTYP").
     */
    public void setSourceType(int value) {
        setIntAttribute(OMLTags.SOURCETYPE, value);
    }

    public int getSourceType() {
        return getIntAttribute(OMLTags.SOURCETYPE);
    }
}
