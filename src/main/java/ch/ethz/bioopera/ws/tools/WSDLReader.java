/*
 * Downloads a WSDL document and walks it from each service through its ports, SOAP bindings and
 * bound operations to the matching portType operations and their input and output messages. Each
 * operation it reaches is recorded as an Operation in the WSOperations store, and each message
 * part becomes a parameter tree built from the embedded XML Schema types.
 * generateExportInformation runs a parse and then answers from that store. Each step of the walk
 * reads fields set by earlier steps, such as serviceName, portName, currPortType, bindingStyle and
 * the operation's soap:body namespace, so the steps must run in order. Schema definitions are read
 * lazily from wsdl:types and cached per document, and each message collects its own namespace
 * declarations for the complex types it refers to.
 */
package ch.ethz.bioopera.ws.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

/**
 * Instances hold the state of one parse at a time in fields, so a single reader must not parse two
 * documents at once; a new parse resets doc, schemas and the definition cache but keeps the store
 * and the targetNamespace prefix map.
 */
public class WSDLReader {
	private static final Logger log = Logger.getLogger(WSDLReader.class);
	
	public static Logger getLogger() { return log; }
	
 	/**
 	 * Lookup kinds for lookUpSchemaDefinition; SCHEMA_TYPE covers both simpleType and complexType,
 	 * which are searched under the element names below.
 	 */
 	static final String SCHEMA_ELEMENT = "element";
	static final String SCHEMA_TYPE = "type";
 	static final String SCHEMA_SIMPLE_TYPE = "simpleType";
 	static final String SCHEMA_COMPLEX_TYPE = "complexType";

 	/**
 	 * Set by parsePort while it scans bindings, to tell whether a binding with the wanted name has
 	 * already been parsed for the current port.
 	 */
 	private boolean decl_found = false;
	Document doc;	 // service description wsdl document
	Element root;	 // service description wsdl document root element
	Namespace wsdlNs;// default Namespace of all processed service descriptions
	Namespace soapNs = Namespace.getNamespace("http://schemas.xmlsoap.org/wsdl/soap/");
	List services;   // service declarations in this WSDL
	List bindings;   // binding declarations in this WSDL
	List ports;		 // port declarations (within a service)
	List portTypes;  // portType declarations in this WSDL
	List operations; // operation declarations (within a portType)
	List messages;   // message declarations in this WSDL
	List parts;		 // part declarations (within a message)
	List schemaImports; // schema imports of this WSDL document
	/**
	 * Null means wsdl:types has not been read yet for this document; readSchemas fills it on the
	 * first schema lookup.
	 */
	List schemas = null;// schema definitions for parameter info
	/**
	 * Cache from kind plus prefixed name to schema element, for example "typetns:Address"; cleared
	 * at the start of every parse.
	 */
	HashMap mpSchemaDefinitions = new HashMap();
    /**
     * Maps a schema targetNamespace URI to a Namespace with a generated prefix scNs0, scNs1 and so
     * on, one per distinct URI.
     */
    HashMap mpSchemaTgNsStr2NsDecl = new HashMap();
	Element service; // current service in service declaration
	String WSDL;	 // address of WSDL document to parse
    String serviceName;
	String portName; // name of current port
	String operationName; // name of current operation
    String currPortType;  // name of current portType
	String operationNamespace; // namespace of current operation
	String operationEncodingStyle; // encoding style of current operation
	String bindingStyle; // binding style of this service ('document' or 'rpc')
	String targetNamespace;
	/**
	 * Rebuilt for every message in parseMessage, so the ctns numbering starts again at 0 for each
	 * message.
	 */
	HashMap mapCTNS2NSDecl; // namespace -> "xmlns:ctnsN" declaration
	String rootTargetNameSpace;
	
	/**
	 * Gives each new namespace the next number from the map size: the first one stored is
	 * "xmlns:ctns0=\"urn:a\"", the second ctns1; a namespace already present keeps its number.
	 * Requires parseMessage to have created the map.
	 */
	private String mapCTNSPrefix(Namespace ns) {
		if (!mapCTNS2NSDecl.containsKey(ns)) {
			mapCTNS2NSDecl.put(ns, new StringBuffer("xmlns:ctns").append(mapCTNS2NSDecl.size()).append("=\"").append(ns.getURI()).append("\"").toString());
		}
		return getOperationPrefix(ns);
	}
	
	/**
	 * Cuts the prefix out of a stored declaration between the first ':' and the first '=';
	 * "xmlns:ctns0=\"urn:a\"" gives "ctns0". Colons inside the URI come after '=' and do not
	 * matter.
	 */
	private String getOperationPrefix(Namespace ns) {
		String nsDecl = (String)mapCTNS2NSDecl.get(ns);
		int prefixStart = nsDecl.indexOf(":") + 1;
		int prefixEnd = nsDecl.indexOf("=");
		return nsDecl.substring(prefixStart, prefixEnd);
	}
	
	/**
	 * Store of operation descriptions keyed by WSDL address, service, port, operation and
	 * portType; it is kept across parses.
	 */
	WSOperations coperations = new WSOperations();

	
	public WSDLReader() {}
	
