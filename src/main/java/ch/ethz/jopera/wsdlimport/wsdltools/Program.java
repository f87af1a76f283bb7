package ch.ethz.jopera.wsdlimport.wsdltools;

import java.util.Iterator;
import java.util.Vector;

/**
 * This class is a model of a system program encapsulating a web service's
 * operation.
 */
public class Program implements IOMLExportable {

	/** System Access Method */
	public class Access {

		/** System Access Method */
		public class Method {
			private String id_, system_, command_, resource_;

			/**
			 * Constructor.
			 * 
			 * @param system
			 *            The SOAPAction
			 * @param resource
			 *            The soap:address location
			 * @param command
			 *            The command
			 */
			public Method(String system, String resource, String command) {
				this.system_ = system;
				this.resource_ = resource;
				this.command_ = command;
				// Each method gets an OID of the form METHOD followed by the next
				// OMLWriter.nextOID() value, fetched once per instance at construction.
				this.id_ = new StringBuffer("METHOD").append(
						OMLWriter.nextOID()).toString();
			}

			public String getSystem() {
				return system_;
			}

			public String getResource() {
				return resource_;
			}

			public String getCommand() {
				return command_;
			}

			/** Export in OML format */
			public String forOML() {
				// The command is escaped with escapeCommand, system and resource with escape, so each
				// attribute stays well formed.
				StringBuffer sbuf = new StringBuffer("<METHOD OID=\"");
				sbuf.append(this.id_);
				sbuf.append("\" SYS=\"");
				sbuf.append(XMLUtils.escape(this.system_));
				sbuf.append("\" CMD=\"");
				sbuf.append(XMLUtils.escapeCommand(this.command_));
				sbuf.append("\" RES=\"");
				sbuf.append(XMLUtils.escape(this.resource_));
				sbuf.append("\"></METHOD>");

				return sbuf.toString();
			}
		}

		// fields
		private Vector methodsVct_ = new Vector();

		public void addNewMethod(String system, String resource, String command) {
			this.methodsVct_.add(new Method(system, resource, command));
		}

		/** Export in OML format */
		public String forOML() {
			// Methods are written in the order they were added; with none the result is an empty
			// ACCESS element.
			StringBuffer sbuf = new StringBuffer("<ACCESS>");
			Iterator mit = this.methodsVct_.iterator();
			while (mit.hasNext())
				sbuf.append(((Method) mit.next()).forOML());
			sbuf.append("</ACCESS>");

			return sbuf.toString();
		}
	}

	/* Program's Inbox and Outbox */
	private class Box {

		/**
		 * Parameter for program boxes
		 * 
		 * @see Program#Box.addParameter
		 */
		private class Param {
			private String id_, typePrefix_, name_, type_;

			/**
			 * Constructor.
			 * 
			 * @param name
			 *            Parameter name
			 * @param typePrefix
			 *            Namespace prefix of the type
			 * @param type
			 *            OML Type
			 */
			public Param(String name, String typePrefix, String type) {
				// Colons in the name become underscores, e.g. ns:item becomes ns_item. The type
				// prefix is kept apart in typePrefix. A null name throws NullPointerException
				// here.
				this.name_ = name.replaceAll(":", "_");
				this.typePrefix_ = typePrefix;
				this.type_ = type;
				this.id_ = new StringBuffer("PARAM").append(
						OMLWriter.nextOID()).toString();
			}

			/** Generate OML fragment. **/
			public String forOML() {
				StringBuffer sbuf = new StringBuffer("<PARAM OID=\"");
				sbuf.append(this.id_);
				sbuf.append("\" TYPE=\"");
				// TYPE is prefix:type only for a non-empty prefix, e.g. xsd and int give xsd:int;
				// a null or empty prefix gives the bare type.
				if (this.typePrefix_ != null && !this.typePrefix_.equals(""))
					sbuf.append(this.typePrefix_).append(":");
				sbuf.append(this.type_);
				sbuf.append("\" NAME=\"").append(this.name_);
				sbuf.append("\"></PARAM>");

				return sbuf.toString();
			}
		}

