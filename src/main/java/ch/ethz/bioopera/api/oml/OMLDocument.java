/*
 * Root XML document whose top element is OCR. toString serializes it as UTF-8 without a
 * declaration, writes empty elements as open and close pairs, and keeps text unnormalized.
 */
package ch.ethz.bioopera.api.oml;

import java.io.IOException;
import java.io.StringWriter;

import org.jdom.Document;
import org.jdom.output.XMLOutputter;

public class OMLDocument extends OMLObject
{
    private Document document;

    public OMLDocument()
    {
        super("OCR");
        // Wraps the element made by the OMLObject constructor, so later edits to doc appear in the
        // output.
        document = new Document(doc);
    }

    public String toString()
    {
        XMLOutputter xmlout = new XMLOutputter();
        xmlout.setEncoding("UTF-8");
        xmlout.setOmitDeclaration(true);
        xmlout.setExpandEmptyElements(true);
        xmlout.setTextNormalize(false);
        StringWriter strout = new StringWriter();
        try
        {
            xmlout.output(document, strout);
        }
        catch (IOException e)
        {
            // On IOException it logs the error and returns whatever was written so far.
            log.error("toString", e);
        }
        return strout.toString();
    }

}
