/*
 * Base for named elements that carry parameters plus author and description text. The protected
 * constructor means the element tag always comes from a subclass.
 */
package ch.ethz.bioopera.api.oml.gen;

import ch.ethz.bioopera.api.oml.OMLTags;

public class GenBlackBox extends GenNamedObject {

    protected GenBlackBox(String tag) {
        super(tag);
    }

    /**
     * Output parameters go to addChild under OUTBOX, and inputs under INBOX.
     */
    public void addOutputParam(GenParameter object) {
        addChild(OMLTags.OUTBOX, object);
    }

    public void addInputParam(GenParameter object) {
        addChild(OMLTags.INBOX, object);
    }

    public void setAuthor(String value) {
        doc.setAttribute(OMLTags.AUTHOR, value);
    }

    public String getAuthor() {
        return doc.getAttributeValue(OMLTags.AUTHOR);
    } 

    public void setDescription(String value) {
        doc.setAttribute(OMLTags.DESC, value);
    }

    public String getDescription() {
        return doc.getAttributeValue(OMLTags.DESC);
    } 

}