	/**
	 * Parses first so the store holds this WSDL's operations, then answers: a null or empty
	 * operation returns copies of all descriptions for the WSDL, and a named operation returns the
	 * lookup by port and operation directly. The port is used only in that last case.
	 */
	public Vector generateExportInformation(String WSDLLocation, String port, String operation)
		throws JDOMException, IOException {
    	WSDL = WSDLLocation;
		Vector exportInformation = new Vector();
		String WSDLDocument = XMLUtils.download(WSDLLocation);
		parseWSDLDocument(WSDLDocument);
		if (operation == null) {
			/** no port and no operation specified -> return descriptions of all avail. operations */ 
			Vector temp = coperations.findDescriptionsByWSDL(WSDLLocation);		
			// A null result from the store falls through to the empty Vector returned at the end.
			if (temp != null) {
				Enumeration e = temp.elements();
				while (e.hasMoreElements()) {
	    			exportInformation.addElement(e.nextElement());
				}
				return exportInformation;
			}			
		} else {
			if (operation.equals("")) {
				/** just port specified -> return desriptions of all avail. operations */ 
				Vector temp = coperations.findDescriptionsByWSDL(WSDLLocation);		
				if (temp != null) {
					Enumeration e = temp.elements();
					while (e.hasMoreElements()) {
						exportInformation.addElement(e.nextElement());
					}
					return exportInformation;
				}
			} else {
				/** port and operation specified -> return desription of specific operation */
				exportInformation = coperations.findDescriptionByName(WSDLLocation, port, operation);
				return exportInformation;
			}			
		}
		return exportInformation;
	}
    
    /**
     * Builds the JDOM tree from the downloaded text and hands each wsdl:service to parseService;
     * an error in one service is logged and the next service is still parsed.
     */
    private void parseWSDLDocument(String WSDLDocument) throws JDOMException, IOException {
    getLogger().debug("WSDLReaderTool::parseWSDLDocument wsdl doc string length = " + WSDLDocument.length());
    // Clears per-document state so schemas and cached definitions from an earlier WSDL are not
    // reused for this one.
    doc = null;
    schemas = null;
    mpSchemaDefinitions.clear();
    BufferedReader reader = new BufferedReader(new StringReader(WSDLDocument));
    SAXBuilder builder = new SAXBuilder();
    // the WSDL comes from a remote location: do not resolve external entities
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

    doc = builder.build(reader);
    if (doc != null) {
		getLogger().debug("WSDLReaderTool::parseWSDLDocument xml doc = "+doc.toString());
		root= doc.getRootElement();
		// The root element's namespace is used as the WSDL namespace for every child lookup below,
		// so WSDL elements in any other namespace are not seen.
		wsdlNs = root.getNamespace();

		// A definitions element without targetNamespace gets an empty string here.
		if (root.getAttribute("targetNamespace") != null) {
			rootTargetNameSpace = root.getAttributeValue("targetNamespace");
			getLogger().debug("DEFINITION NAMESPACE" + rootTargetNameSpace);
		} else {
			rootTargetNameSpace = "";
		}
    
		services = root.getChildren("service", wsdlNs);
		if (services.isEmpty()) {
		    getLogger().warn("WSDLReader.parseWSDLDocument(String WSDLDocument) - service definition(s) missing"); 
		}

		Element curService;
		Iterator servicesIter = services.iterator();
		while (servicesIter.hasNext()) {
			curService = (Element) servicesIter.next();			
			try {
			    parseService(curService);
			} catch (ParseServiceException pse) {
			    // Only the first stack frame is logged, which points at the throw site.
			    getLogger().warn("Service definition contained recognized error:" + pse.getMessage() + " in "+pse.getStackTrace()[0].toString());	
			} catch (Exception e) {
				getLogger().warn("Unexpected/unhandled exception while parsing service in " +e.getStackTrace()[0].toString()); 
			} 
		} 
    } else {
			getLogger().warn("null WSDL Document");		    
    }
	}
    
    /**
     * Sets serviceName for the store keys used later and parses each port in turn; a
     * ParseServiceException from any port stops the remaining ports of this service.
     */
    private void parseService(Element elService) throws ParseServiceException {
    serviceName = elService.getAttributeValue("name");
    if (serviceName == null) {
    	throw new ParseServiceException("Service declaration has no 'name'");
    }
	getLogger().debug("WSDLReaderTool::parseService "+elService.getName()+" name = "+elService.getAttributeValue("name"));    		

    ports = elService.getChildren("port", wsdlNs);
    if (ports.isEmpty()) {
    	throw new ParseServiceException("Service declaration '"+serviceName+"' has no ports defined");	
    }
    
    Element curPort;
    Iterator portsIter = ports.iterator();
    while (portsIter.hasNext()) {
    	curPort = (Element) portsIter.next();
    	parsePort(curPort);
    }
	}

