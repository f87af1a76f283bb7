/*
 * Turns a queue of web-service operations into one OCR XML document of OML programs. For each
 * operation, exportOCRML gathers helper programs for the input parts, then a SOAP program that
 * calls the operation, then helpers for the output parts. Parameters receive this writer in their
 * export calls. The create methods record each built type in per-instance sets, so a type's helper
 * is emitted once per writer and repeat requests return null. The object-id counter is static, so
 * every writer shares it and each new writer resets it.
 */
package ch.ethz.bioopera.ws.tools;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

public class OMLWriter {
    
    private static final Logger log = Logger.getLogger( OMLWriter.class );

    
    /**
     * Next object id to hand out; static, so it is shared by all writers.
     */
    private static int maxOID_;
    
    /**
     * Returns the current value and then increments, e.g. 100 is returned and the counter moves to
     * 101.
     */
    static int nextOID() {return maxOID_++;}
    
    
    /**
     * Prefixed type names whose packers were already built; the sets below do the same for
     * unpackers, list-to-array converters, array-to-list converters and value checkers.
     */
    private HashSet builtPackersFor = new HashSet();
    private HashSet builtUnpackersFor = new HashSet();
    private HashSet builtListToArrayFor = new HashSet();
    private HashSet builtArrayToListFor = new HashSet();
    private HashSet builtValueCheckerFor = new HashSet();


    /**
     * Overwrites the shared counter, so creating a writer also changes the ids any other writer
     * hands out.
     */
    public OMLWriter( int startMaxID ) {
        maxOID_ = startMaxID;
    }


    /**
     * The inbox takes the request parts and the outbox the response parts; the SOAP access method
     * carries the request envelope built by buildWSOpCommand.
     */
    private OMLProgram buildWsOpProgram( Operation op ) {
        OMLProgram prg = new OMLProgram( op.getName() );
        
        prg.setInBoxParameters( op.getRequest().getParts() );
        prg.setOutBoxParameters( op.getResponse().getParts() );
        
        prg.addNewAccessMethod( "SOAP", "soap", buildWSOpCommand( op ) );
        
        return prg;
    }
    
    
    
    /**
     * Orders programs as: for each input part its packers then its value checker, then the
     * operation program, then each output part's unpackers and checker. Both request and response
     * must be set on the operation, since their parts are read without null checks.
     */
    private ProgramList buildWSOpProgramList( Operation op ) {
        
        ProgramList prgList = new ProgramList();
        
        Parameter[] inputParams = op.getRequest().getParts();
        Parameter[] outputParams = op.getResponse().getParts();
        
        for( int i=0; i<inputParams.length; i++ ) {
            
            prgList.appendAll( inputParams[i].exportPackers( this ) );
            prgList.append( inputParams[i].exportValueChecker( this ) );
        }
        prgList.append( buildWsOpProgram( op ) );
        for( int i=0; i<outputParams.length; i++ ) {
            
            prgList.appendAll( outputParams[i].exportUnpackers( this ) );
            prgList.append( outputParams[i].exportValueChecker( this ) );
        }
        return prgList;
    }

    
    /**
     * Wraps the endpoint data and the SOAP body template in OPERAWEBSERVICEREQUEST tags; values
     * are concatenated as they are, without XML escaping.
     */
    private String buildWSOpCommand( Operation op ) {
        String cmd = "<OPERAWEBSERVICEREQUEST>";
        cmd += "<WSDLLOCATION>" + op.getWSDLURL() + "</WSDLLOCATION>";
        cmd += "<SERVICE>" + op.getServiceName() + "</SERVICE>";
        cmd += "<PORT>" + op.getPort() + "</PORT>";
        cmd += "<OPERATION>" + op.getName() + "</OPERATION>";
        cmd += "<XMLMESSAGE>";
        cmd += buildSoapRequestBodyContent( op.getRequest() );           
        cmd += "</XMLMESSAGE>";
        cmd += "<PORTTYPE>" + op.getPortType() + "</PORTTYPE>";
        cmd += "</OPERAWEBSERVICEREQUEST>";
        
        return cmd;
    }

