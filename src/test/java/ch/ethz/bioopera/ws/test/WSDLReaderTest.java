/*
 * Parses WSDL files bundled under /ws on the test classpath with WSDLReader and checks the
 * operations, parameter types and binding styles it returns, then exercises several XMLUtils
 * helpers. read turns a resource into a URL string and returns the vector of operations.
 * testSecondDocument reuses one reader across two files, so schemas from the first file must not
 * affect how the second is resolved.
 */
package ch.ethz.bioopera.ws.test;

import ch.ethz.bioopera.ws.tools.ArrayParameter;
import ch.ethz.bioopera.ws.tools.ComplexParameter;
import ch.ethz.bioopera.ws.tools.EnumerationParameter;
import ch.ethz.bioopera.ws.tools.Operation;
import ch.ethz.bioopera.ws.tools.Parameter;
import ch.ethz.bioopera.ws.tools.SoapMessage;
import ch.ethz.bioopera.ws.tools.WSDLReader;
import ch.ethz.bioopera.ws.tools.XMLUtils;

import java.util.Arrays;
import java.util.Vector;

import junit.framework.TestCase;

/**
 * The rules the parse rests on: binding style, complex types, arrays and enumerations.
 */
public class WSDLReaderTest extends TestCase {

	static Vector read(String name) throws Exception {
		// Class.getResource returns null for a missing file, and calling toString on that would
		// throw a NullPointerException before the reader runs.
		return new WSDLReader().generateExportInformation(WSDLReaderTest.class.getResource("/ws/" + name).toString(), null, null);
	}

	public void testRpc() throws Exception {
		Vector ops = read("rpc.wsdl");
		assertEquals(2, ops.size());
		// The checks rely on addTaxon being the first of the two operations returned.
		Operation addTaxon = (Operation) ops.get(0);
		assertEquals("TaxaPortType", addTaxon.getPortType());
		assertEquals(SoapMessage.RPC, addTaxon.getRequest().getBindingStyle());
		ComplexParameter taxon = (ComplexParameter) addTaxon.getRequest().getParts()[0];
		// The part's type is reported with its namespace prefix, ctns0:Taxon; its second field is
		// an enumeration whose values keep their schema order, genus then species.
		assertEquals("ctns0:Taxon", taxon.getPrefixedType());
		Parameter[] fields = taxon.getChildParameters();
		assertEquals("name", fields[0].getName());
		assertEquals(Arrays.asList(new String[] { "genus", "species" }), ((EnumerationParameter) fields[1]).getEnumValues());
		ArrayParameter names = (ArrayParameter) ((Operation) ops.get(1)).getResponse().getParts()[0];
		assertEquals("xsd:string", names.getPrefixedElementType());
	}

	public void testDocument() throws Exception {
		Operation getTree = (Operation) read("doc.wsdl").get(0);
		// In document style the single request part is a wrapper complex type whose first child is
		// the array taxa; the response part's type is reported without a prefix, as
		// getTreeResponse_type.
		assertEquals(SoapMessage.DOC, getTree.getRequest().getBindingStyle());
		ComplexParameter request = (ComplexParameter) getTree.getRequest().getParts()[0];
		ArrayParameter taxa = (ArrayParameter) request.getFirstChild();
		assertEquals("taxa", taxa.getName());
		assertEquals("xsd:string", taxa.getPrefixedElementType());
		Parameter response = getTree.getResponse().getParts()[0];
		assertEquals("getTreeResponse_type", response.getPrefixedType());
		assertEquals("tree", response.getFirstChild().getName());
	}

	/** A second document read by the same reader is resolved against its own schemas. */
	public void testSecondDocument() throws Exception {
		WSDLReader reader = new WSDLReader();
		// The first result is discarded; only the second document's response is checked, and its
		// first child must still be tree, as in testDocument.
		reader.generateExportInformation(WSDLReaderTest.class.getResource("/ws/rpc.wsdl").toString(), null, null);
		Operation getTree = (Operation) reader.generateExportInformation(WSDLReaderTest.class.getResource("/ws/doc.wsdl").toString(), null, null).get(0);
		assertEquals("tree", getTree.getResponse().getParts()[0].getFirstChild().getName());
	}

	/**
	 * Attributes, a repeated element beside a sibling, restrictions without facets or of a
	 * non-built-in base, an element named like its type, inline and missing element types; an
	 * operation whose messages cannot be read is left out.
	 */
	public void testTypes() throws Exception {
		Vector ops = read("types.wsdl");
		// Only two operations come back because the one whose messages cannot be read is left out;
		// several parts and fields are reported as xsd:anyType.
		assertEquals(2, ops.size());
		Operation pair = (Operation) ops.get(0);
		assertEquals("xsd:anyType", pair.getRequest().getParts()[0].getPrefixedType());
		Parameter[] list = pair.getResponse().getParts()[0].getChildParameters();
		assertEquals("n", list[0].getName());
		assertEquals("xsd:string", ((ArrayParameter) list[1]).getPrefixedElementType());
		Operation code = (Operation) ops.get(1);
		Parameter[] parts = code.getRequest().getParts();
		assertEquals("ctns0:Code", parts[0].getPrefixedType());
		assertEquals("xsd:anyType", parts[1].getPrefixedType());
		Parameter[] item = code.getResponse().getParts()[0].getChildParameters();
		// The item type yields three child parameters, the second typed s_type without a prefix.
		assertEquals(3, item.length);
		assertEquals("s_type", item[1].getPrefixedType());
		assertEquals("xsd:anyType", item[2].getPrefixedType());
	}

	/** XMLUtils on text and elements the tools hand it. */
	public void testXMLUtils() throws Exception {
		// unescape decodes one level only: &amp;lt; becomes &lt;, and a lone &lt; becomes <.
		assertEquals("&lt;b&gt; & <", XMLUtils.unescape("&amp;lt;b&amp;gt; &amp; &lt;"));
		final String[] replaced = new String[1];
		// replaceAll runs on a daemon thread joined with a 10-second limit, so a call that does
		// not return leaves replaced[0] null and fails the assertion instead of blocking the test
		// run; replacing a with aa in a.b gives aa.b.
		Thread replace = new Thread() {
			public void run() { replaced[0] = XMLUtils.PlainText.replaceAll("a.b", "a", "aa"); }
		};
		replace.setDaemon(true);
		replace.start();
		replace.join(10000);
		assertEquals("aa.b", replaced[0]);
		// With these inputs each element and attribute helper must return its input string
		// unchanged.
		assertEquals("<p></p>", XMLUtils.Element.removeChild("<p></p>", 0));
		assertEquals("<a x=\"1\"/><b/>", XMLUtils.Element.degenerate("<a x=\"1\"/><b/>"));
		assertEquals("<a/>", XMLUtils.Attribute.setInTag("<a/>", "b", "x=\"1\""));
		assertEquals("<a/>", XMLUtils.Attribute.setValInTag("<a/>", "b", "x", "1"));
	}
}
