package ch.ethz.jopera.wsdlimport.wsdltools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.jdom.Namespace;

public class SoapMessage {

	public static final int REQUEST = 0;
	public static final int RESPONSE = 1;
	public static final int FAULT = 2;

	public static String INPUT_KIND = "input";
	public static String OUTPUT_KIND = "output";
	public static String FAULT_KIND = "fault";

	/**
	 * Indexed by REQUEST, RESPONSE and FAULT, so those constants must stay 0, 1 and 2 in this
	 * order.
	 */
	private static final String[] kinds = new String[] { INPUT_KIND,
			OUTPUT_KIND, FAULT_KIND };

	public static final int LITERAL = 0;
	public static final int ENCODED = 1;

	private String name;

	private int messageType;

	private Operation ownerOp;

	private Body body; // body parts

	public static String getKind(int type) {
		// A type outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		return kinds[type];
	}

	public static int getType(String kind) {
		// A null or unknown kind gives -1, which getKind cannot take.
		if (INPUT_KIND.equals(kind)) {
			return REQUEST;
		} else if (OUTPUT_KIND.equals(kind)) {
			return RESPONSE;
		} else if (FAULT_KIND.equals(kind)) {
			return FAULT;
		} else
			return -1;
	}

	/**
	 * Component of an operation's input, output, or fault message.
	 */
	public static class MsgComp {
		private int use;

		protected String encodingStyle = null;

		protected String namespace = null;

		protected MsgComp(int theUse) {
			this.use = theUse;
		}

		public int getUse() {
			return use;
		}

		public void setEncodingStyle(String encodingStyleNow) {
			this.encodingStyle = encodingStyleNow;
		}

		public String getEncodingStyle() {
			return encodingStyle;
		}

		public void setNamespace(String namespaceNow) {
			this.namespace = namespaceNow;
		}

		public String getNamespace() {
			return namespace;
		}
	}

	/**
	 * Represents operation's input, output, or fault message body.
	 */
	public class Body extends MsgComp {

		private ArrayList boundPartNames = null;

		private ComplexParameter cpParts;

		private Body(int theUse) {
			super(theUse);

			// create empty complexParameter in case no parts exist
			cpParts = new ComplexParameter(ownerOp.getName(), null, null, null);
		}

		/**
		 * Sets the names of the parts that are bound to <soap:body>.
		 */
		public void setBoundPartNames(String[] partsNow) {
			// A null array leaves any earlier list unchanged. getBoundPartNames returns null until
			// a non-null array has been set.
			if (partsNow == null) {
				return;
			}
			this.boundPartNames = new ArrayList(partsNow.length);
			for (int i = 0; i < partsNow.length; i++) {
				this.boundPartNames.add(partsNow[i]);
			}
		}

		public String[] getBoundPartNames() {
			return this.boundPartNames != null ? (String[]) boundPartNames
					.toArray(new String[boundPartNames.size()]) : null;
		}

		public ArrayList getBoundPartNamesAsList() {
			return boundPartNames;
		}

		/**
		 * Adds a part parameter to the body.
		 */
		public void addPart(Parameter p) {
			// The part is linked both ways: it becomes a child of cpParts and gets cpParts as its
			// parent.
			cpParts.addChild(p);
			p.setParentParameter(cpParts);
		}

		public void removePart(Parameter p) {
			cpParts.removeChild(p);
		}

		/**
		 * Returns the parts of the body.
		 */
		public Parameter[] getParts() {
			return cpParts.getChildParameters();
		}

		public ComplexParameter getPartsContainer() {
			return this.cpParts;
		}
	}

	/** MessagePart special case for <soap:header> element */
	public static class Hdr extends MsgComp {
		private String message = null; // message name

		private String boundPartName = null; // name of message part to which
												// header is bound

		private ComplexParameter cpPart = null;

		Hdr(String theMessage, String theBoundPartName, int theUse) {
			super(theUse);
			this.message = theMessage;
			this.boundPartName = theBoundPartName;
			// create empty complexParameter in case no parts exist
			cpPart = new ComplexParameter("partsContainer", null, null, null);
		}

		public String getMessage() {
			return message;
		}

		public String getBoundPartName() {
			return boundPartName;
		}

		/**
		 * Adds a part to the header.
		 */
		public void setPart(Parameter partNow) {
			cpPart.addChild(partNow);
		}

		/**
		 * Returns the first part of the header
		 */
		public Parameter getPart() {
			// Only the first part is returned, even after setPart has been called more than once.
			return cpPart.getFirstChild();
		}

		/**
		 * Returns the container for all parts of the header
		 */
		public ComplexParameter getPartContainer() {
			return cpPart;
		}
	}

	public static class Headerfault extends Hdr {
		public Headerfault(String theMessage, String theBoundPartName, int theUse) {
			super(theMessage, theBoundPartName, theUse);
		}
	}

	public static class Header extends Hdr {
		Headerfault[] headerfaults = null;

		public Header(String theMessage, String theBoundPartName, int theUse) {
			super(theMessage, theBoundPartName, theUse);
		}

		public void setHeaderfaults(Headerfault[] headerfaultsNow) {
			this.headerfaults = headerfaultsNow;
		}

		public Headerfault[] getHeaderfaults() {
			return headerfaults;
		}
	}