	/**
	 * Sets portName and looks up the port's binding by the local part of its binding QName, so
	 * "tns:QuoteBinding" matches a binding named "QuoteBinding" whatever its prefix.
	 */
	private void parsePort(Element elPort) throws ParseServiceException {
	portName = elPort.getAttributeValue("name");
	if (portName == null) {
		throw new ParseServiceException("Port declaration has no 'name' attribute");
	}
	
    String bindingName = elPort.getAttributeValue("binding");
    if (bindingName == null) {
    	throw new ParseServiceException("Port declaration has no 'binding' attribute");	
    }
	String bindingPrefix = XMLUtils.getPrefix(bindingName);
	String bindingLocal = XMLUtils.getLocalPart(bindingName);
	getLogger().debug("WSDLReaderTool::ParsePort name = "+portName+" binding = "+bindingName);

	// The iterator below keeps this list even though parseBinding reassigns the bindings field to
	// the children of one binding.
	bindings = root.getChildren("binding", wsdlNs);
 	if (bindings.isEmpty()) {
	    throw new ParseServiceException("No 'binding' defined with Namespace: "+wsdlNs+" in this WSDL");	
	}
	
 	Element curBinding;
 	Iterator bindingsIter = bindings.iterator();
 	// Reset for every port, so a binding used by an earlier port counts as not yet found.
 	decl_found = false;
 	while (bindingsIter.hasNext()) {
		curBinding = (Element) bindingsIter.next();
		
		// Only the first binding with a matching name is parsed; later duplicates are logged and
		// skipped.
		if (bindingLocal.equals(curBinding.getAttributeValue("name"))) {
			if (decl_found) {
				getLogger().warn("WSDLReader.parsePort(Element elPort) - double 'binding'-declaration with name '"+bindingLocal+"' found. First version is taken");  			
				continue;
			}
			getLogger().debug("WSDLReaderTool::ParsePort found binding "+bindingLocal+" for Port "+portName+"!");
			parseBinding(curBinding);
			decl_found = true;
		}
 	}

 	if (!decl_found) { 
 	    throw new ParseServiceException("No (correct) 'binding'-declaration with name '"+bindingLocal+"' found");
 	}
}

/**
 * Checks that the binding has a type and a SOAP binding child with a style, stores that style in
 * bindingStyle for parseMessage, and parses each wsdl:operation in it.
 */
private void parseBinding(Element elBinding) throws ParseServiceException {
    String bindingName = elBinding.getAttributeValue("name");
    String bindingType = elBinding.getAttributeValue("type");
    if (bindingType == null) {
    	throw new ParseServiceException("Binding declaration '"+bindingName+"' has no type attribute");	    	
    }

	String typePrefix = XMLUtils.getPrefix(bindingType);
	String typeLocal = XMLUtils.getLocalPart(bindingType);
	Element bindingTypeTag = null;
    // Searches every child, whatever its namespace, for one named "binding" ignoring case; if
    // several match, the last one wins.
    bindings = elBinding.getChildren();
    Iterator bindingChildrenIter = bindings.iterator();
    while (bindingChildrenIter.hasNext()) {
		Element curBindingChild = (Element) bindingChildrenIter.next();
    
	    if (curBindingChild.getName().equalsIgnoreCase("binding")) {
	    	bindingTypeTag = curBindingChild;
	    }	
	}

	if (bindingTypeTag == null) {
    	throw new ParseServiceException("Binding declaration '"+bindingName+"' has no bindingtype-tag");    	
    } else {
    	// The SOAP binding namespace is compared ignoring case, so only SOAP 1.1 binding tags
    	// pass.
    	if (!bindingTypeTag.getNamespace().getURI().equalsIgnoreCase("http://schemas.xmlsoap.org/wsdl/soap/")) {
    		throw new ParseServiceException("Binding declaration '"+bindingName+"' is not soap-binding");
    	}
    }
    
    if (bindingTypeTag.getAttribute("style") != null) { 
    	bindingStyle = bindingTypeTag.getAttributeValue("style");
    } else {
    	throw new ParseServiceException("Soap-bindingtype-tag in binding declaration '"+bindingName+"' has no style attribute");	
    }
    
    getLogger().debug("BINDING STYLE = " + bindingStyle);

	getLogger().debug("WSDLReaderTool::ParseBinding name="+bindingName+" typeName="+bindingType+
    " typePrefix="+typePrefix+" localPart="+typeLocal+"!"); 

	operations = elBinding.getChildren("operation", wsdlNs); 
	if (bindings.isEmpty()) {
    		throw new ParseServiceException("No operations defined with Namespace: "+wsdlNs+" in binding '"+bindingName+"'");	
    }

    Element curOperation;
    Iterator operationsIter = operations.iterator();
    while (operationsIter.hasNext()) {
		curOperation = (Element) operationsIter.next();
		// Reset before each operation so a missing soap:body does not carry over the values of the
		// previous operation.
		operationNamespace = null;
		operationEncodingStyle = null;
		try {
	    	parseOperationBinding(bindingType,curOperation);
		} catch (ParseOperationException poe) {
		    getLogger().warn("Operation definition contained recognized error:" + poe.getMessage() + " in "+poe.getStackTrace()[0].toString());
		} catch (ParseServiceException pse) {
			throw pse;
		} catch (Exception e) {
		    getLogger().warn("Unexpected/unhandled exception while parsing operation in " +e.getStackTrace()[0].toString()); 
		}
	}
}
    
