/*
 * Keeps one process-wide cache of TupleSpace client handles, keyed by the space name for local
 * spaces or by "name@address" for remote ones, and can run a TSServer on a background thread. Both
 * getters check the cache first. Only on a miss do they set the static TupleSpace command
 * implementation (local or socket) and open a new handle, with dots in the name replaced by
 * underscores. The pool map and the counter are shared by both getters.
 */
package ch.ethz.bioopera.kernel.tspaces;

import ch.ethz.bioopera.common.CounterMap;
import ch.ethz.bioopera.common.OpException;
import ch.ethz.bioopera.kernel.Opera;

import com.ibm.tspaces.TupleSpace;
import com.ibm.tspaces.TupleSpaceException;
import com.ibm.tspaces.lock.LMAbortedException;
import com.ibm.tspaces.server.CheckpointException;
import com.ibm.tspaces.server.RollbackException;
import com.ibm.tspaces.server.TSServer;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/** TSpacesClientPool
 * Management of a pool of TupleSpace clients and one local TS Server
 */

public class TSpacesClientPool {

    private static final Logger log = Logger.getLogger(TSpacesClientPool.class);
    private static TSpacesClientPool _instance;

    /**
     * Creates the single pool on the first call and returns that same object on every later call.
     */
    public static TSpacesClientPool getInstance() {
        if (_instance == null) {
            _instance = new TSpacesClientPool();
        }
        return _instance;
    }

    private Map pool;
    private CounterMap counter;

    private TSpacesClientPool() {
        pool = new HashMap();
        counter = new CounterMap();
    }

    // just as a local cache
    private TupleSpace getCachedSpace(String Key) {
        // Every lookup, hit or miss, passes its key to the counter before the map is read.
        counter.tick(Key, 0);
        return (TupleSpace) pool.get(Key);
    }

    // the local running version of the TupleSpace server
    private TSServer localServer = null;

    public void startLocalServer() throws OpException {
        log.debug("Starting the local TSServer");
        try {
            // Listens on the port of ts.server ("host:port"), where the clients look, else on the default port.
            String server = Opera.getInstance().getConfig().getConfigProperties().getProperty("ts.server", "localhost");
            // A ts.server value of "host:8200" makes the server listen on port 8200, the text
            // after the last colon. A value with no colon, such as the default "localhost", uses
            // TSServer's no-argument constructor.
            localServer = server.indexOf(':') < 0 ? new TSServer() : new TSServer(Integer.parseInt(server.substring(server.lastIndexOf(':') + 1).trim()));

            new Thread(localServer, "TSServer").start();// start the local
                                                        // server
            Thread.sleep(5000); // give the local server time to start
        } catch (LMAbortedException e) {
            log.error(e);
            throw new OpException(e.getMessage(), e);
        } catch (RollbackException e) {
            log.error(e);
            throw new OpException(e.getMessage(), e);
        } catch (CheckpointException e) {
            log.error(e);
            throw new OpException(e.getMessage(), e);
        } catch (TupleSpaceException e) {
            log.error(e);
            throw new OpException(e.getMessage(), e);
        } catch (Exception e) {
            log.error(e);
            throw new OpException(e.getMessage(), e);
        }

    }

    public void stopLocalServer() {
        if (localServer != null) {
            localServer.shutdown(0);
        }
    }

    public TupleSpace getLocalSpace(String name) {
        TupleSpace ts = getCachedSpace(name);
        if (ts == null) {
            // The command implementation is set globally and getSpace switches it to the socket
            // one, so it has to be set again right before each construction.
            TupleSpace.setTSCmdImpl("com.ibm.tspaces.TSCmdLocalImpl");
            try {
                ts = new TupleSpace(name.replace('.', '_'));
            } catch (TupleSpaceException e) {
                log.error("Local Connect error", e);
                ts = null;
            }
            // A failed connect stores null, which getCachedSpace later reads as a miss, so the
            // next call tries to connect again.
            pool.put(name, ts);
        }
        return ts;
    }

    public synchronized TupleSpace getSpace(String name, String address) {
        // For example, name "events" and address "host1:8200" give the key "events@host1:8200", so
        // the same name at two addresses gets two handles.
        String Key = name + "@" + address;
        TupleSpace ts = getCachedSpace(Key);
        if (ts == null) {
            try {
                log.debug("getSpace Connect " + Key);
                TupleSpace.setTSCmdImpl("com.ibm.tspaces.TSCmdSocketImpl");
                ts = new TupleSpace(name.replace('.', '_'), address);
                // Only a successful connect is cached. A failure returns null and is retried on
                // the next call.
                pool.put(Key, ts);
            } catch (Exception e) {
                log.error("Connect error", e);
                ts = null;
            }
        }
        return ts;
    }
}
