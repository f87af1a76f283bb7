package ch.ethz.bioopera.dispatcher.pec;

/**
 * Defines the server side API of the process execution controller.
 */

public interface IPECServer {

    /**
     * Reports the load of any host inside the cluster.
     * @param host
     * @param load
     * @return A result code.
     */
    int HostUpdate(String host, String load);

    /**
     * Is called when a task has completed execution.
     *
     * @param tid
     * @param resultdata
     * @return A result code.
     */
    int ExecDone(String tid, String resultdata);

}
