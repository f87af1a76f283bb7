/*
 * Defines the string constants that the OML classes use as element tags and attribute keys. The
 * Gen classes pass them to their superclass constructors, to doc.setAttribute and
 * doc.getAttributeValue, and to GenFactory's map. Because these are interface fields, every
 * constant is implicitly public, static and final, so the written modifiers add nothing. Many
 * different names share one value, for example LIVE_PROCESS and PROCESSREF are both "PROCESS".
 * Code that matches on the string cannot tell such names apart, and changing one value changes
 * what every user of it reads and writes.
 */
package ch.ethz.bioopera.api.oml;

/**
 * Some tag definitions.
 */

public interface OMLTags
{
    /**
     * The only value here that is not made of letters, so it cannot equal any other constant in
     * this interface.
     */
    public static final String ANY                      = "*";

    /**
     * Names and values often differ, so always use the constant rather than spelling out its name:
     * ROOT is written as "OCR" and ID as "OID".
     */
    public static final String ROOT                     = "OCR";
    public static final String PROCLIST                 = "PROCS";
    public static final String PROGRAMLIST              = "PROGRAMS";
    public static final String RESLIST                  = "RESOURCES";
    public static final String MAXID                    = "MAXID";
    public static final String ID                       = "OID";
    public static final String NAME                     = "NAME";
    public static final String DESC                     = "DESC";
    public static final String DIRTY                    = "DIRTY";

    /**
     * GenFactory keys GenParameter on PARAM. TYPE, RESTYPE and REFTYPE all hold "TYPE", so they
     * are interchangeable wherever the string itself is used.
     */
    public static final String PARAM                    = "PARAM";
    public static final String TYPE                     = "TYPE";
    public static final String VALUE                    = "VALUE";

    /**
     * GenBlackBox passes INBOX to addChild for input parameters and OUTBOX for output parameters.
     */
    public static final String INBOX                    = "INBOX";
    public static final String OUTBOX                   = "OUTBOX";

    /**
     * PROCESS holds "PROC", while LIVE_PROCESS holds "PROCESS". GenFactory maps "PROC" to
     * GenProcess and "PROCESS" to GenLiveTemplate, so mixing up the two names selects the other
     * class.
     */
    public static final String PROCESS                  = "PROC";
    public static final String TASKLIST                 = "TASKS";
    public static final String VIEWS                    = "VIEWS";
    public static final String DATAFLOW                 = "DATAFLOW";
    public static final String SYSDATAFLOW              = "SYSDFW";
    public static final String AUTHOR                   = "AUTHOR";
    public static final String CONSTS                   = "CONSTS";
    public static final String PUBLISHED                = "PBS";
    public static final String ABSTRACT                 = "ABS";

    /**
     * SUBPROC holds "SUB", SUBPROCESS holds "SUBPROC" and LIVE_SUBPROCESS holds "SUBPROCESS", so
     * all three values differ from their names. GenFactory keys GenSubProcess on "SUB" and
     * GenLiveSubProcess on "SUBPROCESS".
     */
    public static final String SUBPROC                  = "SUB";
    public static final String SYSINTERFACE             = "SYSINTF";

    /**
     * Same value as PROCESSREF, so a lookup by "PROCESS" cannot tell the two apart.
     */
    public static final String LIVE_PROCESS             = "PROCESS";
    public static final String POID                     = "POID";
    /**
     * The value is "DATE", not "PROCESSDATE".
     */
    public static final String PROCESSDATE              = "DATE";
    public static final String PROCESS_NUMAI            = "NUMAI";
    public static final String PROCESS_NUMFI            = "NUMFI";
    public static final String PROCESS_NUMFA            = "NUMFA";
    public static final String PROCESS_NUMAB            = "NUMAB";
    public static final String PROCESS_EXEC             = "EXECUTABLE";
    public static final String PROCESS_NEEDSOML         = "NEEDOML";

    public static final String LIVE_INSTANCES           = "INSTANCES";
    public static final String LIVE_INSTANCE            = "INSTANCE";
    public static final String IOID                     = "IOID";
    public static final String TOID                     = "TOID"; // Template OID
    /**
     * "CPU" is also the value of HOST_CPUNUM, GROUP_CPU and PEC_CPU.
     */
    public static final String LIVE_CPUTIME             = "CPU";
    public static final String LIVE_REALTIME            = "REAL";
    public static final String LIVE_WALLTIME            = "WALL";
    public static final String LIVE_OWNER               = "OWNER";

    /**
     * LIVE_ACTY_HOST holds the same "HOSTNAME".
     */
    public static final String LIVE_HOSTNAME            = "HOSTNAME";