		// fields
		private Vector paramsVct_ = new Vector();
		/**
		 * 0 writes INBOX tags, any other value writes OUTBOX tags.
		 */
		private int mode_;

		/**
		 * Determines if the parameter is of type ComplexParameter and if it is
		 * wrapped, i.e. if it has only one child of type SimpleParameter.
		 */
		private boolean singleWrapped(Parameter p_) {
			// True only for a complex parameter with exactly one child that is a SimpleParameter;
			// two children or one complex child give false.
			boolean singleRet = false;
			if (p_ instanceof ComplexParameter) {
				Parameter[] children = ((ComplexParameter) p_)
						.getChildParameters();
				if (children.length == 1 && children[0] instanceof SimpleParameter) {
					singleRet = true;
				}
			}
			return singleRet;
		}

		/**
		 * Determines if the parameter is of type ComplexParameter and if it is
		 * empty, i.e. if it has no children.
		 */
		private boolean isCPEmpty(Parameter p_) {
			// True only for a complex parameter with zero children; a simple parameter always
			// gives false.
			boolean ret = false;
			if (p_ instanceof ComplexParameter) {
				Parameter[] children = ((ComplexParameter) p_)
						.getChildParameters();
				if (children.length == 0) {
					ret = true;
				}
			}
			return ret;
		}

		/**
		 * Constructor with empty parameters vector
		 * 
		 * @param mode
		 *            0 for the inbox, otherwise the outbox.
		 */
		public Box(int mode) {
			this.mode_ = mode;
		}

		/**
		 * Constructor that initializes a vector of Program.Box.Param with the
		 * parameters supplied
		 * 
		 * @param params
		 *            Array of parameters that should be copied into the vector.
		 * 
		 * @param mode
		 *            0 for the inbox, otherwise the outbox.
		 */
		public Box(Parameter[] params, int mode) {
			// Parameters are added before mode_ is set; addParameter never reads mode_, so this
			// order has no effect.
			for (int i = 0; i < params.length; ++i) {
				addParameter(params[i], false);
			}
			this.mode_ = mode;
		}

		/**
		 * Constructor that initializes a vector of Program.Box.Param with the
		 * parameters supplied
		 * 
		 * @param params
		 *            Array of parameters that should be copied into the vector.
		 * 
		 * @param mode
		 *            0 for the inbox, otherwise the outbox.
		 * 
		 * @param nameFromType
		 *            If true, then the parameter's type becomes its name.
		 */
		public Box(Parameter[] params, int mode, boolean nameFromType) {
			for (int i = 0; i < params.length; ++i) {
				addParameter(params[i], nameFromType);
			}
			this.mode_ = mode;
		}

		/**
		 * Constructor that initializes a vector of Program.Box.Param with the
		 * parameters supplied
		 * 
		 * @param params
		 *            Array of parameters that should be copied into the vector.
		 * 
		 * @param mode
		 *            0 for the inbox, otherwise the outbox.
		 * 
		 * @param nameFromType
		 *            If true, then the parameter's type becomes its name.
		 * 
		 * @param typeToJavaString
		 *            If true, the parameter is typed as String.
		 */
		public Box(Parameter[] params, int mode, boolean nameFromType,
				boolean typeToJavaString) {
			for (int i = 0; i < params.length; ++i) {
				addParameter(params[i], nameFromType, typeToJavaString);
			}
			this.mode_ = mode;
		}

		public void addParameter(String name, String typePrefix, String type) {
			this.paramsVct_.add(new Param(name, typePrefix, type));
		}

		/**
		 * Adds a parameter to the box.
		 * 
		 * @param p
		 *            The parameter to be added.
		 * 
		 * @param nameFromType
		 *            If true, then the parameter's type becomes its name.
		 */
		public void addParameter(Parameter p, boolean nameFromType) {
			// a complex parameter wrapping a single simple one is unwrapped
			Parameter target = p;
			// Unwrapping runs before the emptiness check, so a wrapper around one simple child is
			// replaced by that child and takes its name and type.
			if (singleWrapped(p)) {
				target = p.getFirstChild();
			}
			// An empty complex parameter adds nothing, so a box can hold fewer entries than the
			// array it was built from.
			if (!isCPEmpty(target)) {
				String name = nameFromType ? target.getNameFromType() : target
						.getName();
				this.paramsVct_.add(new Param(name, target.getTypePrefix(),
						target.getType()));
			}
		}

