/*
 * Builds the OML markup for one program: a PROGRAM element holding an INBOX and an OUTBOX of typed
 * parameters and an ACCESS list of methods. Callers fill the boxes and the access list through the
 * add and set methods, and toOML concatenates the nested forOML strings in that fixed order.
 * PROGRAM, PARAM and METHOD each take an OID from OMLWriter.nextOID() when constructed, so
 * identifiers follow creation order rather than output position.
 */
package ch.ethz.bioopera.ws.tools;

import java.util.Iterator;
import java.util.Vector;

/**
 *
 * This class represents a OML Program.
 */
public class OMLProgram implements IOMLExportable {

    /**
     * Ordered list of access methods rendered as one ACCESS element; an empty list still gives
     * <ACCESS></ACCESS>.
     */
    public class Access {

        public class Method {

            private String id_;
            private String system_;
            private String command_;
            private String resource_;

            /**
             * Arguments come in system, resource, command order; the OID is drawn here, once per
             * method.
             */
            public Method(String system, String resource, String command) {
                system_  = system;
                resource_ = resource;
                command_ = command;
                id_ = new StringBuffer("METHOD").append(OMLWriter.nextOID()).toString();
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

            /**
             * Output looks like <METHOD OID="METHOD5" SYS="s" CMD="c" RES="r"></METHOD>; only the
             * command passes through XMLUtils.escapeCommand, and the other values are appended as
             * given.
             */
            public String forOML() {
                StringBuffer sbuf = new StringBuffer("<METHOD OID=\"").append(id_);
                sbuf.append("\" SYS=\"").append(system_);
                sbuf.append("\" CMD=\"").append(XMLUtils.escapeCommand(command_));
                sbuf.append("\" RES=\"").append(resource_);
                sbuf.append("\"></METHOD>");
                return sbuf.toString();
            }

        }

        private Vector methodsVct_;

        public Access() {
                methodsVct_ = new Vector();
        }

        public void addNewMethod(String system, String resource, String command) {
            methodsVct_.add(new Method(system, resource, command));
        }

        public String forOML() {
            StringBuffer sbuf = new StringBuffer("<ACCESS>");
            for (Iterator it = methodsVct_.iterator(); it.hasNext(); )
                sbuf.append(((Method) it.next()).forOML());
            sbuf.append("</ACCESS>");
            return sbuf.toString();
        }
    }


    /**
     * A generic class for the Inbox and Outbox of the Export program.
     */
    private class Box {

        private class Param {

            private String id_;
            private String name_;
            private String typePrefix_;
            private String type_;

            public Param(String name, String typePrefix, String type) {
                name_ = name;
                typePrefix_ = typePrefix;
                type_ = type;
                id_ = new StringBuffer("PARAM").append(OMLWriter.nextOID()).toString();
            }

            /**
             * TYPE gets the prefix and a colon only when the prefix is non-null and non-empty:
             * prefix xsd, type string and name x give <PARAM OID="PARAM9" TYPE="xsd:string"
             * NAME="x"></PARAM>, while prefix "" gives TYPE="string".
             */
            public String forOML() {
                StringBuffer sbuf = new StringBuffer("<PARAM OID=\"").append(id_); // PARAM
                sbuf.append("\" TYPE=\"");
                if (typePrefix_ != null && !typePrefix_.equals(""))
                    sbuf.append(typePrefix_).append(":");
                sbuf.append(type_);
                // closing tags
                sbuf.append("\" NAME=\"").append(name_).append("\"></PARAM>");
                return sbuf.toString();
            }
        }

        /**
         * mode_ is read only when rendering, so the constructors may set it after adding
         * parameters.
         */
        private Vector paramsVct_;
        private int mode_;

        /**
         * Mode WS.INPUT renders as INBOX and any other value as OUTBOX.
         */
        public Box(int mode) {
            this.paramsVct_ = new Vector();
            this.mode_ = mode;
        }

        /**
         * Parameters become Param entries in array order, each drawing its own OID.
         */
        public Box(Parameter[] params, int mode) {
            this.paramsVct_ = new Vector();
            for (int i=0; i<params.length; i++)
                addNewParameter(params[i], false);
            this.mode_ = mode;
        }

