package ch.ethz.bioopera.ws.test;

import ch.ethz.bioopera.ws.tools.ArrayParameter;
import ch.ethz.bioopera.ws.tools.ComplexParameter;
import ch.ethz.bioopera.ws.tools.EnumerationParameter;
import ch.ethz.bioopera.ws.tools.Operation;
import ch.ethz.bioopera.ws.tools.Parameter;
import ch.ethz.bioopera.ws.tools.SoapMessage;
import ch.ethz.bioopera.ws.tools.WSDLReader;

import java.util.Arrays;
import java.util.Vector;

import junit.framework.TestCase;

/**
 * The rules the parse rests on: binding style, complex types, arrays and enumerations.
 */
public class WSDLReaderTest extends TestCase {

	static Vector read(String name) throws Exception {
		return new WSDLReader().generateExportInformation(WSDLReaderTest.class.getResource("/ws/" + name).toString(), null, null);
	}

	public void testRpc() throws Exception {
		Vector ops = read("rpc.wsdl");
		assertEquals(2, ops.size());
		Operation addTaxon = (Operation) ops.get(0);
		assertEquals("TaxaPortType", addTaxon.getPortType());
		assertEquals(SoapMessage.RPC, addTaxon.getRequest().getBindingStyle());
		ComplexParameter taxon = (ComplexParameter) addTaxon.getRequest().getParts()[0];
		assertEquals("ctns0:Taxon", taxon.getPrefixedType());
		Parameter[] fields = taxon.getChildParameters();
		assertEquals("name", fields[0].getName());
		assertEquals(Arrays.asList(new String[] { "genus", "species" }), ((EnumerationParameter) fields[1]).getEnumValues());
		ArrayParameter names = (ArrayParameter) ((Operation) ops.get(1)).getResponse().getParts()[0];
		assertEquals("xsd:string", names.getPrefixedElementType());
	}

	public void testDocument() throws Exception {
		Operation getTree = (Operation) read("doc.wsdl").get(0);
		assertEquals(SoapMessage.DOC, getTree.getRequest().getBindingStyle());
		ArrayParameter taxa = (ArrayParameter) getTree.getRequest().getParts()[0];
		assertEquals("xsd:string", taxa.getPrefixedElementType());
		Parameter response = getTree.getResponse().getParts()[0];
		assertEquals("getTreeResponse_type", response.getPrefixedType());
		assertEquals("tree", response.getFirstChild().getName());
	}
}
