/*
 * Numeric codes shared by both ends of the API protocol: request opcodes, reply result codes, and
 * the argument values that requests carry. These are filters, signals, bit masks, event types and
 * security flags. Interface fields are implicitly static and final, so every value is a
 * compile-time constant, and APIConnection can use them as switch labels.
 */
package ch.ethz.bioopera.api;

public interface APIConsts {
	// dispatcher messages
    public final int SHUTDOWN = 100;
    /**
     * Only the _REDIRECT form of this opcode appears among handleCode's switch labels, so a bare
     * SHUTDOWNWHENEMPTY is answered with BAD_OPCODE.
     */
    public final int SHUTDOWNWHENEMPTY = 110;
    public final int TELLSTATUS = 101;
    public final int TELLSTATUS_XML = 111;
    /**
     * Not among handleCode's switch labels, so it gets a BAD_OPCODE reply.
     */
    public final int TELLLOAD = 112;

	// client API messages
    public final int PASSTHROUGH = 999;
    public final int LOGOUT = 1000;
    public final int LOGIN = 1001;
    public final int GET_TEMPLATE_LIST = 1002;
    public final int GET_INSTANCE_LIST = 1003;
    public final int GET_INSTMON_LIST = 1004;
    public final int TEMPLATE_GET_ONE = 1005;
    public final int GET_RESOURCE_LIST = 1006;
    public final int INSTANCE_START_PROCESS = 1007;
    /**
     * LOAD_PROCESS, the TEMPLATE_LOAD_* and RESOURCE_LOAD_* codes, SCHEDULER_SET_POLICY,
     * RELOAD_RESOURCES, QUERY_PROCESS and LOAD_UPDATE are not among handleCode's switch labels.
     */
    public final int LOAD_PROCESS = 1008;
    public final int INSTANCE_SIGNAL_TASK = 1009;
    public final int INSTANCE_SIGNAL_PROCESS = 1010;
    public final int TEMPLATE_DELETE = 1011;
    public final int TEMPLATE_PUBLISH = 1012;
    public final int TEMPLATE_LOAD_DATA = 1013;
    public final int TEMPLATE_LOAD_PATH = 1014;
    public final int TEMPLATE_GET_OML = 1015;
    public final int TEMPLATE_PROGRAMS_LOAD_DATA = 1016;
    public final int LOAD_PROGRAM_DB = 1017;
    public final int RESOURCE_SIGNAL = 1018;
    public final int SCHEDULER_SET_POLICY = 1019;
    public final int RESOURCE_LOAD_DATA = 1020;
    public final int RESOURCE_LOAD_PATH = 1021;
    public final int RELOAD_RESOURCES = 1022;
    /**
     * Shares a handler with GET_INSTANCE_LIST; only the long/short format flag differs.
     */
    public final int GET_INSTANCE_SHORT_LIST = 1023;
    public final int GET_INSTMON_LOG = 1024;
    public final int GET_RES_AVAIL_LOG = 1025;
    public final int TELLSTATUS_XML_REDIRECT = 1026;
    public final int SHUTDOWN_REDIRECT = 1027;
    public final int SHUTDOWNWHENEMPTY_REDIRECT = 1028;
    public final int QUERY_PROCESS = 1029;
    public final int LOAD_UPDATE = 1030;
    public final int TELLLOAD_REDIRECT = 1031;
    /**
     * Dispatched together with GET_INSTMON_LIST and answered with the same list.
     */
    public final int DUMP_INST = 1032;
    
	// Security messages
    public final int SU_LOGIN = 1099;

	// Events messages
    public final int SUBSCRIBE = 2001;
    /**
     * Unlike SUBSCRIBE, the port comes first in UNSUBSCRIBE and UNSUBSCRIBE_ALL.
     */
    public final int UNSUBSCRIBE = 2002;
    public final int UNSUBSCRIBE_ALL = 2003;
    public final int OPEN_LISTENER = 2004;
    /**
     * Starts a sequence of event records rather than one request, and gets no reply when it
     * succeeds.
     */
    public final int EVENT_NOTIFICATION = 2005;