    /**
     * Emits one element per part whose text is a %name% placeholder, e.g. a typed scalar part "id"
     * becomes <id xsi:type="prefix:type">%id%</id>. An untyped part gets no xsi:type.
     */
    private String buildSoapMessageContent( SoapMessage msgRequest ) {
        
        String cmd = "";
        Parameter[] params = msgRequest.getParts();
        for( int i=0; i<params.length; i++ ) {
            
            String ptype = params[i].getType();
            if ( (ptype == null) || (ptype.equals("")) ) {
                
                cmd += "<" + params[i].getName();
                cmd += ">%" + params[i].getName();
                cmd += "%</" + params[i].getName() + ">";
            } else {
                
                cmd += "<" + params[i].getName();
                // Array parts get no attribute and no closing '>' here. The value produced by the
                // list-to-array converter begins with its own xsi:type and arrayType attributes
                // and the '>', so after substitution <genes%genes%</genes> becomes a complete
                // element.
                if (! ( params[i] instanceof ArrayParameter ))  {
                    
                    cmd += " xsi:type=\"" + params[i].getPrefixedType() + "\">";
                }
                cmd += "%" + params[i].getName();
                cmd += "%</" + params[i].getName() + ">";
            }
        }
        return cmd;
    }    
    
    /**
     * Builds the operation element that holds the parts, prefixed with opns when the message has a
     * namespace.
     */
    private String buildSoapRequestBodyContent( SoapMessage msg ) {
        
        // A null message yields a warning text inside the request instead of an exception.
        if ( msg == null ) {
            return "WARNING:buildSoapRequestBodyContent(msg). msg==null !!!";
        }
        
        String content = "";

        String msgOpName = msg.getOpName();
        String msgOpNamespace = msg.getOpNamespace();
        String msgEncodingStyle = msg.getEncodingStyle();

        // The opening tag is left unclosed so the encoding declaration, encodingStyle and
        // namespace declarations can be appended before the '>'.
        content += (msgOpNamespace==null)
                   ? "<" + msgOpName
                   : "<opns:" + msgOpName + " xmlns:opns=\"" + msgOpNamespace + "\"";

        
        content += " " + WS.SOAP_ENC_DECL;
    
        
        content += (msgEncodingStyle != null) 
                   ? " soapenv:encodingStyle=\"" + msgEncodingStyle + "\""
                   : "";

        content += buildRequestCTNSDeclarations( msg ) + ">";

        
        content += buildSoapMessageContent( msg );


        // The closing tag must make the same prefix choice as the opening tag.
        content += ((msgOpNamespace==null)) 
                    ? "</" + msgOpName + ">"
                    : "</opns:" + msgOpName + ">";


        return content;
    }
    

