package ch.ethz.bioopera.ws.tools;

import ch.ethz.bioopera.common.OpException;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Helper methods to manipulate SOAP return values.
 */
public class DOMUtils {

	/**
	 * XML arrays are returned as containing elements <arrayparametername>.
	 * This method extracts the single values from the xml string and returns them in a String[] array.
	 */
	public static String[] decodeSOAPArray(String xml, String sep) throws OpException {
		// The wrapping root lets a fragment with several top-level elements parse as one document.
		SAXBuilder builder = new SAXBuilder();
		StringReader reader = new StringReader("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
										"<root>" + xml + "</root>");

		Document doc;
		try {
			doc = builder.build(reader);
			// Only direct children named sep count; others are ignored. An empty input gives an
			// empty array.
			List list = doc.getRootElement().getChildren(sep);

			XMLOutputter xmlout = new XMLOutputter();
			String[] v = new String[list.size()];
			int i = 0;
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
			  StringWriter strout = new StringWriter();

				Element element = (Element)iter.next();

				// Content only, so each entry is the item's inner XML or text without its tag.
				xmlout.outputElementContent(element, strout);
				v[i++] = strout.toString();
			}
			return v;
		} catch (JDOMException e) {
			log.error("", e);
			// Parse and output failures are logged and rethrown with only the message kept.
			throw new OpException(e.getMessage());
		} catch (IOException e) {
			log.error("", e);
			throw new OpException(e.getMessage());
		}
	}

	private static Logger log = Logger.getLogger(DOMUtils.class);
}