    // Security related codes
    // a name starting with SEC_ expresses an allowed operation
    public final int SEC_GET_OBJECT_INFO = 3000;   
    public final int SEC_CREATE_USER = 3001;   
    public final int SEC_DELETE_USER = 3002;
    public final int SEC_CHANGE_USER = 3003;   
    public final int SEC_GET_USER_INFO = 3004;   
    public final int SEC_CREATE_GROUP = 3005;   
    public final int SEC_DELETE_GROUP = 3006;   
    public final int SEC_GET_MEMBERS = 3007;   
    public final int SEC_GET_PARENTS = 3008;   
    public final int SEC_ADD_MEMBER = 3009;   
    public final int SEC_REMOVE_MEMBER = 3010;   
    public final int SEC_GET_ACCESS_FROM_SUBJECTS = 3011;   
    public final int SEC_GET_ACCESS_TO_OBJECTS = 3012;   
    public final int SEC_GRANT_RIGHTS = 3013;   
    public final int SEC_REVOKE_RIGHTS = 3014;   
    public final int SEC_GET_RIGHTS = 3015;   
    public final int SEC_SET_UNIX_LOGIN = 3100;   
    public final int SEC_CLEAR_UNIX_LOGIN = 3101;   

    // return codes
    public final int OK = 0;
    /**
     * Non-negative codes mean success; every error code below is negative.
     */
    public final int SHUTDOWN_OK = 1;
    /**
     * APIException's message-only and no-argument constructors both report this value.
     */
    public final int ERROR = -1;
    /**
     * Sent for any opcode that handleCode does not dispatch.
     */
    public final int BAD_OPCODE = -2;
    public final int ERROR_CONNECT = -3;

    /**
     * Errors at -1001 and below are tied to specific domain failures; the -3000 block relates to
     * tokens and security objects.
     */
    public final int BAD_USER_PASSWORD = -1001;
    public final int NO_SUCH_TEMPLATE = -1005;
    public final int TEMPLATE_ALREADY_EXISTS = -1006;
    public final int PROC_NOT_INSTANTIATED = -1008;    
    public final int NO_SUCH_INSTANCE = -1011;    
    public final int INSTANCE_STILL_ACTIVE = -1012;
    // The server encountered an error parsing the OCR template
    public final int OCR_PARSE_ERROR = -1013;

    public final int FILE_NOT_FOUND = -1014;
    public final int NO_OML_DATA = -1015;
    public final int RESOURCE_NOT_FOUND = -1018;
    public final int RESOURCE_STILL_USED = -1017;
    public final int BAD_SCHEDULER_POLICY = -1019;

    /**
     * INVALID_TOKEN starts the -3000 block of security error codes.
     */
    public final int INVALID_TOKEN = -3000;
    public final int INVALID_OBJECT_ID = -3001;
    public final int INVALID_OBJECT_NAME = -3002;
    public final int INVALID_USER_NAME = -3003;
    public final int NAME_ALREADY_EXISTS = -3004;
    public final int PROTECTED_OBJECT = -3005;
    public final int NOT_A_SINGLE = -3006;
    public final int NOT_A_GROUP = -3007;
    public final int WRONG_TYPE = -3008;
    public final int TYPE_MISMATCH = -3009;
    public final int GROUP_CYCLE = -3010;
    public final int GROUP_NOT_EMPTY = -3011;
    public final int NO_REFERENCE = -3012;
    public final int INVALID_NAME = -3013;
    public final int ACCESS_DENIED = -3014;
    public final int INVALID_MAPPING = -3015;

    // GET_INSTANCE_LIST filter codes
    // a name starting with FILTER establishes the type of instance to be retrieved
    public final int FILTER_ACTIVE = 0;
    /**
     * Filter codes are plain values, not bits: FILTER_ALL (3) is not FILTER_FINISHED (1) combined
     * with FILTER_FAILED (2).
     */
    public final int FILTER_FINISHED = 1;
    public final int FILTER_FAILED = 2;
    public final int FILTER_ALL = 3;
    public final int FILTER_NONACTIVE = 4;
    public final int FILTER_ABORTED = 5;

    // instance signal codes
    // names starting with SIGNAL signal that the process or one of its tasks has to execute a required operation
    public final int SIGNAL_DELETE = 10;
    /**
     * Process and task signals use 10 to 15; resource signals use a separate 20 to 23 range.
     */
    public final int SIGNAL_KILL = 11;
    public final int SIGNAL_STOP = 12;
    public final int SIGNAL_PAUSE = 13;
    public final int SIGNAL_CONTINUE = 14;
    public final int SIGNAL_RESTART = 15;  
    