    /**
     * LIVE_STARTDT has the same value as SYS_STARTDT and JOB_STARTDT.
     */
    public static final String LIVE_ENDDT               = "ENDDT";
    public static final String LIVE_READYDT             = "READYDT";
    public static final String LIVE_STARTDT             = "STARTDT";
    /**
     * "STATE" is shared with HOST_STATE, SYS_STATE and JOB_STATE.
     */
    public static final String LIVE_STATE               = "STATE";
    public static final String WHITEBOARD               = "WHITEBOARD";

    /**
     * RESTART holds the same "RESTART".
     */
    public static final String LIVE_RESTART             = "RESTART";
    public static final String LIVE_MAXRESTART          = "MAXRESTART";

    public static final String LIVE_PARENTIOID          = "PARENTIOID";
    public static final String LIVE_PARENTPOID          = "PARENTPOID";
    public static final String LIVE_PARENTTOID          = "PARENTTOID";
    public static final String LIVE_PARENTNAME          = "PARENTNAME";

    /**
     * GenFactory registers GenLiveLog under EVENT. EVENT_TIME equals TIME and EVENT_HOST equals
     * HOST.
     */
    public static final String LOG                      = "LOG";
    public static final String EVENT                    = "EVENT";
    public static final String EVENT_TIME               = "TIME";
    public static final String EVENT_WHAT               = "WHAT";
    public static final String EVENT_HOST               = "HOST";
    public static final String EVENT_SERVICE            = "SERVICE";

    public static final String SUBPROCESS               = "SUBPROC";
    /**
     * Equal to LIVE_PROCESS, so in GenFactory's map this value resolves to GenLiveTemplate.
     */
    public static final String PROCESSREF               = "PROCESS";
    public static final String PROCESSREFID             = "PROCESSID";
    public static final String SP_REMOTE                = "REMOTE";
    public static final String SP_REMOTEGROUP           = "RGROUP";

    /**
     * GenActivity's element tag. The live form, LIVE_ACTIVITY, is the shorter "ACTY".
     */
    public static final String ACTIVITY                 = "ACTIVITY";
    /**
     * GenActivity stores the program name under this key. Its value "PROGRAM" is also the element
     * tag that GenFactory maps to GenProgram.
     */
    public static final String PROGRAMREF               = "PROGRAM";
    /**
     * GenActivity stores the program ID under this key.
     */
    public static final String PROGRAMREFID             = "PROGRAMID";
    public static final String ACTIVATOR                = "ACT";
    public static final String CONDITION                = "COND";
    public static final String PRIORITY                 = "PRY";
    public static final String FAILH                    = "FAILH";
    public static final String SYNCH                    = "SYNCH";
    public static final String DEP                      = "DEP";
    /**
     * GenBinding's element tag is "BIND". DEST through SOURCETYPE below are that class's attribute
     * keys, one set for each end.
     */
    public static final String BINDING                  = "BIND";
    public static final String DEST                     = "DEST";
    public static final String SOURCE                   = "SRC";
    public static final String DESTTID                  = "DESTTID";
    public static final String DESTPID                  = "DESTPID";
    public static final String SOURCETID                = "SRCTID";
    public static final String SOURCEPID                = "SRCPID";
    public static final String DESTTYPE                 = "DESTTYP"; // Destination type
    public static final String SOURCETYPE               = "SRCTYP"; // Source type

    public static final String ACTIONTYPE               = "ACTION";
    public static final String ACTIONREF                = "AREF";
    public static final String CONST                    = "CONST";
    public static final String BINDINGACTION            = "BINDACTION";
    public static final String PARALLEL                 = "PARALLEL";
    public static final String REMOTESP                 = "REMOTESP";
    public static final String SHOWBOXES                = "SHOWBOX";
    public static final String SPLITPATTERN             = "SPLIT";

    public static final String LIVE_EXPLOSIVE           = "ISEXPL";
    public static final String LIVE_SUBPROCESS          = "SUBPROCESS";
    public static final String LIVE_ACTIVITY            = "ACTY";
    public static final String LIVE_ACTY_HOST           = "HOSTNAME";
    public static final String LIVE_ACTY_PROG           = "PROGNAME";
    public static final String LIVE_CALLEEIOID          = "CALLEEIOID";
    public static final String LIVE_CALLEEPOID          = "CALLEEPOID";
    public static final String LIVE_CALLEETOID          = "CALLEETOID";
    public static final String LIVE_CALLEENAME          = "CALLEENAME";

