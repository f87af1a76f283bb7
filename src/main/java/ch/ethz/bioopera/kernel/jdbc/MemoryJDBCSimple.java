/*
 * Buffers a transaction's writes and instance deletions in memory and applies them to one JDBC
 * table of string key-value pairs on commit. Store fills both the write buffer and a read cache.
 * Load answers from the delete set, then the read cache, then a SELECT, and caches hits.
 * CommitTransaction inserts or updates every buffered pair, then deletes all keys prefixed by each
 * deleted instance id, then issues COMMIT, and only after that clears the buffers and queues
 * postponed events. The constructor recreates the table and prepares the statements that every
 * transaction method relies on.
 */
package ch.ethz.bioopera.kernel.jdbc;

import ch.ethz.bioopera.kernel.MemoryAddress;
import ch.ethz.bioopera.kernel.MemoryException;
import ch.ethz.bioopera.kernel.TID;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Data persistent memory. Stores key-value pairs for addresses identified by tree keys.
 */
public class MemoryJDBCSimple extends MemoryJDBC {
    private static final Logger log = Logger.getLogger(MemoryJDBCSimple.class);

    /**
     * Values read or written in the current transaction, keyed by the address string; Load
     * consults it before the database.
     */
    private HashMap loadCache = new HashMap();
    /**
     * Writes not yet sent to the database, keyed by address string; a later Store to the same
     * address replaces the earlier value.
     */
    private HashMap storeCache = new HashMap();
    /**
     * Instance id strings whose rows are removed at commit; Load treats every address of such an
     * instance as absent.
     */
    private HashSet deleteList = new HashSet();

    private PreparedStatement ss;
    private PreparedStatement ls;
    private PreparedStatement ds;
    private PreparedStatement cs;
    private PreparedStatement rs;
    private PreparedStatement us;
    private ResultSet r;

    public MemoryJDBCSimple() {

        try {
            // Drops any existing table first, so each construction starts from an empty store; a
            // failure here, such as when no table exists yet, is only logged.
            dropTable();
        } catch (SQLException e) {
            log.error("ignore", e);
        }

        try {
            createTable();
        } catch (SQLException e) {
            log.error("cannot create table", e);
        }

        try {
            cs = connection.prepareStatement("COMMIT");
            rs = connection.prepareStatement("ROLLBACK");
            ss = connection.prepareStatement("INSERT INTO valuetable VALUES (?, ?)");
            ls = connection.prepareStatement("SELECT value FROM valuetable WHERE key = ?");
            // Used with a LIKE pattern so that one execution removes all keys of an instance.
            ds = connection.prepareStatement("DELETE FROM valuetable WHERE key LIKE ?");
            us = connection.prepareStatement("UPDATE valuetable SET value = ? WHERE key = ?");
        } catch (SQLException e) {
            log.error("cannot prepare statements", e);
        }
    }

    /**
     * Create the JDBC backing table
     */
    protected void createTable() throws SQLException {
        PreparedStatement s = connection
                .prepareStatement("CREATE TABLE valuetable (key VARCHAR(96) PRIMARY KEY, value VARCHAR(256))");
        s.execute();
        log.debug("createtable");
    }

    /**
     * Drop the JDBC backing table
     */
    protected void dropTable() throws SQLException {
        PreparedStatement s = connection.prepareStatement("DROP TABLE valuetable");
        s.execute();
    }

    /*
     * @see IMemory#AbortTransaction()
     */
    public void AbortTransaction() throws MemoryException {
        // Discards buffered writes and deletes without touching the database, since nothing
        // reaches it before commit.
        loadCache.clear();
        storeCache.clear();
        deleteList.clear();
    }

    /*
     * @see IMemory#BeginTransaction()
     */
    public void BeginTransaction() throws MemoryException {
        loadCache.clear();
        storeCache.clear();
        deleteList.clear();
    }