    public final int RES_SIGNAL_DELETE = 20;
    public final int RES_SIGNAL_DISABLE = 21;
    public final int RES_SIGNAL_ENABLE = 22;
    public final int RES_SIGNAL_UPDATE = 23;

	//availability codes
    public final int RES_ENABLED= 1;
    /**
     * These state values are not bit masks: RES_AVAILABLE is 3, while the matching filter bit
     * RES_FILTER_AVAILABLE is 4.
     */
    public final int RES_DISABLED= 2;
    public final int RES_AVAILABLE= 3;
    public final int RES_UNAVAILABLE= 4;

    // bit masks for GET_RESOURCE_LIST requests (may be added)
    public final int RES_FILTER_ENABLED = 1;
    /**
     * Single bits that can be OR-ed together.
     */
    public final int RES_FILTER_DISABLED = 2;
    public final int RES_FILTER_AVAILABLE = 4;
    public final int RES_FILTER_UNAVAILABLE = 8;

    /**
     * XABLED is ENABLED|DISABLED (1|2 = 3), XAVAIL is AVAILABLE|UNAVAILABLE (4|8 = 12), and ALL is
     * all four bits (15).
     */
    public final int RES_FILTER_XABLED = 3;
    public final int RES_FILTER_XAVAIL = 12;
    public final int RES_FILTER_ALL = 15;

    // bit masks for detail level in GET_RESOURCE_LIST returns
    public final int RES_LIST_TOP = 1;
    public final int RES_LIST_CONTENTS = 2;
    public final int RES_LIST_FLAT = 4;
    /**
     * TOP|CONTENTS|FLAT, i.e. 1|2|4 = 7.
     */
    public final int RES_LIST_ALL = 7;

    //EVENT TYPES
    public final int PROCESS_EVENT = 31;
    public final int TASK_EVENT = 32;
    public final int RESOURCE_EVENT = 33;
    /**
     * The _ALL variants are the base event type plus 100, e.g. PROCESS_EVENT 31 becomes 131.
     */
    public final int PROCESS_ALL_EVENT = 131;
    public final int TASK_ALL_EVENT = 132;
    
    //EVENT CONSTANTS
    public final int BEGIN_SEND_EVENT = 40;
    public final int CLOSE_LISTENER = 41;
    public final int EVENT_FINISHED = 200;
    /**
     * handle_EVENTS keeps reading records only while it sees this value; any other integer ends
     * the stream.
     */
    public final int EVENT_CONTINUE = 299;
    public final int EVENT_ERROR = 201;

    // dispatcher program IDs
    public final int PEC = 0;
    public final int RT = 1;
    public final int IS = 2;
    public final int SOAPXY = 3;	
    
    // security object types
    public final short SEC_OBJTYPE_OBJECT = 0;                
    public final short SEC_OBJTYPE_TEMPLATE = 1;                
    public final short SEC_OBJTYPE_INSTANCE = 2;
    public final short SEC_OBJTYPE_RESOURCE = 3;
    public final short SEC_OBJTYPE_USER = 4;
    public final short SEC_OBJTYPE_SERVER = 5;
    /**
     * Same value as SEC_OBJTYPE_OBJECT, so a receiver cannot tell the two apart.
     */
    public final short SEC_OBJTYPE_ANY = 0;

    public final short SEC_GRPTYPE_ANY = 0;
    public final short SEC_GRPTYPE_SINGLE = 1;
    public final short SEC_GRPTYPE_GROUP = 2;

    public final short SEC_AC_NONE = 0;
    public final short SEC_AC_OBJ_READ = 1;                
    public final short SEC_AC_OBJ_WRITE = 2;                
    public final short SEC_AC_GRP_ADD = 4;                
    public final short SEC_AC_GRP_REMOVE = 8; 
    public final short SEC_AC_LIST = 16;                
    public final short SEC_AC_GRANT = 32;
    /**
     * Sum of every access bit above: 1+2+4+8+16+32 = 63.
     */
    public final short SEC_AC_ALL = 63;
}