	/**
	 * Records the operation name and its soap:body namespace and encodingStyle, then finds every
	 * portType named like the local part of the binding's type and looks the operation up there.
	 */
	private void parseOperationBinding(String typeName, Element elOperationBinding) throws ParseOperationException, ParseServiceException {
	operationName = elOperationBinding.getAttributeValue("name");
	String typePrefix = XMLUtils.getPrefix(typeName);
	String typeLocal= XMLUtils.getLocalPart(typeName);
	
	getLogger().debug("WSDLReaderTool::parseOperation name="+operationName+" typeName="+typeName+
    " typePrefix="+typePrefix+" localPart="+typeLocal+"!"); 
    
    Element input = elOperationBinding.getChild("input", wsdlNs);
    if (input != null) {
    	// Only the input's soap:body is read; a missing body is logged and the operation goes on
    	// with null namespace and encoding style.
    	Element body = input.getChild("body",soapNs);
    	if (body != null) {
    		operationNamespace = body.getAttributeValue("namespace");
    		operationEncodingStyle = body.getAttributeValue("encodingStyle");
    	} else {
    		getLogger().error("Binding soap:body missing");
    	}
    }    

	portTypes = root.getChildren("portType", wsdlNs);
	if (portTypes.isEmpty()) {
	    throw new ParseServiceException("No portTypes defined! (with Namespace: "+wsdlNs+")");
	}

	Element curPortType;
	Iterator portTypesIter = portTypes.iterator();
	while (portTypesIter.hasNext()) {
		curPortType = (Element) portTypesIter.next();
					
		// A portType without a name attribute throws NullPointerException here; parseBinding logs
		// it and moves to the next operation.
		if (curPortType.getAttributeValue("name").equals(typeLocal)) {
		    findOperation(operationName, curPortType);
		}
	}
}
	
	/**
	 * Store lookup keyed by the current WSDL, serviceName, portName and currPortType, so it is
	 * only meaningful during a walk after those fields are set.
	 */
	public Operation findDescription(String opName) {
		return coperations.findDescription(WSDL, serviceName, portName, opName, currPortType);		
	}
	
    /**
     * Creates a store entry with the same key fields as findDescription.
     */
    public Operation addDescription(String opName) {
    	return coperations.addDescription(WSDL, serviceName, portName, opName, currPortType);
    }

	/**
	 * currPortType is set to the portType's name attribute.
	 */
	public void findOperation(String operationName, Element node) {
	String name;
	// Must be set before generateOperationInfo runs, because the store keys use it.
	currPortType = node.getAttributeValue("name");
		
	getLogger().debug("WSDLReaderTool::findOperation on "+node.getName()+" "+node.getAttributeValue("name"));
		
	// Reassigning the operations field does not disturb parseBinding's loop, which iterates over
	// the list it fetched earlier.
	operations = node.getChildren("operation", wsdlNs);
	Iterator listiter = operations.iterator();
	while (listiter.hasNext()) {
	    Element current = (Element) listiter.next();
	    name = current.getAttributeValue("name");
	    	    
	    // Every portType operation with this name is passed on, but generateOperationInfo creates
	    // a description only for the first, because later ones find it in the store.
	    if (name.equals(operationName)) {
			generateOperationInfo(current);
		}
	}
}

/**
 * Adds the operation only if no description exists yet for this WSDL, service, port, operation and
 * portType. Running the parse again does not duplicate entries. Any failure while building the
 * messages is logged, and the partly filled description is taken out of the store again.
 */
private void generateOperationInfo(Element elOperation)
 {
  // Keyed by the fields set earlier in the walk: WSDL, serviceName, portName, operationName and
  // currPortType.
  Operation op = findDescription(operationName);
  try {
  	if (op == null) {
  		op = addDescription(operationName);
  		op.setNamespace(operationNamespace);
  		op.setEncodingStyle(operationEncodingStyle);
		
		// Request first, then response; an operation element without an output child makes the
		// second call throw, so the catch below removes the description.
		parseMessageType(elOperation, op, SoapMessage.REQUEST);		
		parseMessageType(elOperation, op, SoapMessage.RESPONSE);
    }
	} catch (Exception e) {
		getLogger().error("general exception", e);
		coperations.deleteDescription(op);
	}
}
	
	/**
	 * Maps the message kind to the WSDL child name (input, output or fault), finds the
	 * wsdl:message that child refers to and parses it.
	 */
	private void parseMessageType(Element elOperation, Operation op, int messageType) {
		String msgTypeName = (messageType == SoapMessage.REQUEST ? "input" :
			messageType == SoapMessage.RESPONSE ? "output" :
				messageType == SoapMessage.FAULT ? "fault" : "");
		Element opChild = elOperation.getChild(msgTypeName, wsdlNs);
		String messageName = opChild.getAttributeValue("name");
		if (messageName == null) {
		    // With no name attribute the name is derived: operation getQuote gives getQuoteRequest
		    // for input and getQuoteResponse for output.
		    messageName = op.getName();
		    messageName += (messageType == SoapMessage.REQUEST ? "Request" : messageType == SoapMessage.RESPONSE ? "Response" : "");
		}
		String messageTypeName = opChild.getAttributeValue("message");
		// The message QName is matched by local part only, so "tns:QuoteIn" finds a message named
		// "QuoteIn".
		String messageTypeNameLocal = XMLUtils.getLocalPart(messageTypeName);
		
		SoapMessage msg = null;
		
		messages = root.getChildren("message", wsdlNs);
		Iterator it = messages.iterator();
		while (it.hasNext()) {
			Element elMsg = (Element)it.next();
			// The first message with that name is used; if none matches, msg stays null and a null
			// message is set on the operation.
			if (elMsg.getAttributeValue("name").equals(messageTypeNameLocal)) {
				msg = parseMessage(elMsg, messageType, op);
				break;
			}
		}
		    
	    // Only request and response are stored on the operation; a message of any other kind is
	    // built but not attached.
	    if (messageType == SoapMessage.REQUEST) {
	    	op.setRequest(msg);
	    } else if (messageType == SoapMessage.RESPONSE) {
			op.setResponse(msg);
	    }
	}