    /*
     * @see IMemory#CommitTransaction()
     */
    public void CommitTransaction() throws MemoryException {
        Iterator it;
        log.debug("Committing:");
        String adrs = null;
        String value = null;

        try {
            // Stores run before deletes, so an address stored in this transaction whose key starts
            // with a deleted instance id followed by ':' is inserted and then removed by that
            // instance's pattern.
            for (it = storeCache.keySet().iterator(); it.hasNext();) {
                adrs = (String) it.next();
                value = (String) storeCache.get(adrs);
                try {
                    ss.setString(1, adrs);
                    ss.setString(2, value);
                    log.debug("Performing Store: " + adrs + " / " + value);
                    ss.execute();
                } catch (SQLException e) {
                    // Insert failed, so the key already exists: update it instead
                    try {
                        log.debug("Performing Update: " + adrs + " / " + value);
                        us.setString(1, value);
                        us.setString(2, adrs);
                        us.execute();
                    } catch (SQLException e2) {
                        // A failing update leaves the loop and reaches the outer handler, which
                        // rolls back.
                        throw e2;
                    }
                }
            }
            log.debug("Number of deletes: " + deleteList.size());
            for (Iterator iter = deleteList.iterator(); iter.hasNext();) {
                String deleteKey = (String) iter.next();
                // Deletes every key of the instance id (the id followed by ':')
                ds.setString(1, deleteKey + ":%");
                log.debug("Deleting: " + deleteKey);
                ds.execute();
            }

            log.debug("Performing Commit: ");
            cs.execute();
            // The caches are cleared only after the COMMIT statement ran.
            storeCache.clear();
            loadCache.clear();
            deleteList.clear();
            // Postponed events are queued only after a successful commit, never after a rollback.
            QueuePostponedEvents();
        } catch (SQLException e) {
            // On a failed update, delete or COMMIT, the caches are not cleared, so the same
            // buffered work stays until Begin or Abort clears it.
            log.debug("SQLException, trying to rollback");
            try {
                rs.execute();
                log.debug("Rollback succeded");
            } catch (SQLException e1) {
                log.fatal("Rollback failed");
                e1.printStackTrace();
            }
            throw new MemoryException(e);
        }
    }

    /*
     * @see IMemory#Delete(ch.ethz.bioopera.kernel.TID)
     */
    public void Delete(TID Instance) throws MemoryException {
        // A null instance wipes the whole table at once, outside the buffered transaction; a given
        // instance is only recorded for removal at commit.
        if (Instance == null) {
            try {
                dropTable();
                createTable();
            } catch (SQLException e) {
                log.error("cannot delete all", e);
                throw new MemoryException(e);
            }
        } else {
            deleteList.add(Instance.toString());
        }
    }

    /*
     * @see IMemory#Load(ch.ethz.bioopera.kernel.MemoryAddress)
     */
    public String Load(MemoryAddress adrs) throws MemoryException {
        // Checked first so that a buffered deletion hides values still cached or still in the
        // database.
        if (deleteList.contains(adrs.instance.toString())) {
            return null; // It was deleted
        }

        if (loadCache.containsKey(adrs.toString())) { // Present in the cache
            log.debug("Performing Cache Load: " + adrs);
            return (String) loadCache.get(adrs.toString());
        }

        // Otherwise read from database
        try {
            String value;

            ls.setString(1, adrs.toString());

            r = ls.executeQuery();

            // Only hits are cached, so a missing row returns null and is queried again on every
            // call.
            if (r.next()) {
                value = r.getString(1);
                loadCache.put(adrs.toString(), value);
                log.debug("Performed Load: " + adrs + " / " + value);
                return value;
            } else {
                log.fatal("Value not found for: " + adrs);
                return null;
            }
        } catch (SQLException e) {
            log.error("Load error:", e);
            throw new MemoryException();
        }

    }

    /*
     * @see IMemory#Store(ch.ethz.bioopera.kernel.MemoryAddress, java.lang.String)
     */
    public void Store(MemoryAddress adrs, String value) {
        log.debug("Performing Cache Store: " + adrs + " / " + value);
        // Also written to loadCache so that a Load later in the same transaction sees the new
        // value before commit.
        storeCache.put(adrs.toString(), value);
        loadCache.put(adrs.toString(), value);

    }

    /**
     * Lists all rows of the backing table.
     */

    public String toString() {
        StringBuffer sb = new StringBuffer();
        try {
            Statement s = connection.createStatement();
            // Reads the database directly, so buffered writes that are not yet committed are not
            // listed.
            ResultSet rows = s.executeQuery("SELECT * FROM valuetable");
            while (rows.next()) {
                sb.append("\n" + rows.getString(1) + "\t" + rows.getString(2));
            }
            rows.close();
            s.close();
        } catch (SQLException e) {
            log.error("toString()", e);
            return e.getMessage();
        }
        sb.append("\n");
        return sb.toString();
    }
}