    /**
     * Returns the message's complex-type namespace declarations, each preceded by a space, in
     * sorted order so the output does not depend on the source collection's iteration order.
     */
    private String buildRequestCTNSDeclarations( SoapMessage msgRequest ) {
        
        String s = "";
        Vector ctnsDecls = new Vector( msgRequest.getCtnsDeclarations() );
        // Collections.sort uses natural ordering, so the declarations must be mutually comparable
        // or it throws ClassCastException.
        Collections.sort( ctnsDecls );
        
        Iterator it = ctnsDecls.iterator();
        while( it.hasNext() ) {
            
            s += " " + it.next();
        }
        return s;
    }

    
    
    
    /**
     * Builds the ECHO template for a packer: a root element named after the type, with xsi
     * declared locally, holding one %child% placeholder element per child parameter. As with
     * message parts, array children leave the tag open for the array value's own attributes.
     */
    private String buildPackCommand( ComplexParameter cp ) {
        
        String cmd = "<" + cp.getNameFromType();
        
        cmd += " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
        cmd += " xsi:type=\"" + cp.getPrefixedType() + "\">";

        
        Parameter[] childParams = cp.getChildParameters();
        for( int i=0; i<childParams.length; i++ ) {
            
            String childName = childParams[i].getName();
            cmd += "<" + childName ;
            if (! ( childParams[i] instanceof ArrayParameter ))  {
                
                cmd += " xsi:type=\"" + childParams[i].getPrefixedType() + "\">";
            }
            cmd += "%" + childName + "%</" + childName + ">";
        }
        cmd += "</" + cp.getNameFromType() + ">";
        
        return cmd;
    }
    
    
    // PACK builds a packer, any other mode an unpacker (child unpackers only for UNPACK)
    ProgramList createStructurerProgram( ComplexParameter cp, int mode ) {
        
        // Returns null when this mode was already built for the type's prefixed name, so a shared
        // complex type yields one packer and one unpacker per writer. Otherwise the result is
        // child packers, then the structurer, then child unpackers, each present only in its mode.
        if ( mode == Parameter.PACK ) {
            if ( builtPackersFor.contains( cp.getPrefixedType() ) ) {
                
                return null;
            }
            builtPackersFor.add( cp.getPrefixedType() );
        } else {
            if ( builtUnpackersFor.contains( cp.getPrefixedType() ) ) {
                
                return null;
            }
            builtUnpackersFor.add( cp.getPrefixedType() );
        }
        
        ProgramList packerList = null;
        if ( mode == Parameter.PACK ) {
            
            packerList = new ProgramList();
            Parameter[] childParams = cp.getChildParameters();
            for( int i=0; i<childParams.length; i++ ) {
                packerList.appendAll( childParams[i].exportPackers( this ) );
                packerList.append( childParams[i].exportValueChecker( this ) );
            }
        }
        
        String prgName = ( mode == Parameter.PACK ? "Pack" : "Unpack" ) + "_" + cp.getType();
        OMLProgram structurer = new OMLProgram( prgName );
        
        String cmd;
        if ( mode == Parameter.PACK ) {
            
            // The complex value is the outbox when packing and the inbox when unpacking, with the
            // children on the other side.
            structurer.setInBoxParameters( cp.getChildParameters() );
            structurer.addNewOutBoxParameter( cp, true );
            cmd = buildPackCommand( cp );
        } else {
            
            structurer.addNewInBoxParameter( cp, true );
            structurer.setOutBoxParameters( cp.getChildParameters() );
            // The unpacker's ECHO command is only the placeholder of the complex value itself.
            cmd = "%" + cp.getNameFromType() + "%";
        }
        structurer.addNewAccessMethod( "ECHO", "", cmd );
        
        
        ProgramList unpackerList = null;
        // Only UNPACK adds child unpackers, so modes other than PACK and UNPACK build the unpacker alone.
        if ( mode == Parameter.UNPACK ) {
            
            unpackerList = new ProgramList();
            Parameter[] childParams = cp.getChildParameters();
            for( int i=0; i<childParams.length; i++ ) {
                unpackerList.appendAll( childParams[i].exportUnpackers( this ) );
                unpackerList.append( childParams[i].exportValueChecker( this ) );
            }
        }
        
        // appendAll receives null for whichever list was not built in this mode.
        ProgramList prgList = new ProgramList().appendAll( packerList );
        return prgList.append( structurer ).appendAll( unpackerList );
    }
    
    
    /**
     * Generates script that turns a separator-delimited list into the SOAP-encoded array value.
     * For list "a,b" with separator ",", sArray becomes ' xsi:type="enc:Array"
     * enc:arrayType="elem[2]">' followed by one <item> element for a and one for b, where enc is
     * the SOAP encoding prefix.
     */
    private String buildListToArrayCommand( ArrayParameter ap ) {
        
        String cmd = "";
        
        String listName = "ListOf" + ap.getElementType();
        String arrayName = ap.getNameFromType();
        
        
        // The names ListOf<elementType> and separator must match the inbox names set in
        // createArrayStructurerProgram.
        cmd += "String[] sListItems = " + listName + ".split(" + "separator" + ");";
        

        cmd += "String arrayName = \"" + ap.getNameFromType() + "\";";
        
        
        cmd += "String sArray = \" xsi:type=\\\"" + WS.NS_SOAP_ENC.getPrefix() + ":Array\\\" \";";
        cmd += "sArray += \"" + WS.NS_SOAP_ENC.getPrefix() + ":arrayType=\\\"\";";
        cmd += "sArray += \"" + ap.getPrefixedElementType() + "[\"+sListItems.length+\"]\\\">\";";
        
        
        cmd += "for(int i=0; i<sListItems.length; i++){";
        cmd += "  sArray += \"<item";
        Parameter p = ap.getItemTemplateParameter();
        // Nested array items get no xsi:type and no '>', matching how array values supply their
        // own attributes.
        if (!( p instanceof ArrayParameter )) {
            
            cmd += " xsi:type=\\\"" + p.getPrefixedType() + "\\\">";
        }
        cmd += "\"+ sListItems[i] +\"</";
        cmd += "item>\";";
        cmd += "}";
        
        
        // The result goes to the outbox variable named after the array type.
        cmd += arrayName + " = sArray;";

        return cmd;
    }
    
    
    /**
     * Generates script that reverses the list-to-array step, collecting the text of each item into
     * a separator-delimited list.
     */
    private String buildArrayToListCommand( ArrayParameter ap ) {
        
        String cmd = "";
        
        String arrayName = ap.getNameFromType();
        String listName = "ListOf" + ap.getElementType();
        
        
        // Splitting on "</" leaves every fragment but the first starting with a closing-tag name;
        // the first keeps the enclosing start tag.
        cmd += "String[] sArrayFrags = " + arrayName + ".split(\"</\");";
        
        
        cmd += "sArrayFrags[0] = sArrayFrags[0].substring(sArrayFrags[0].indexOf(\">\")+1);";
        cmd += "int iCut=0;";
        cmd += "StringBuffer listBuf = new StringBuffer();";
        
        // Trace for "<arr x><item t>a</item><item t>b</item></arr>": the fragments are "<arr
        // x><item t>a", "item><item t>b", "item>" and "arr>". After the first is trimmed to "<item
        // t>a", each of the first two loses everything up to the '>' after its '<', giving "a" and
        // "b". The last two fragments hold only closing tags, hence length-2, so the value must
        // include its enclosing element.
        cmd += "for(int i=0; i<sArrayFrags.length-2; i++){";
        cmd += "  iCut = sArrayFrags[i].indexOf(\"<\");";
        cmd += "  iCut = sArrayFrags[i].indexOf(\">\", iCut+1) + 1;";
        cmd += "  listBuf.append(sArrayFrags[i].substring(iCut));";
        cmd += "  listBuf.append(separator);";
        cmd += "}";
        
        // Drops the trailing separator. With zero items the buffer is empty and so is the list.
        cmd += listName + " = listBuf.substring( 0, Math.max( 0, listBuf.length()-";
        cmd += "separator.length() ) );";

        return cmd;
    }

    
    // LIST2ARRAY builds a list-to-array converter, any other mode an array-to-list converter
    ProgramList createArrayStructurerProgram( ArrayParameter ap, int mode ) {
        
        // Same once-per-type rule as createStructurerProgram, keyed on the array's prefixed type
        // and the direction.
        if ( mode == Parameter.LIST2ARRAY ) {
            if ( builtListToArrayFor.contains( ap.getPrefixedType() ) ) {
                
                return null;
            }
            builtListToArrayFor.add( ap.getPrefixedType() );
        } else {
            if ( builtArrayToListFor.contains( ap.getPrefixedType() ) ) {
                
                return null;
            }
            builtArrayToListFor.add( ap.getPrefixedType() );
        }
        
        Parameter apItem = ap.getItemTemplateParameter();
        
        ProgramList packerList = null;
        if ( mode == Parameter.LIST2ARRAY ) {
            
            packerList = new ProgramList().appendAll( apItem.exportPackers( this ) );
            packerList.append( apItem.exportValueChecker( this ) );
        }
        
        // e.g. "ArrayFrom_ListOf" plus the item type for list-to-array, "ListFrom_" plus the array
        // type otherwise.
        String prgName = ( mode == Parameter.LIST2ARRAY )
                         ? "ArrayFrom_ListOf" + apItem.getType()
                         : "ListFrom_" + ap.getType();
        
        OMLProgram arrayStructurer = new OMLProgram( prgName );

        
        if ( mode == Parameter.LIST2ARRAY ) {
            
            // All three ports are plain strings; their names are the variables the generated
            // script reads and writes.
            arrayStructurer.addNewInBoxParameter( "ListOf" + ap.getElementType(), "", "String" );
            arrayStructurer.addNewInBoxParameter( "separator", "", "String" );
            arrayStructurer.addNewOutBoxParameter( ap.getNameFromType(), "", "String" );
        } else {
            
            arrayStructurer.addNewInBoxParameter( ap.getNameFromType(), "", "String" );
            arrayStructurer.addNewInBoxParameter( "separator", "", "String" );
            arrayStructurer.addNewOutBoxParameter( "ListOf" + ap.getElementType(), "", "String" );
        }

        
        String cmd = (mode == Parameter.LIST2ARRAY)
                     ? buildListToArrayCommand( ap )
                     : buildArrayToListCommand( ap );
        arrayStructurer.addNewAccessMethod( "JAVASCRIPT", "", cmd );
        
        
        ProgramList unpackerList = null;
        // Item unpackers are added only for ARRAY2LIST, so other non-LIST2ARRAY modes build the
        // converter alone.
        if ( mode == Parameter.ARRAY2LIST ) {
            unpackerList = new ProgramList().appendAll( apItem.exportUnpackers( this ) );
            unpackerList.append( apItem.exportValueChecker( this ) );
        }
        
        ProgramList prgList = new ProgramList().appendAll( packerList );
        return prgList.append( arrayStructurer ).appendAll( unpackerList );
    }


    
    /**
     * Builds at most one checker per prefixed type and returns null for later requests. The
     * checker takes the value as a string inbox named after the type and runs the generated check
     * script.
     */
    OMLProgram createValueCheckerProgram( Parameter p ) {
        
        if ( builtValueCheckerFor.contains( p.getPrefixedType() ) ) {

            return null;
        }
        builtValueCheckerFor.add( p.getPrefixedType() );
 
        String prgName = "Check_" + p.getType();
        OMLProgram checker = new OMLProgram( prgName );
        
        
        checker.addNewInBoxParameter( p.getNameFromType(), "", "String" );
        
        String cmd = buildCheckCommand( p );
        checker.addNewAccessMethod( "JAVASCRIPT", "", cmd );
        return checker;
    }
    
    
    /**
     * Only enumeration parameters get a real check; every other type gets an empty script, yet its
     * checker program is still created.
     */
    private String buildCheckCommand( Parameter p ) {
        
        if ( p instanceof EnumerationParameter ) {
            return buildEnumerationCheckCommand( (EnumerationParameter) p );
        }
        
        return "";
    }
    
    
    /**
     * Generates script that throws when the value is not among the allowed ones. With values A and
     * B it declares {"A","B"}; with none it declares an empty array, so every value fails. Values
     * are quoted but not escaped.
     */
    private String buildEnumerationCheckCommand( EnumerationParameter ep ) {
        
        String cmd = "";
        String paramName = ep.getNameFromType();
        String paramType = ep.getType();
        
        cmd += "String[] enum = {";
        for ( Iterator enumIter = ep.getEnumValues().iterator(); enumIter.hasNext(); ) {
            cmd += "\"" + enumIter.next() + "\"";
            if ( enumIter.hasNext() ){cmd += ",";}
        }
        cmd += "};";
        
        
        cmd += "java.util.List enumList = java.util.Arrays.asList(enum);";
        cmd += "java.util.HashSet enumHash = new java.util.HashSet(enumList);";
        
        // The thrown message names the offending value and the type.
        cmd += "if(!enumHash.contains(" + paramName + ")){  throw new Exception(\"";
        cmd += "Value-check failed with value: \"+ " + paramName + " +\"";
        cmd += " for the type: " + paramType + "\");  }";
        
        return cmd;
    }
    

    /**
     * Collects the programs of each queued operation in queue order; the queue elements must be
     * Operation instances.
     */
    public String exportOCRML( Vector exportQueue ) throws IOException {
        
        ProgramList programs = new ProgramList();
        
        Iterator iter = exportQueue.iterator();
        while( iter.hasNext() ) {
            
            programs.appendAll( buildWSOpProgramList( (Operation) iter.next() ) );
        }
        // Runs once, after every operation's programs are gathered, so it sees the whole list.
        programs.enumerateNameDoubles();
        
        // MAXID takes the counter's current value and advances it, e.g. a writer built with 100
        // and no other id requests writes MAXID="100".
        String export = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OCR VER=\"1.0\" MAXID=\"" + nextOID() + "\">"; 
        export += programs.toOML();
        export += "</OCR>";

        return export;
    }

}