   /**
    * Turns each wsdl:part into a parameter; a type attribute is checked before an element
    * attribute, and a part with neither becomes a string.
    */
   private SoapMessage parseMessage(Element elMessage, int messageType, Operation ownerOp) {
   	// Any style other than "document", such as "rpc", gives an RPC message.
   	int soapMsgStyle = (bindingStyle.equals("document") ? SoapMessage.DOC : SoapMessage.RPC);
   	SoapMessage msg = new SoapMessage(elMessage.getAttributeValue("name"), soapMsgStyle, messageType, ownerOp);
	// A fresh map per message, so the ctns declarations collected at the end belong to this
	// message's parts only.
	mapCTNS2NSDecl = new HashMap();
	parts = elMessage.getChildren("part", wsdlNs);
    Iterator it = parts.iterator();
    while (it.hasNext()) {
	    Element part = (Element)it.next();
	    
	    String name = part.getAttributeValue("name");
	    String type = part.getAttributeValue("type");
	    String typePrefix = XMLUtils.getPrefix(type);
	    String typeLocal = XMLUtils.getLocalPart(type);
	    String element = part.getAttributeValue("element");
	    
	    if (type != null) {
	    	if (type.equals("")) {
	    		msg.addPart(new SimpleParameter(name, "string" ));
	    	} else {
	    		if (XMLUtils.isXMLSchemaBuiltInSimpleType(type)) {
	    			msg.addPart(new SimpleParameter(name, type ));
	    		} else {
	    			// The prefix is resolved in the scope of the part element, so "SOAP-ENC:Array"
	    			// is recognised whatever prefix the document binds to the SOAP encoding
	    			// namespace.
	    			if (typeLocal.equals("Array") && part.getNamespace(typePrefix).equals(WS.NS_SOAP_ENC)) {
	    				// type = "SOAP-ENC:Array" (SOAP 1.1)
		    			msg.addPart(new ArrayParameter(name, "ArrayOfAnyType", new SimpleParameter(name+"_item", "xsd:anyType"), null, msg.getOwnerOperation()));
	    			} else {
	    				readPartFromTypeDefinition(name, type, msg);
	    			}
	    		}
	    	}
	    } else {
	    	if (element != null) { //part/@element is set
	    		if (XMLUtils.isXMLSchemaBuiltInSimpleType(element)) {
	    			String elementLocal = XMLUtils.getLocalPart(element);
	    			// A built-in element reference keeps only its local part, so "xsd:string"
	    			// becomes "string".
	    			msg.addPart(new SimpleParameter(name, elementLocal));
	    		} else {
	    			readPartFromElementDefinition(name, element, msg);
	    		}
	    	} else {
	    		msg.addPart(new SimpleParameter(name, "string" ));
	    	}
	    } // type
	} // while
    
    // Each namespace met while reading this message's parts contributes one declaration here.
    msg.setCtnsDeclarations(mapCTNS2NSDecl.values());
		
    return msg;
}         

	/**
	 * Uses a temporary complex parameter as a holder: readElement adds the element's parameter
	 * under it, and that first child is taken out and renamed to the part name. An element not
	 * found in the schemas gives an anyType child instead.
	 */
	private void readPartFromElementDefinition(String partName, String elementName, SoapMessage msg) {
		ComplexParameter cpTemp = new ComplexParameter(partName, null, null, null, msg.getOwnerOperation());
	    Element elElement = lookUpSchemaDefinition(SCHEMA_ELEMENT, elementName);
	
	    if (elElement != null) {
	    	readElement(elElement, cpTemp); 
	    } else {
	    	cpTemp.addChild(new SimpleParameter(partName, "xsd:anyType"));	    
	    }
	
	    Parameter p = cpTemp.getFirstChild();
	    p.setName(partName);
	    msg.addPart(p);
	}    
    
	/**
	 * Adds a parameter typed by the mapped ctns prefix and the type's local name, then lets
	 * readType fill in its simple or complex structure from the schema definition.
	 */
	private void readPartFromTypeDefinition(String partName, String typeName, SoapMessage msg) {
	    Element elType = lookUpSchemaDefinition(SCHEMA_TYPE, typeName);
	    
        String typePrefix = XMLUtils.getPrefix(typeName);
        // The prefix is resolved in the scope of the found type element, and the namespace it
        // gives is mapped to a ctns prefix for this message.
        Namespace ns = elType.getNamespace(typePrefix);
        String mappedPrefix = mapCTNSPrefix(ns);
        String cTNameLocal = XMLUtils.getLocalPart(typeName);
         
        Parameter infoParam = new Parameter(partName, mappedPrefix, cTNameLocal, null, msg.getOwnerOperation());
        msg.addPart(infoParam);
        readType(elType, infoParam);
	}

	/**
	 * Takes every child of wsdl:types as a schema, without checking its name, and gives each new
	 * targetNamespace a generated prefix; the first new one becomes scNs0. Without wsdl:types,
	 * schemas stays null and this runs again on each lookup.
	 */
	private void readSchemas() {
		Element types = root.getChild("types", wsdlNs);
		if (types != null) {
			schemas = new Vector();
			List typesContent = types.getChildren();
			Iterator it = typesContent.iterator();
			while (it.hasNext()) {
				Element sc = (Element)it.next();
				schemas.add(sc);
				
	    		String schemaTgNsVal = sc.getAttributeValue("targetNamespace");
	    		if (!mpSchemaTgNsStr2NsDecl.containsKey(schemaTgNsVal)) {
	    			mpSchemaTgNsStr2NsDecl.put(schemaTgNsVal, Namespace.getNamespace("scNs"+mpSchemaTgNsStr2NsDecl.size(), schemaTgNsVal));
	    		}
	    	}
	    }
	}