	private Header[] headers = null;

	private List namespaces = null;

	private MsgComp msgCompOnParse;

	private HashMap mpXsdNs2NsDecl = new HashMap();

	public SoapMessage(Operation ownerOperation, String nameNow,
			int theMessagetype, int theBodyUse) {
		this.ownerOp = ownerOperation;
		this.name = nameNow;
		this.messageType = theMessagetype;
		this.body = new Body(theBodyUse);
	}

	public void setName(String newName) {
		this.name = newName;
	}

	public String getName() {
		return name;
	}

	public void setMessageType(int newType) {
		this.messageType = newType;
	}

	public int getMessageType() {
		return messageType;
	}

	public String getKind() {
		return kinds[messageType];
	}

	public void setOwnerOperation(Operation newOwnerOp) {
		this.ownerOp = newOwnerOp;
	}

	public Operation getOwnerOperation() {
		return ownerOp;
	}

	public Body getBody() {
		return body;
	}

	public List getNamespaces() {
		return namespaces;
	}

	public void setNamespaces(List namespaces) {
		this.namespaces = namespaces;
	}

	public void setHeaders(Header[] headersNow) {
		this.headers = headersNow;
	}

	public Header[] getHeaders() {
		return headers;
	}

	/**
	 * Returns all Parameters inside the different soap:header elements.
	 */
	public Parameter[] getEachHeaderPart() {
		// headers must be set before this call, otherwise reading its length throws
		// NullPointerException.
		Parameter[] params = new Parameter[headers.length];
		for (int i = 0; i < params.length; i++) {
			params[i] = headers[i].getPart();
		}
		return params;
	}

	/**
	 * Returns all header and body parameters
	 */
	public Parameter[] getHeaderAndBodyParts() {

		// get header parts, one entry for each <soap:header> element
		Parameter[] eachHeaderPart = this.getEachHeaderPart();
		// Header parts come first, then body parts, e.g. two headers and three body parts give
		// five entries with the body parts at indices 2 to 4.
		int lenH = eachHeaderPart.length;

		// get body parts
		Parameter[] bodyParts = this.getBody().getParts();

		// for binding style 1 the children of the first body part are used
		if (this.ownerOp.getBindingStyle() == 1) {
			// With binding style 1 the body needs at least one part, otherwise index 0 throws.
			bodyParts = bodyParts[0].getChildParameters();
		}
		int lenB = bodyParts.length;

		// create array with both header and body parts
		Parameter[] allParts = new Parameter[lenH + lenB];

		// add header parts first
		for (int i = 0; i < lenH; i++) {
			allParts[i] = eachHeaderPart[i];
		}

		// add body parts
		for (int i = 0; i < lenB; i++) {
			allParts[i + lenH] = bodyParts[i];
		}

		return allParts;
	}

	/**
	 * Collects simple parameters at any depth; a complex parameter adds only its simple
	 * descendants, never itself.
	 */
	private static void getSimpleParameters(Parameter[] parts, Set simpleparams) {
		for (int i = 0; i < parts.length; i++) {
			Parameter param = parts[i];
			if (param instanceof SimpleParameter) {
				simpleparams.add(param);
			} else if (param instanceof ComplexParameter) {
				getSimpleParameters(parts[i].getChildParameters(), simpleparams);
			}
		}
	}

	public void setMsgCompOnParse(MsgComp compNow) {
		this.msgCompOnParse = compNow;
	}

	private String getXsdNsPrefix(Namespace ns) {
		String nsDecl = (String) mpXsdNs2NsDecl.get(ns);
		// The prefix lies between the first colon and the equals sign, e.g. xmlns:xsdns0="..."
		// gives xsdns0.
		int prefixStart = nsDecl.indexOf(":") + 1;
		int prefixEnd = nsDecl.indexOf("=");
		return nsDecl.substring(prefixStart, prefixEnd);
	}

	/**
	 * Maps a namespace and returns its prefix.
	 */
	public String mapXsdNsPrefix(Namespace ns) {
		if (!mpXsdNs2NsDecl.containsKey(ns)) {
			// Prefixes are numbered by the map size at insertion: the first namespace gets xsdns0,
			// the next xsdns1. A namespace already mapped keeps its prefix.
			mpXsdNs2NsDecl.put(
					ns,
					new StringBuffer("xmlns:xsdns").append(
							mpXsdNs2NsDecl.size()).append("=\""
							+ ns.getURI()).append("\"").toString());
		}
		return getXsdNsPrefix(ns);
	}

	/**
	 * Returns the list of namespace declarations mapped so far.
	 */
	public Vector getXsdNsDeclarations() {
		// Returns a new vector. HashMap keeps no order, so the declarations come out in no set
		// order.
		return new Vector(mpXsdNs2NsDecl.values());
	}

	/**
	 * toString
	 * 
	 * @return String
	 */
	public String toString() {
		String s = "SoapMessage{";
		// style
		s += (this.ownerOp.getBindingStyle() == 0 ? "RPC" : "DOC");
		s += "}:";
		// parts
		s += (this.ownerOp.getBindingStyle() == 0 ? this.body.cpParts
				.toString()
				: java.util.Arrays.asList(this.body.cpParts.getChildParameters()).toString());

		return s;
	}
}