    /**
     * Same value as PROGRAMREF. Here it serves as GenProgram's element tag in GenFactory.
     */
    public static final String PROGRAM                  = "PROGRAM";
    /**
     * Same value as LIVE_RESTART.
     */
    public static final String RESTART                  = "RESTART";
    public static final String SIZE                     = "SIZE";
    public static final String ACCESS                   = "ACCESS";
    public static final String METHOD                   = "METHOD";
    /**
     * GenAccessMethod's three attribute keys are RESOURCEREF, SYSTEM and COMMAND. RESOURCEREF's
     * "RES" equals RESITEM.
     */
    public static final String RESOURCEREF              = "RES";
    public static final String SYSTEM                   = "SYS";
    /**
     * JOB_CMD holds the same "CMD".
     */
    public static final String COMMAND                  = "CMD";

    /**
     * The value is "GROUP", and GROUP_ITEMS is "RESITEMS", so neither matches its name.
     */
    public static final String RESGROUP                 = "GROUP";
    public static final String GROUP_ITEMS              = "RESITEMS";
    public static final String TIME                     = "TIME";
    public static final String HOST                     = "HOST";
    public static final String HOST_ADDRESS             = "IP";
    public static final String HOST_CPUNUM              = "CPU";
    public static final String HOST_RAMSIZE             = "RAM";
    public static final String HOST_PERF                = "PERF";

    public static final String HOST_TUNNEL              = "TUNNEL";
    public static final String HOST_TUNNELPORT          = "TPORT";

    public static final String RESITEM                  = "RES";
    public static final String RESTYPE                  = "TYPE";
    /**
     * Same "REF" as REF.
     */
    public static final String RESREFID                 = "REF";
    public static final String RES_ENABLED              = "ENABLED";

    /**
     * "LOAD" is shared with SYS_LOAD and PEC_LOAD.
     */
    public static final String HOST_LOAD                = "LOAD";
    public static final String HOST_STATE               = "STATE";
    public static final String HOST_STATUS              = "STATUS";
    /**
     * HOST_JOBS equals GROUP_JOBS, and HOST_REMJOBS equals GROUP_REMOTEJOBS.
     */
    public static final String HOST_JOBS                = "LOCALJOBS";
    public static final String HOST_REMJOBS             = "REMOTEJOBS";
    /**
     * The HOST memory and swap keys reuse the PEC values: TOTALMEM, FREEMEM, TOTALSWAP and
     * FREESWAP. FREESWAP is also GROUP_FREESWAP.
     */
    public static final String HOST_TOTALMEM            = "TOTALMEM";
    public static final String HOST_FREEMEM             = "FREEMEM";
    public static final String HOST_TOTALSWAP           = "TOTALSWAP";
    public static final String HOST_FREESWAP            = "FREESWAP";
    /**
     * Same value as SYS_OVERLOADED.
     */
    public static final String HOST_OVERLOADED          = "OVERLOADED";
    public static final String HOST_SIP                 = "SIP";

    /**
     * GROUP_NUMAVAILABLE equals SYS_NUMAVAILABLE. GROUP_NUMITEMS is written as "NUMHOSTS", not
     * "NUMITEMS".
     */
    public static final String GROUP_NUMAVAILABLE       = "NUMAVAILABLE";
    public static final String GROUP_NUMITEMS           = "NUMHOSTS";
    public static final String GROUP_NUMENABLED         = "NUMENABLED";
    public static final String GROUP_SWAP               = "SWAP";
    public static final String GROUP_FREESWAP           = "FREESWAP";
    /**
     * Same "RAM" as HOST_RAMSIZE.
     */
    public static final String GROUP_RAM                = "RAM";
    public static final String GROUP_FREERAM             = "FREERAM";
    public static final String GROUP_CPU                = "CPU";
    public static final String GROUP_SUMLOAD            = "SUMLOAD";
    public static final String GROUP_JOBS               = "LOCALJOBS";
    public static final String GROUP_REMOTEJOBS         = "REMOTEJOBS";

    public static final String RESLOG                   = "RESLOG"; // RESource Log

    /**
     * GenFactory registers GenView under VIEW.
     */
    public static final String VIEW                     = "VIEW";
    public static final String BOXES                    = "BOXES";
    public static final String ARROWS                   = "ARROWS";
    public static final String PAPER                    = "PAPER";
    public static final String VTYPE                    = "VTYPE";
    public static final String ELEMENTGROUPS            = "ELEMENTGROUPS";
    /**
     * GenFactory keys GenTextBox on "TBOX" and GenRefBox on "RBOX", not on the longer names.
     */
    public static final String TEXTBOX                  = "TBOX";
    public static final String REFBOX                   = "RBOX";