	/**
	 * Matches the local part of the name against the name attributes in the list and caches the
	 * first hit; "tns:Address" finds name="Address".
	 */
	private Element lookUpSchemaDefinitionByName(List scDefContent, String definitionName) {
		String definitionNameLocal = XMLUtils.getLocalPart(definitionName);
		
		Iterator contIter = scDefContent.iterator();
		while (contIter.hasNext()) {
			Element el = (Element) contIter.next();
			String eName = el.getAttributeValue("name");
			if ((eName != null) && eName.equals(definitionNameLocal)) {
				// Caches hits by kind and full prefixed name, so an element and a type with the same
				// QName keep one entry each.
				mpSchemaDefinitions.put((SCHEMA_ELEMENT.equals(el.getName()) ? SCHEMA_ELEMENT : SCHEMA_TYPE) + definitionName, el);
				return el;
			}
		}
		
		return null;
	}
	
	/**
	 * Resolves the name's prefix against the root element's declarations, then searches only
	 * schemas whose targetNamespace maps to the same namespace. A cached hit is returned at once,
	 * and misses are not cached, so they are looked up again each time.
	 */
	private Element lookUpSchemaDefinition(String definitionKind, String definitionName) {
		getLogger().warn(definitionName);
        String definitionNamePrefix = XMLUtils.getPrefix(definitionName);
        
        if (schemas == null) {
        	readSchemas();
        }
        
        Namespace defNs = root.getNamespace(definitionNamePrefix);
        
        if (!mpSchemaDefinitions.containsKey(definitionKind + definitionName) && (schemas != null)) { 
        	Iterator scIter = schemas.iterator();
        	while (scIter.hasNext()) {
             	Element elSchema = (Element) scIter.next();
        		Namespace xsdNs = elSchema.getNamespace();
        		
        		Namespace scNs = (Namespace) mpSchemaTgNsStr2NsDecl.get(elSchema.getAttributeValue("targetNamespace"));    		
        		// JDOM compares Namespace objects by URI, so the generated scNs prefix does not
        		// need to match the document's prefix. Only the first schema with a matching
        		// targetNamespace is searched; a miss there returns null.
        		if (scNs.equals(defNs)) {
        			List scDefContent = null;
       				if (definitionKind.equals(SCHEMA_ELEMENT)) {
        				return lookUpSchemaDefinitionByName(elSchema.getChildren(SCHEMA_ELEMENT, xsdNs), definitionName);
        			} else if (definitionKind.equals(SCHEMA_TYPE)) {
        				// For a type, simpleType definitions are searched before complexType ones.
        				Element el = lookUpSchemaDefinitionByName(elSchema.getChildren(SCHEMA_SIMPLE_TYPE, xsdNs), definitionName);
        				if (el == null) {
        					el = lookUpSchemaDefinitionByName(elSchema.getChildren(SCHEMA_COMPLEX_TYPE, xsdNs), definitionName);
        				}
        				return el;
        			} else {
        				return null;
        			}
        		}  		
        	}
        	return null;
    	} else {
    		// Also reached when schemas is still null after readSchemas; the cache is empty then
    		// and the result is null.
    		return (Element) mpSchemaDefinitions.get(definitionKind + definitionName);
    	}
	}
	
	/**
	 * Chooses by the definition's local name: simpleType goes to readSimpleType, and anything else
	 * is read as a complexType.
	 */
	private void readType(Element elType, Parameter infoParam) {
		String definitionKind = elType.getName();
		if (SCHEMA_SIMPLE_TYPE.equals(definitionKind)) {
			readSimpleType(elType, new SimpleParameter(infoParam, true));
		} else {
			readComplexType(elType, new ComplexParameter(infoParam, true));		
		}
	}

	/**
	 * Each restriction child is read; any other child, such as list or union, sets the type to
	 * anyType. All children are visited, so a later restriction can still act after that.
	 */
	private void readSimpleType(Element elSimpleType, SimpleParameter sp) {
		List elSimpleTypeContent = elSimpleType.getChildren();
		Iterator it = elSimpleTypeContent.iterator();
		while (it.hasNext()) {
	    	Element el = (Element)it.next();
	    	if ("restriction".equals(el.getName())) {
	    		readSimpleTypeRestriction(el, sp);
	    	} else {
	        	sp.setPrefixedType("xsd:anyType");
	        }
		}
	}

	private void readComplexType(Element elComplexType, ComplexParameter cp) {
	    List elComplexTypeContent = elComplexType.getChildren();
	    Iterator it = elComplexTypeContent.iterator();
	    while (it.hasNext()) {
			Element el = (Element)it.next();    
			// sequence and all are both read as a plain list of element children.
			if ("sequence".equals(el.getName()) || "all".equals(el.getName())) {
				readSequence(el, cp);
	    	} else if ("complexContent".equals(el.getName())) {
	    		readComplexContent(el, cp);
	    	} else {
	    		// Any content other than sequence, all or complexContent, such as attributes,
	    		// replaces the whole parameter with anyType in its parent. This needs a parent
	    		// parameter; cp is then out of the tree, so its further content is not read.
	    		cp.getParentParameter().replaceChildParameter(cp, new SimpleParameter(cp.getName(), "xsd:anyType"));
	    		return;
	    	}
		}
	}

