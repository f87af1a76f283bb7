/*
 * Shared constants for the SOAP and OML export: resource group, input and output indices, the SOAP
 * encoding namespace, and naming rules for arrays and lists.
 */
package ch.ethz.bioopera.ws.tools;

import org.jdom.Namespace;

/**
 * Holds static fields for Program names.
 */
public class WS {
	public static final String DEF_RES_GROUP   = "soap";
	public static final int INPUT  = 0;
	public static final int OUTPUT = 1;

	public static final Namespace NS_SOAP_ENC = Namespace.getNamespace("soapEnc","http://schemas.xmlsoap.org/soap/encoding/");
	/**
	 * Builds an xmlns attribute from NS_SOAP_ENC's prefix and URI, of the form
	 * xmlns:soapEnc="<URI>".
	 */
	public static final String SOAP_ENC_DECL  = "xmlns:" + NS_SOAP_ENC.getPrefix() + "=\"" + NS_SOAP_ENC.getURI() + "\"";
	public static final String SOAP_ENV_PREFIX = "soapEnv";
	
	public static final String SIMPLETYPE_PREFIX = "xsd";
	
	public static final String JOP_SEP = " ";
	
	public static final String ARRAY_ITEM_NAME_SUFFIX = "_item";
	public static final String ARRAY_ITEM_NAME = "item";
	public static final String LIST_SEPARATOR_NAME = "separator";
	public static final String LIST_PREFIX = "ListOf";
	public static final String ANY_TYPE = "xsd:anyType";
}
