package ch.ethz.bioopera.dispatcher.pec;

import ch.ethz.bioopera.common.OpSocketServer;
import ch.ethz.bioopera.dispatcher.SubSystemPEC;
import ch.ethz.bioopera.kernel.Opera;

/**
 * Socket server of the process execution component of the cluster.
 */

public class PECServer extends OpSocketServer {

    private IPECServer api;
    static Class classOfConnection = null;

    /**
    * Constructor. Starts the server on the configured port with
    * PECConnection as connection class.
     * @throws java.lang.ClassNotFoundException
    */
    public PECServer() throws java.lang.ClassNotFoundException {
        super(Opera.getInstance().getConfig().getPECServerPort(),
            "dispatcher.pec.server.threadpool",
            loadConnectionClass());
        api = new SubSystemPEC();
    }

    private static Class loadConnectionClass(){
        Class c = classOfConnection;
        if (c == null) {
            try {
                c = Class.forName("ch.ethz.bioopera.dispatcher.pec.PECConnection");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            classOfConnection = c;
        }
        return c;
    }

    public IPECServer getAPI(){
        return api;
    }
}
