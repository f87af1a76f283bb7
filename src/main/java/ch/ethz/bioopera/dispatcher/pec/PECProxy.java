package ch.ethz.bioopera.dispatcher.pec;

import ch.ethz.bioopera.common.OpSocketBuffer;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

/**
 * Connection object for the process execution controller client.
 */

public class PECProxy implements IPEC {
    /** The log4j logger. */
    private final static Logger log = Logger.getLogger(PECProxy.class);

    /** The IP name of the host where the server is running. */
    private String host = null;

    /** The port number of the PEC server. */
    private int port = -1;

    public PECProxy(String host, int port) {
        this.host = host;
        this.port = port;
    }

    private int sendCommand(int command, String tid, boolean waitForAck) {
        return sendCommand(command, tid, null, null,null,null,waitForAck,null);
    }

    /**
     * Opens a fresh socket per command and always closes it. The wire order is op-code, tid,
     * optional command and stdin, then optional login and password. Returns the PEC's ack, 0 when
     * not waiting, or a negative ACK_* code.
     */
    private int sendCommand(int command, String tid, String RemoteCommand,
                             String krStdinData, String unixLogin,
                             String unixPassword,boolean waitForAck, String pReturnData){

        Socket socket;
        try {
            socket = new Socket(host, port);
        } catch (UnknownHostException e) {
            log.error(new StringBuffer("Unknown host ").append(host)
                .append(":").append(port).toString(), e);
            // Connection failures map to negative codes that no PEC acknowledgement uses.
            return PECConsts.ACK_INVALID_HOST;
        } catch (IOException e) {
            log.error(new StringBuffer("Cannot connect ").append(host)
                .append(":").append(port).toString(), e);
            return PECConsts.ACK_CANNOT_CONNECT;
        }

        try {
            int ack = 0;
            OpSocketBuffer buf = new OpSocketBuffer(socket);
            buf.writeInteger(command);
            buf.writeString(tid);
            // Each optional pair is written only when its first element is non-null, and then both
            // fields always go out together.
            if (RemoteCommand!=null){
                buf.writeString(RemoteCommand);
                buf.writeString(krStdinData);
            }
            if (unixLogin!=null) {
                buf.writeString(unixLogin);
                buf.writeString(unixPassword);
            }

            // Without waiting, the result is 0 (ACK_OK) as soon as the request has been written.
            if (waitForAck) {
                ack = buf.readInteger();
                if (pReturnData!=null) pReturnData = buf.readString();
            }
            return ack;
        } catch (IOException ioe) {
            log.error(new StringBuffer("Comm Error ").append(host)
            .append(":").append(port).toString(), ioe);
            return PECConsts.ACK_COMM_ERROR;
        } finally {
            try {
                socket.close();
            } catch (IOException ioe) { }
        }
    }

    /**
     * Notes that target task is now persistent.
     * @param tid
     * @return
     */
    public int NotifyPersistent(String tid){
        // No ack is read, so this returns 0 whenever the request could be written.
        return sendCommand(PECConsts.ISPERSISTENT, tid, false);
    }

    /**
     * Resumes an existing task.
     * @param tid
     * @return
     */
    public int Resume(String tid) {
        return sendCommand(PECConsts.EXECRESUME, tid, true);
    }

    /**
     * Suspends an existing task.
     * @param tid
     * @return
     */
    public int Suspend(String tid) {
        return sendCommand(PECConsts.EXECSUSPEND, tid, true);
    }

    /**
     * Aborts an existing task.
     * @param tid
     * @return
     */
    public int Abort(String tid) {
        return sendCommand(PECConsts.EXECABORT, tid, true);
    }

    /**
     * Queries an existing task.
     * @param tid
     * @return
     */
    public int Query(String tid) {
        return sendCommand(PECConsts.EXECQUERY, tid, true);
    }

    /**
     * Starts a task on the cluster.
     * @param tid
     * @param cmd
     * @param stdin
     * @param user
     * @param pass
     * @return
     */
    public int Exec(String tid,String cmd,String stdin,String user,String pass){
        // Exec is the only command that sends the command, stdin and credential fields.
        return sendCommand(PECConsts.EXECCMD, tid, cmd, stdin, user, pass, true, null);
    }

}