    /**
     * ARROW and ELEMENTGROUP are the element tags that GenArrow and GenGroupBox pass to their
     * superclass.
     */
    public static final String ARROW                    = "ARROW";
    public static final String ELEMENTGROUP             = "ELEMENTGROUP";
    /**
     * GenBox stores its X, Y, DX and DY attributes under these four keys.
     */
    public static final String X                        = "X";
    public static final String Y                        = "Y";
    public static final String DX                       = "DX";
    public static final String DY                       = "DY";
    public static final String TOPLEVELGROUP            = "TOPLEVELGROUP";
    public static final String TEXT                     = "TEXT";
    public static final String REF                      = "REF";
    public static final String REFTYPE                  = "TYPE";
    public static final String REFNAME                  = "REFNAME";
    public static final String REFNAME2                 = "REFNAME2";

    /**
     * GenArrow's attribute keys are ID1, ID2, ARROWTYPE and CONTROLPOINTS. GenGroupBox uses
     * GROUPMEMBERS.
     */
    public static final String ID1                      = "ID1";
    public static final String ID2                      = "ID2";
    public static final String ARROWTYPE                = "ARROWTYPE";
    public static final String CONTROLPOINTS            = "CONTROLPOINTS";
    public static final String GROUPMEMBERS             = "GROUPMEMBERS";

    public static final String INFOS                    = "INFOS";
    public static final String OS                       = "OS";
    public static final String VERSION                  = "VERSION";
    public static final String USER                     = "USER";
    public static final String SYS_HOSTIP               = "HOSTIP";
    public static final String HOSTPORT                 = "HOSTPORT";
    public static final String SYS_STARTDT              = "STARTDT";
    public static final String SYS_STATE                = "STATE";
    public static final String SYS_REMOTE_IP            = "REMOTEIP";
    public static final String SYS_REMOTE_PORT          = "REMOTEPORT";
    public static final String SYS_OVERLOADED           = "OVERLOADED";
    public static final String SYS_LOAD                 = "LOAD";
    public static final String SYS_WJOBS                = "WJOBS";
    public static final String SYS_TJOBS                = "TJOBS";
    public static final String SYS_ALJOBS               = "AJOBSLOCAL";
    public static final String SYS_ARJOBS               = "AJOBSREMOTE";
    public static final String SYS_NUMSERVICES          = "NUMSERVICES";
    public static final String SYS_NUMAVAILABLE         = "NUMAVAILABLE";
    public static final String SYS_NUMOVERLOADED        = "NUMOVERLOADED";
    public static final String SYS_UPDATEDT             = "UPDATEDT";
    /**
     * Same value as HOST_STATUS.
     */
    public static final String SYS_STATUS               = "STATUS";
    /**
     * The value is "ERRMSG", not "ERROR".
     */
    public static final String SYS_ERROR                = "ERRMSG";
    public static final String SYS_ERRCODE              = "ERRCODE";

    public static final String PECINFO                  = "PECINFO";
    public static final String PEC_CPU                  = "CPU";
    public static final String PEC_TOTALMEM             = "TOTALMEM";
    public static final String PEC_TOTALSWAP            = "TOTALSWAP";
    public static final String PEC_LOAD                 = "LOAD";
    public static final String PEC_AJOBS                = "AJOBS";
    public static final String PEC_TJOBS                = "TJOBS";
    public static final String PEC_FREEMEM              = "FREEMEM";
    public static final String PEC_FREESWAP             = "FREESWAP";
    public static final String PEC_LSINTERVAL           = "LSINTERVAL";
    public static final String PEC_LSTOTAL              = "LSTOTAL";
    public static final String PEC_LSPROP               = "LSPROP";
    public static final String PEC_SREALTIME            = "SREALTIME";
    public static final String PEC_SCPUTIME             = "SCPUTIME";
    public static final String PEC_PERF                 = "PERF";

    /**
     * JOBLIST is "JOBS" and PECJOBINFO is "JOB", which differ only by the final letter.
     */
    public static final String JOBLIST                  = "JOBS";
    public static final String PECJOBINFO               = "JOB";
    /**
     * The only lowercase value here. A case-sensitive comparison such as String.equals against
     * "PECDATA" will not match it.
     */
    public static final String PECDATA                  = "pecdata";
    public static final String JOB_CMD                  = "CMD";
    public static final String JOB_STATE                = "STATE";
    public static final String JOB_REALTIME             = "REALTIME";
    public static final String JOB_CPUTIME              = "CPUTIME";
    public static final String JOB_STARTDT              = "STARTDT";

    public static final String CFG                      = "CFG";
    public static final String ISDINFO                  = "ISDINFO";
    
    public static final String RTINFO                   = "RTINFO";
    public static final String RTINFO_ISLB              = "ISLB";
    public static final String SOAPXYINFO               = "SOAPXYINFO";
}
