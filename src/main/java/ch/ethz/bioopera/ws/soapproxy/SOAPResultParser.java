/*
 * Turns the body elements of a SOAP response into a map from result element names to their
 * serialised XML content. parse indexes each body element that has an ID under "#" plus that ID.
 * With no IDs, the children of the first body element are serialised directly. Otherwise the first
 * body element is walked, and every resolvable href is filled with a copy of the referenced
 * element's content in a flat JDOM document before its top-level children are serialised. IDIndex,
 * db, FlatDocument and fixElements are instance state shared by the walk, so parse must set them
 * up before any of the private methods run.
 */
package ch.ethz.bioopera.ws.soapproxy;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.axis.message.MessageElement;
import org.apache.axis.message.SOAPBodyElement;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.DOMBuilder;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class SOAPResultParser {
	private static final Logger log = Logger.getLogger(SOAPResultParser.class);
	
	private Vector SOAPBodyElements;
	/**
	 * Keys carry a leading # so they match href values such as "#id0" directly.
	 */
	Map IDIndex = new HashMap();
	/**
	 * Collects elements whose href stayed unresolved; they are detached only after fix finishes,
	 * so the child lists fix is iterating are not changed under it.
	 */
	List fixElements = new Vector();
	/**
	 * Caller-supplied map filled in place; a result name that occurs twice keeps the later value.
	 */
	Map output;
	private Document FlatDocument;
	private DOMBuilder db;
	
	public SOAPResultParser(Vector SOAPBodyElements, Map output) {
		this.SOAPBodyElements = SOAPBodyElements;
		this.output = output;
	}
	
	public void parse() throws Exception {
		// Cleared so IDs from an earlier parse cannot resolve hrefs of this one.
		IDIndex.clear();
		// find references and build index
		Enumeration e = SOAPBodyElements.elements();
		while (e.hasMoreElements()) {
			SOAPBodyElement sb = (SOAPBodyElement)e.nextElement();
			String id = sb.getID();
			if (id != null) {
				IDIndex.put("#"+id, sb);
			}
		}
		// Created here because both parse paths and AppendtoDOM convert Axis DOM elements through
		// it.
		db = new DOMBuilder();
		if (IDIndex.size() > 0) {
			parseBodyElementsHrefs();
		} else {
			parseBodyElementsBasic();
		}
	}

	
	private void parseBodyElementsHrefs() throws Exception {
		SAXBuilder builder = new SAXBuilder();
		// The wrapper root declares the soapenv and xsi prefixes; its direct children become the
		// result entries.
		StringReader reader = new StringReader("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
										"<XML xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/"+
										"envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchem"+
										"a-instance\"></XML>");
		FlatDocument = builder.build(reader);
										
		// OK, build the flat tree!								
		traverseBodyElement((SOAPBodyElement)SOAPBodyElements.firstElement(), 
							FlatDocument.getRootElement());
							
		// drop all elements whose href is still left unresolved
		fixElements.clear();
		fix(FlatDocument.getRootElement());
		Iterator iter = fixElements.iterator();
		while (iter.hasNext()) {
			Element element = (Element)iter.next();
			element.detach();
		}
		
		XMLOutputter xmlout = new XMLOutputter();
		xmlout.setTrimAllWhite(true);
		// Only the root's direct children become entries, so a root child <out><a>1</a></out> is
		// stored as "out" -> "<a>1</a>".
		List list = FlatDocument.getRootElement().getChildren();
		Iterator elementIter = list.iterator();
		while (elementIter.hasNext()) {
			Element element = (Element)elementIter.next();			
			StringWriter strout = new StringWriter();
			
			// the node is not a java node, but a string
			xmlout.outputElementContent(element, strout);
			String value = strout.toString();
			output.put(element.getName(), value);
		}	
		log.debug(output);							
	}
	
	private void parseBodyElementsBasic() throws Exception {
		XMLOutputter xmlout = new XMLOutputter();
		xmlout.setTrimAllWhite(true);
		// Treats the first body element as the response wrapper; an empty vector makes
		// firstElement throw NoSuchElementException.
		List list = ((SOAPBodyElement)SOAPBodyElements.firstElement()).getChildren();
		if (list == null) return; // No results at all

		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			// Each child is converted to JDOM so XMLOutputter can write its content without the
			// enclosing tag, e.g. <out>42</out> becomes "out" -> "42".
			Element element = db.build(((MessageElement)iter.next()).getAsDOM());
			StringWriter strout = new StringWriter();
			
			// the node is not a java node, but a string
			xmlout.outputElementContent(element, strout);
			String value = strout.toString();
			output.put(element.getName(), value);
		}	
		log.debug(output);		
	}
	
	/**
	 * Depth-first; an element carrying href is recorded and its subtree is not searched further,
	 * since it will be dropped whole.
	 */
	private void fix(Element dom) {
		List list = dom.getChildren();
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			Element element = (Element)iter.next();
			if (element.getAttribute("href") != null) {
				fixElements.add(element);
			} else {
				fix(element);
			}
		}
	}
	
	private Element AppendtoDOM(MessageElement element, Element dom) throws Exception {
		// Copies the element's whole subtree; detach leaves the copy without a parent, which
		// JDOM's addContent requires.
		Element result = db.build(element.getAsDOM());
		result.detach();
		dom.addContent(result);
		return result;
	}
	
	private boolean lookupHref(MessageElement element, Element dom) throws Exception {
		// Returns true only when href is set and names an indexed body element, in which case the
		// target's content has already been copied into dom.
		String href = element.getHref();
		if (href != null) {
			SOAPBodyElement target = (SOAPBodyElement)IDIndex.get(href);
			if (target != null) {
				traverseHrefElement(target, dom, true);
				return true;
			}
		} 
		return false;
	}
	
	private String ElementToString(Element e) throws IOException {
		XMLOutputter xmlout = new XMLOutputter();
		xmlout.setTrimAllWhite(true);
		StringWriter strout = new StringWriter();
		// Writes the content of FlatDocument's root, so it relies on parseBodyElementsHrefs having
		// built FlatDocument first.
		xmlout.outputElementContent(FlatDocument.getRootElement(), strout);
		return strout.toString();
	}
	
	/**
	 * Only the top call with append true copies the target's direct children (elements and text)
	 * into the tree. Deeper levels pass false, so their own elements are never copied again, and
	 * only their hrefs are followed.
	 */
	private void traverseHrefElement(MessageElement sb, Element dom, boolean append) throws Exception {
		// The href attribute is removed from the copy only once resolved, so fix later drops just
		// the elements whose targets were not indexed.
		if (lookupHref(sb, dom)) {
			dom.removeAttribute("href");
		}

		Iterator iter = sb.getChildElements();
		while (iter.hasNext()) {
			Object child = iter.next();
			// text of the target itself (a simple-typed multiRef) goes into the referring element;
			// deeper text children were copied with their element
			if (!(child instanceof MessageElement)) {
				if (append) dom.addContent(((javax.xml.soap.Node) child).getValue());
				continue;
			}
			MessageElement element = (MessageElement) child;
			// With append false, dom stays the copied ancestor, so targets of hrefs found deeper
			// are attached to that ancestor.
			if (append) {
				traverseHrefElement(element, AppendtoDOM(element, dom), false);
			} else {
				traverseHrefElement(element, dom, false);
			}
		}
		
	}
	
	private void traverseBodyElement(MessageElement sb, Element dom) throws Exception {
		// Resolves this element's own href into its copy before its children are walked.
		if (lookupHref(sb, dom)) {
			dom.removeAttribute("href");
		}
		Iterator iter = sb.getChildElements();
		while (iter.hasNext()) {
			Object child = iter.next();
			if (!(child instanceof MessageElement)) continue;
			MessageElement element = (MessageElement) child;
			// Each child's subtree is copied under dom and the walk continues inside the copy, so
			// hrefs at any depth are looked up.
			traverseBodyElement(element, AppendtoDOM(element, dom));
		}
	}
	
}