	/**
	 * Examples: no maxOccurs gives false, "unbounded" gives true, "3" gives true, "1" and "0" give
	 * false, and a value that is not a number counts as 1 and gives false.
	 */
	private boolean moreThanOne(Element e) {
	    String sMaxOccurs = e.getAttributeValue("maxOccurs");
	    if (sMaxOccurs == null) {
			return false;
		}
	    if (sMaxOccurs.equals("unbounded")) {
			return true;
		}
	    
	    int iMaxOccurs = 1;
	    try {
			iMaxOccurs = Integer.parseInt(sMaxOccurs);
	    } catch (NumberFormatException nfe) {
			iMaxOccurs = 1;
	    }
	    
	    if (iMaxOccurs > 1) { 
			return true;
	    }	    
	    
	    return false;
	}   

	/**
	 * Adds one child to cpParent for a schema element declaration: an array, an inline definition,
	 * a built-in simple type, anyType for a type not found, or a parameter whose structure
	 * readType fills from the named type.
	 */
	private void readElement(Element element, ComplexParameter cpParent) {
	    String elName = element.getAttributeValue("name");
	    String elTypeName = element.getAttributeValue("type");
	    // A repeated element becomes an array child of the parent, with the element's type as the
	    // item type: buildArray replaces a placeholder child for this element.
	    if (moreThanOne(element)) {
	    	// The placeholder has an empty prefix and type "ArrayOf" plus the local type name, so
	    	// type "tns:Item" gives "ArrayOfItem".
	    	Parameter pChild = new Parameter(elName, "", "ArrayOf" + XMLUtils.getLocalPart(elTypeName), cpParent, cpParent.getOwnerOperation());
	    	cpParent.addChild(pChild);
	    	buildArray(pChild, elTypeName, element);
	    } else {
		    String elTypeNameLocal = XMLUtils.getLocalPart(elTypeName);
		    if (elTypeName == null) {
		    	readElementDirectContent(element, cpParent); //element has internal definition (type and substructures)
			} else if (isXsdNsSimpleType(elTypeName)) {
		    	Parameter pChild = new SimpleParameter(elName, elTypeName);
				cpParent.addChild(pChild);
		    } else {
		    	Element elType = lookUpSchemaDefinition(SCHEMA_TYPE, elTypeName);
		    	if (elType == null) {
					Parameter pChild = new SimpleParameter(elName, "xsd:anyType");
					cpParent.addChild(pChild);
		    	} else {
		    		String elTypePrefix = XMLUtils.getPrefix(elTypeName);
		    		// The type prefix is resolved in the scope of this element declaration, not of
		    		// the root.
		    		Namespace ns = element.getNamespace(elTypePrefix);
            		String mappedPrefix = mapCTNSPrefix(ns);
            		Parameter pChild = new Parameter(elName, mappedPrefix, elTypeNameLocal, cpParent, cpParent.getOwnerOperation());
		    		cpParent.addChild(pChild);
		    		readType(elType, pChild);
		    	}
			}
	    }
	}

	/**
	 * An inline complexType or simpleType produces a child of type name + "_type"; an element with
	 * no type at all becomes an anyType child. An element without a name (a ref) adds nothing.
	 */
	private Parameter readElementDirectContent(Element element, ComplexParameter cpParent) {
	    Namespace elNs = element.getNamespace();
	    // The inline complexType is looked up in the element's own namespace, which is the schema
	    // namespace; element "Address" with one yields a child of type "Address_type".
	    Element ct = element.getChild(SCHEMA_COMPLEX_TYPE, elNs);
	    if (ct != null) {
			String elName = element.getAttributeValue("name");
			String elTypeName = elName + "_type";
			ComplexParameter cpChild = new ComplexParameter(elName, "", elTypeName, cpParent, cpParent.getOwnerOperation());
			cpParent.addChild(cpChild);
			readComplexType(ct, cpChild);
			return cpChild;
	    } else {
			Element st = element.getChild(SCHEMA_SIMPLE_TYPE, elNs);
			String elName = element.getAttributeValue("name");
			if (elName == null) {
				return null;
			}
			SimpleParameter spChild = new SimpleParameter(elName, st != null ? elName + "_type" : "xsd:anyType");
			cpParent.addChild(spChild);
			if (st != null) {
				readSimpleType(st, spChild);
			}
			return spChild;
	    }
	}

	/**
	 * Only element children in the sequence's own namespace are read; nested choice, sequence or
	 * any particles are skipped.
	 */
	private void readSequence(Element elSequence, ComplexParameter cpParent) {
		List elements = elSequence.getChildren("element", elSequence.getNamespace());
		Iterator it = elements.iterator();
		while (it.hasNext()) {
	    	Element e = (Element)it.next();
	    	readElement(e, cpParent);
		}
	}
	
	/**
	 * restriction goes to readComplexTypeRestriction and extension to readExtension; other
	 * children of complexContent are ignored.
	 */
	private void readComplexContent(Element elComplexContent, ComplexParameter cp) {
	    List content = elComplexContent.getChildren();
	    Iterator it = content.iterator();
	    while (it.hasNext()) {
	        Element e = (Element)it.next();
	        if ("restriction".equals(e.getName())) {
	        	readComplexTypeRestriction(e, cp);
	        } else if ("extension".equals(e.getName())) {
	    	    readExtension(e, cp);
	        }
		}
	}
	