		/**
		 * Adds a parameter to the box.
		 * 
		 * @param p
		 *            The parameter to be added.
		 * 
		 * @param nameFromType
		 *            If true, then the parameter's type becomes its name.
		 * 
		 * @param typeToJavaString
		 *            If true, the parameter is typed as String.
		 */
		public void addParameter(Parameter p, boolean nameFromType,
				boolean typeToJavaString) {
			// In this branch there is no unwrapping and no skipping of empty complex parameters;
			// every parameter is added, typed String with no prefix.
			if (typeToJavaString) {
				String name = nameFromType ? p.getNameFromType() : p.getName();
				this.paramsVct_.add(new Param(name, "", "String"));
			} else {
				addParameter(p, nameFromType);
			}
		}

		/** Export in OML format */
		public String forOML() {
			StringBuffer sbuf = new StringBuffer();
			sbuf.append((this.mode_ == 0 ? "<INBOX>" : "<OUTBOX>"));
			Iterator pit = this.paramsVct_.iterator();
			while (pit.hasNext())
				sbuf.append(((Param) pit.next()).forOML());
			sbuf.append((this.mode_ == 0 ? "</INBOX>" : "</OUTBOX>"));

			return sbuf.toString();
		}
	}

	// fields
	private Box inbox_ = new Box(0);
	private Box outbox_ = new Box(1);
	private Access access_ = new Access();
	private String name_, id_;

	/** WebService Program constructor. */
	public Program(String name) {
		this.name_ = name;
		// The program OID is PROGRAM followed by the next OMLWriter.nextOID() value.
		this.id_ = new StringBuffer("PROGRAM")
				.append(OMLWriter.nextOID()).toString();
	}

	public void addInBoxParameter(String name, String typePrefix, String type) {
		this.inbox_.addParameter(name, typePrefix, type);
	}

	public void addOutBoxParameter(String name, String typePrefix, String type) {
		this.outbox_.addParameter(name, typePrefix, type);
	}

	/**
	 * Adds a parameter to the inbox.
	 * 
	 * @param p
	 *            The parameter of type ComplexParameter or
	 *            SimpleParameter to be added.
	 * 
	 * @param nameFromType
	 *            If true, then the parameter's type becomes its name.
	 */
	public void addInBoxParameter(Parameter p, boolean nameFromType) {
		this.inbox_.addParameter(p, nameFromType);
	}

	/**
	 * Adds a parameter to the inbox.
	 * 
	 * @param p
	 *            The parameter of type ComplexParameter or
	 *            SimpleParameter to be added.
	 * 
	 * @param nameFromType
	 *            If true, then the parameter's type becomes its name.
	 * 
	 * @param typeToJavaString
	 *            If true, the parameter is typed as String.
	 */
	public void addInBoxParameter(Parameter p, boolean nameFromType,
			boolean typeToJavaString) {
		this.inbox_.addParameter(p, nameFromType, typeToJavaString);
	}

	/**
	 * Adds a parameter to the outbox.
	 * 
	 * @param p
	 *            The parameter of type ComplexParameter or
	 *            SimpleParameter to be added.
	 * 
	 * @param nameFromType
	 *            If true, then the parameter's type becomes its name.
	 */
	public void addOutBoxParameter(Parameter p, boolean nameFromType) {
		this.outbox_.addParameter(p, nameFromType);
	}

