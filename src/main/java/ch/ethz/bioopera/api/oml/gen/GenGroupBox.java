/*
 * Models an ELEMENTGROUP view element whose only own attribute is a member string stored under
 * GROUPMEMBERS. GenFactory registers the class under the same ELEMENTGROUP tag.
 */
package ch.ethz.bioopera.api.oml.gen;

import ch.ethz.bioopera.api.oml.OMLTags;

public class GenGroupBox extends GenViewObject {

    public GenGroupBox() {
        super(OMLTags.ELEMENTGROUP);
    }

    public GenGroupBox(String Members) {
        super(OMLTags.ELEMENTGROUP);
        setMembers(Members);
    }

    public void setMembers(String value) {
        doc.setAttribute(OMLTags.GROUPMEMBERS, value);
    }

    public String getMembers() {
        return doc.getAttributeValue(OMLTags.GROUPMEMBERS);
    }

}
