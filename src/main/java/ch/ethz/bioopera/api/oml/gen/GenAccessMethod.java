/*
 * Wraps an element tagged METHOD with three string attributes: resource, system and command. Each
 * is written and read on the inherited doc under one OMLTags key. The three-argument constructor
 * passes the tag up first, then sets the attributes in order.
 */
package ch.ethz.bioopera.api.oml.gen;

import ch.ethz.bioopera.api.oml.OMLObject;
import ch.ethz.bioopera.api.oml.OMLTags;

public class GenAccessMethod extends OMLObject {

    public GenAccessMethod() {
        super(OMLTags.METHOD);
    }

    public GenAccessMethod(String Resource, String System, String Command) {
        super(OMLTags.METHOD);
        setResource(Resource);
        setSystem(System);
        setCommand(Command);
    }

    public void setResource(String value) {
        // The key is RESOURCEREF, whose value "RES" is the same as RESITEM. getResource reads back
        // through the same key.
        doc.setAttribute(OMLTags.RESOURCEREF, value);
    }

    public String getResource() {
        return doc.getAttributeValue(OMLTags.RESOURCEREF);
    } 

    public void setSystem(String value) {
        doc.setAttribute(OMLTags.SYSTEM, value);
    }

    public String getSystem() {
        return doc.getAttributeValue(OMLTags.SYSTEM);
    } 

    public void setCommand(String value) {
        doc.setAttribute(OMLTags.COMMAND, value);
    }

    public String getCommand() {
        return doc.getAttributeValue(OMLTags.COMMAND);
    } 

}
