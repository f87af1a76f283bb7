package ch.ethz.bioopera.dispatcher.pec;

import ch.ethz.bioopera.common.OpSocketServer;
import ch.ethz.bioopera.dispatcher.SubSystemPEC;
import ch.ethz.bioopera.kernel.Opera;

/**
 * Socket server of the process execution component of the cluster.
 */

public class PECServer extends OpSocketServer {

    private IPECServer api;

    /**
    * Constructor. Starts the server on the configured port with
    * PECConnection as connection class.
     * @throws java.lang.ClassNotFoundException
    */
    public PECServer() throws java.lang.ClassNotFoundException {
        // PECConnection fetches its API through Opera.getInstance().getPECServer().getAPI(). The
        // api field must be set before connections are served.
        super(Opera.getInstance().getConfig().getPECServerPort(),
            "dispatcher.pec.server.threadpool",
            PECConnection.class);
        api = new SubSystemPEC();
    }

    public IPECServer getAPI(){
        return api;
    }
}