	/**
	 * Adds a parameter to the outbox.
	 * 
	 * @param p
	 *            The parameter of type ComplexParameter or
	 *            SimpleParameter to be added.
	 * 
	 * @param nameFromType
	 *            If true, then the parameter's type becomes its name.
	 * 
	 * @param typeToJavaString
	 *            If true, the parameter is typed as String.
	 */
	public void addOutBoxParameter(Parameter p, boolean nameFromType,
			boolean typeToJavaString) {
		this.outbox_.addParameter(p, nameFromType, typeToJavaString);
	}

	/**
	 * Set all the inbox parameters.
	 * 
	 * @param newParameters
	 *            Array of parameters
	 * @param nameFromType
	 *            If true, then the parameter's type becomes its name.
	 */
	public void setInBoxParameters(Parameter[] newParameters, boolean nameFromType) {
		this.inbox_ = new Box(newParameters, 0, nameFromType);
	}

	/**
	 * Set all the inbox parameters.
	 * 
	 * @param newParameters
	 *            Array of parameters
	 * @param nameFromType
	 *            If true, then the parameter's type becomes its name.
	 * @param typeToJavaString
	 *            If true, the parameters are typed as String.
	 */
	public void setInBoxParameters(Parameter[] newParameters, boolean nameFromType, boolean typeToJavaString) {
		this.inbox_ = new Box(newParameters, 0, nameFromType, typeToJavaString);
	}

	/**
	 * Set all the outbox parameters.
	 * 
	 * @param newParameters
	 *            Array of parameters
	 * @param nameFromType
	 *            If true, then the parameter's type becomes its name.
	 */
	public void setOutBoxParameters(Parameter[] newParameters, boolean nameFromType) {
		this.outbox_ = new Box(newParameters, 1, nameFromType);
	}

	/**
	 * Set all the outbox parameters.
	 * 
	 * @param newParameters
	 *            Array of parameters
	 * @param nameFromType
	 *            If true, then the parameter's type becomes its name.
	 * @param typeToJavaString
	 *            If true, the parameters are typed as String.
	 */
	public void setOutBoxParameters(Parameter[] newParameters, boolean nameFromType, boolean typeToJavaString) {
		this.outbox_ = new Box(newParameters, 1, nameFromType, typeToJavaString);
	}

	/**
	 * Set all the inbox parameters.
	 * 
	 * @param newParameters
	 *            Array of parameters
	 */
	public void setInBoxParameters(Parameter[] newParameters) {
		this.inbox_ = new Box(newParameters, 0);
	}

	/**
	 * Set all the outbox parameters.
	 * 
	 * @param newParameters
	 *            Array of parameters
	 */
	public void setOutBoxParameters(Parameter[] newParameters) {
		this.outbox_ = new Box(newParameters, 1);
	}

	/**
	 * Appends to the existing inbox entries with nameFromType false; the setters instead discard
	 * earlier entries.
	 */
	public void addAllInBoxParameters(Parameter[] newParameters) {
		for (int i = 0; i < newParameters.length; ++i) {
			this.inbox_.addParameter(newParameters[i], false);
		}
	}

	public void addAllOutBoxParameters(Parameter[] newParameters) {
		for (int i = 0; i < newParameters.length; ++i) {
			this.outbox_.addParameter(newParameters[i], false);
		}
	}

	/**
	 * Adds a new access method for the web service.
	 * 
	 * @param system
	 *            The SOAPAction
	 * @param resource
	 *            The soap:address location
	 * @param command
	 *            The command
	 */
	public void addNewAccessMethod(String system, String resource, String command) {
		this.access_.addNewMethod(system, resource, command);
	}

	/** Export in OML format */
	public String toOML() {
		StringBuffer sbuf = new StringBuffer();
		// Output order is inbox, outbox, then access methods. The name is written without
		// escaping.
		sbuf.append("<PROGRAM OID=\"").append(this.id_);
		sbuf.append("\" NAME=\"");
		sbuf.append(this.name_).append("\">");
		sbuf.append(this.inbox_.forOML()).append(this.outbox_.forOML());
		sbuf.append(this.access_.forOML());
		sbuf.append("</PROGRAM>");

		return sbuf.toString();
	}

	public String getName() {
		return name_;
	}

	public void setName(String name) {
		this.name_ = name;
	}

}