        public Box(Parameter[] params, int mode, boolean nameFromType) {
            this.paramsVct_ = new Vector();
            for (int i=0; i<params.length; i++)
                addNewParameter(params[i], nameFromType);
            this.mode_ = mode;
        }

        public void addNewParameter(String name, String typePrefix, String type) {
            paramsVct_.add(new Param(name, typePrefix, type));
        }

        /**
         * nameFromType chooses between the parameter's getNameFromType and getName for NAME;
         * prefix and type are copied from the parameter.
         */
        public void addNewParameter(Parameter p, boolean nameFromType) {
            String name = (nameFromType ? p.getNameFromType() : p.getName());
            paramsVct_.add(new Param(name, p.getTypePrefix(), p.getType()));
        }


        public String forOML() {
            StringBuffer sbuf = new StringBuffer();
            // WS.INPUT is the inbox, anything else the outbox
            sbuf.append(mode_ == WS.INPUT ? "<INBOX>" : "<OUTBOX>");
            for (Iterator it = paramsVct_.iterator(); it.hasNext(); )
                sbuf.append(((Param) it.next()).forOML());
            sbuf.append(mode_ == WS.INPUT ? "</INBOX>" : "</OUTBOX>");
            return sbuf.toString();
        }
    }

    private String name_;
    private String id_;

    /**
     * Both boxes and the access list start empty, so toOML always emits all three sections even
     * when nothing was added.
     */
    private Box inbox_ = new Box(WS.INPUT);
    private Box outbox_ = new Box(WS.OUTPUT);
    private Access access_ = new Access();

    /**
     * The program's OID is drawn here, after the field initialisers, which draw none.
     */
    public OMLProgram(String name) {
        name_ = name;
        id_ = new StringBuffer("PROGRAM").append(OMLWriter.nextOID()).toString();
    }

    public void addNewInBoxParameter(String name, String typePrefix, String type) {
        inbox_.addNewParameter(name, typePrefix, type);
    }

    public void addNewOutBoxParameter(String name, String typePrefix, String type) {
        outbox_.addNewParameter(name, typePrefix, type);
    }

    public void addNewInBoxParameter(Parameter p, boolean nameFromType) {
        inbox_.addNewParameter(p, nameFromType);
    }


    public void addNewOutBoxParameter(Parameter p, boolean nameFromType) {
        outbox_.addNewParameter(p, nameFromType);
    }

    /**
     * The set methods replace the whole box, discarding parameters added earlier and drawing new
     * OIDs for each of newParameters.
     */
    public void setInBoxParameters(Parameter[] newParameters, boolean nameFromType) {
        inbox_ = new Box(newParameters, WS.INPUT, nameFromType);
    }

    public void setOutBoxParameters(Parameter[] newParameters, boolean nameFromType) {
        outbox_ = new Box(newParameters, WS.OUTPUT, nameFromType);
    }

    /**
     * Same replacement, with NAME taken from each parameter's getName.
     */
    public void setInBoxParameters(Parameter[] newParameters) {
        inbox_ = new Box(newParameters, WS.INPUT);
    }

    public void setOutBoxParameters(Parameter[] newParameters) {
        outbox_ = new Box(newParameters, WS.OUTPUT);
    }

    public void addNewAccessMethod(String system, String resource, String command) {
        access_.addNewMethod(system, resource, command);
    }

    /**
     * A program named p with nothing added renders as <PROGRAM OID="PROGRAM3"
     * NAME="p"><INBOX></INBOX><OUTBOX></OUTBOX><ACCESS></ACCESS></PROGRAM>.
     */
    public String toOML() {
        StringBuffer sbuf = new StringBuffer();
        sbuf.append("<PROGRAM OID=\"").append(id_); // PROGRAM
        sbuf.append("\" NAME=\"").append(name_).append("\">");
        sbuf.append(inbox_.forOML());
        sbuf.append(outbox_.forOML());
        sbuf.append(access_.forOML());
        sbuf.append("</PROGRAM>");
        return sbuf.toString();
    }

    public String getName() {
        return name_;
    }

    /**
     * Renaming changes NAME on the next toOML call; the OID stays the same.
     */
    public void setName(String name) {
        name_ = name;
    }
}
