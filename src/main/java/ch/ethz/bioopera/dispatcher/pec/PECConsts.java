package ch.ethz.bioopera.dispatcher.pec;

/**
 * Collection of constants used within the Process Execution Controller and that
 * are not part the API.
 */

public class PECConsts {

    /**
     * These op-codes go from a PEC to the server. Their values repeat below for server-to-PEC
     * commands, so a value names a command only together with its direction.
     */
    public final static int HOSTUPDATE = 101; // PEC->SubSystem
    public final static int EXECDONE =  103; // PEC->SubSystem

    public final static int HOSTINFO = 98;
    public final static int HOSTSTOP = 99;

    public final static int HOSTSTATE = 100;
    public final static int FULLHOSTSTATE = 101;
    public final static int EXECCMD = 102; // Server -> PEC
    public final static int EXECQUERY = 103; // Server -> PEC
    public final static int EXECABORT = 105; // Server -> PEC
    public final static int EXECSUSPEND = 107; // Server -> PEC
    public final static int EXECRESUME = 108; // Server -> PEC
    public final static int EXECQUERYRECOVER = 109;

    public final static int HOSTSTOPWHENEMPTY = 110;

    public final static int ISPERSISTENT = 106; // Server -> PEC


    /**
     * Zero and below are general results. PECProxy returns -2 to -4 itself when no reply could be
     * obtained from the PEC.
     */
    public final static int ACK_OK = 0;            /* No error Code */
    public final static int ACK_INTERNAL_ERROR = -1;
    public final static int ACK_INVALID_HOST = -2;   /* Unknown host */
    public final static int ACK_CANNOT_CONNECT = -3;   /* Can not connect to Host */
    public final static int ACK_COMM_ERROR = -4;


    /**
     * Per-request acknowledgements run consecutively from 1 to 19. Map_ACK2Ok depends on that
     * order.
     */
    public final static int ACK_HOSTUPDATE_OK = 1;
    public final static int ACK_HOSTUPDATE_UNKNOWNHOST = 2;

    public final static int ACK_EXECDONE_OK = 3;

    public final static int ACK_EXECCMD_OK = 4;
    public final static int ACK_EXECCMD_ERROR = 5;

    public final static int ACK_EXECABORT_OK = 6;
    public final static int ACK_EXECABORT_ERROR = 7;
    public final static int ACK_EXECABORT_UNKNOWNID = 8;

    public final static int ACK_EXECQUERY_STILLRUNNING = 9;
    public final static int ACK_EXECQUERY_DONE = 10;
    public final static int ACK_EXECQUERY_UNKNOWNID = 11;
    public final static int ACK_EXECQUERY_SUSPENDED = 12;
    public final static int ACK_EXECQUERY_ABORTED = 13;

    public final static int ACK_EXECSUSPEND_OK = 14;
    public final static int ACK_EXECSUSPEND_ERROR = 15;
    public final static int ACK_EXECSUSPEND_UNKNOWNID = 16;

    public final static int ACK_EXECRESUME_OK = 17;
    public final static int ACK_EXECRESUME_ERROR = 18;
    public final static int ACK_EXECRESUME_UNKNOWNID = 19;

    /**
     * Indexed by ack code: entry 0 is ACK_OK and entry n is code n. For example, Map_ACK2Ok[11]
     * (ACK_EXECQUERY_UNKNOWNID) is false. Negative codes have no entry and would throw
     * ArrayIndexOutOfBoundsException. A new ack code must be appended here at its index.
     */
    public final static boolean[] Map_ACK2Ok = {
            true,  // PEC_ACK_OK
            true,  // ACK_HOSTUPDATE_OK
            false, // ACK_HOSTUPDATE_UNKNOWNHOST
            true,  // ACK_EXECDONE_OK
            true,  // ACK_EXECCMD_OK
            false, // ACK_EXECCMD_ERROR
            true,  // ACK_EXECABORT_OK
            false, // ACK_EXECABORT_ERROR
            false, // ACK_EXECABORT_UNKNOWNID
            true,  // ACK_EXECQUERY_STILLRUNNING
            true,  // ACK_EXECQUERY_DONE
            false, // ACK_EXECQUERY_UNKNOWNID
            true,  // ACK_EXECQUERY_SUSPENDED
            true,  // ACK_EXECQUERY_ABORTED
            true,  // ACK_EXECSUSPEND_OK
            false, // ACK_EXECSUSPEND_ERROR
            false, // ACK_EXECSUSPEND_UNKNOWNID
            true,  // ACK_EXECRESUME_OK
            false, // ACK_EXECRESUME_ERROR
            false  // ACK_EXECRESUME_UNKNOWNID
    };

}