	/**
	 * Null gives false; otherwise the answer comes from XMLUtils.isXMLSchemaBuiltInSimpleType on
	 * the full prefixed name.
	 */
	public boolean isXsdNsSimpleType(String type) {
        if (type == null) {
			return false;
		}
		String typeLocal = XMLUtils.getLocalPart(type);
 		String prefix = XMLUtils.getPrefix(type);
 		Namespace ns = root.getNamespace(prefix);
 		return XMLUtils.isXMLSchemaBuiltInSimpleType(type);
	}
		
	/**
	 * A base that is not a built-in simple type turns the parameter into anyType; a built-in base
	 * is kept, and enumerations are read only when the first child is an enumeration.
	 */
	private void readSimpleTypeRestriction(Element elRestriction, SimpleParameter sp) {
		String rBase = elRestriction.getAttributeValue("base");
		if (isXsdNsSimpleType(rBase)) {
  	    	List children = elRestriction.getChildren();
	    	// Only the first child decides. A restriction without children keeps the parameter as
	    	// it is.
	    	String childKind = children.isEmpty() ? "" : ((Element)children.get(0)).getName();
  	    	String childKindLocal = XMLUtils.getLocalPart(childKind);
	    	if ("enumeration".equals(childKindLocal)) {
	    		readEnumerationRestriction(elRestriction, sp);
	    	}	    	
		} else { // base is not a built-in simple type
	    	sp.setPrefixedType("xsd:anyType");
		}
	}

	/**
	 * Wraps sp in an EnumerationParameter and adds the value attribute of each enumeration child
	 * in document order; "RED" then "GREEN" give two values in that order.
	 */
	private void readEnumerationRestriction(Element elEnumRestriction, SimpleParameter sp) {

	    Namespace xsdNs = elEnumRestriction.getNamespace();
	    List enumeration = elEnumRestriction.getChildren("enumeration", xsdNs); 
	 
	    EnumerationParameter ep = new EnumerationParameter(sp, true);
	    Iterator it = enumeration.iterator();
	    while (it.hasNext()) {
	        ep.addEnumValue(((Element)it.next()).getAttributeValue("value"));
	    }
	}

	/**
	 * Only a restriction of SOAP-ENC:Array, with the prefix resolved in the restriction's scope,
	 * is read; any other base leaves cp unchanged.
	 */
	private void readComplexTypeRestriction(Element elRestriction, ComplexParameter cp) {
		String rBase = elRestriction.getAttributeValue("base");
		String rBasePrefix = XMLUtils.getPrefix(rBase);
    	String rBaseLocal = XMLUtils.getLocalPart(rBase);
	    Namespace rBaseNs = elRestriction.getNamespace(rBasePrefix);
	    if (WS.NS_SOAP_ENC.equals(rBaseNs) && "Array".equals(rBaseLocal)) {
        	readSoapArrayRestriction(elRestriction, cp);
        }
	}

	private void readSoapArrayRestriction(Element elRestriction, ComplexParameter cp) {
		Namespace xsdNs = elRestriction.getNamespace();
	    Element elAttr = elRestriction.getChild("attribute", xsdNs);
	    String arrayType = elAttr.getAttributeValue("arrayType", wsdlNs); //TODO: check: does a constant wsdlNs (and later soapNs) matter?? 	    
	    // The arrayType value must contain "[]": "tns:Item[]" gives item type "tns:Item" and
	    // "xsd:string[]" gives "xsd:string".
	    String itemType = arrayType.substring(0, arrayType.indexOf("[]"));  	
	    buildArray(cp, itemType, elAttr);    
	}
	
	/**
	 * Replaces the placeholder p in its parent with an array of the same name and prefixed type,
	 * so p must already have a parent. For element "items" with maxOccurs="unbounded" and type
	 * "xsd:int", the item is "items_item" of type "xsd:int". A non-built-in item type is mapped to
	 * a ctns prefix and filled in from its schema definition.
	 */
	private void buildArray(Parameter p, String itemType, Element elPrefixRef) {
		String name = p.getName();
		String type = p.getPrefixedType();
		ArrayParameter ap = null;
	    
	    if (isXsdNsSimpleType(itemType)) {
			SimpleParameter spItem = new SimpleParameter(name+"_item", itemType);
			ap = new ArrayParameter(name, type, spItem, null, null);
	    } else {
		    String itemTypePrefix = XMLUtils.getPrefix(itemType);
			Namespace ns = elPrefixRef.getNamespace(itemTypePrefix);
           	String mappedPrefix = mapCTNSPrefix(ns);
	    	Parameter pItem = new Parameter(name+"_item", mappedPrefix, XMLUtils.getLocalPart(itemType), ap, p.getOwnerOperation());
	    	ap = new ArrayParameter(name, type, pItem, p.getParentParameter(), p.getOwnerOperation());
	    	Element elType = lookUpSchemaDefinition(SCHEMA_TYPE, itemType);
   			readType(elType, pItem);
	    }
	    
	    p.getParentParameter().replaceChildParameter(p, ap);
	}
	
	/**
	 * An extension is not followed to its base; the whole parameter is replaced in its parent by
	 * an anyType parameter of the same name, so cp must have a parent.
	 */
	private void readExtension(Element elExtension, ComplexParameter cp) {
		String extBaseName = elExtension.getName();
        
		SimpleParameter any = new SimpleParameter(cp.getName(), "xsd:anyType");
	    cp.getParentParameter().replaceChildParameter(cp, any);
	}

}
