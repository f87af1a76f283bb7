package ch.ethz.bioopera.kernel.jdbc;

import ch.ethz.bioopera.kernel.IMemoryBasic;
import ch.ethz.bioopera.kernel.MemoryAddress;
import ch.ethz.bioopera.kernel.MemoryException;
import ch.ethz.bioopera.kernel.TID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Keeps one serialized HashMap per process key in blobtable, and buffers changed maps in blobCache
 * until commit.
 */
public class MemoryJDBCBlob extends MemoryJDBC{

	private static final Logger log = Logger.getLogger(MemoryJDBCBlob.class);

	private java.util.HashMap blobCache;
	private java.util.HashMap process;

	private PreparedStatement ss,ls,ds,cs, rs,us;
	private ResultSet r;
	private Blob blob;

	private byte[] outs;

	public MemoryJDBCBlob() {
		super();
		try {
 			// Create the blob table if it doesn't already exist
 			createTable();
		 }
		 catch(SQLException e){
			 // the table already exists
		 }
		try {
			 // The table exists now, so a driver that checks the statements on prepare accepts them.
			 ss = connection.prepareStatement("INSERT INTO blobtable VALUES (?, ?)");
			 ls = connection.prepareStatement("SELECT value FROM blobtable WHERE key = ?");
			 ds = connection.prepareStatement("DELETE FROM blobtable WHERE key LIKE ?");
			 us = connection.prepareStatement("UPDATE blobtable SET value = ? WHERE key = ?");
			 cs = connection.prepareStatement("COMMIT");
			 rs = connection.prepareStatement("ROLLBACK");
		 }
		 catch(SQLException e){
			 log.error("cannot prepare statements", e);
		 }
		 // Created after the try so the cache exists even when table creation throws.
		 blobCache = new HashMap();
	}

	protected void createTable() throws SQLException{
		PreparedStatement s = connection.prepareStatement("CREATE TABLE blobtable (key char(96) PRIMARY KEY, value bytea)");
		s.execute();
	}

	protected void dropTable() throws SQLException{
		PreparedStatement s = connection.prepareStatement("DROP TABLE blobtable");
		s.execute();
	}

	public void AbortTransaction() throws MemoryException {
		blobCache.clear();
	}

	/**
	 * Starting a transaction drops every map cached by an earlier uncommitted one.
	 */
	public void BeginTransaction() throws MemoryException {
		blobCache.clear();
	}

	public void CommitTransaction() throws MemoryException {
		log.debug("Committing:");
		try {
			// One database transaction for all writes, so a failed one leaves no earlier write behind.
			connection.setAutoCommit(false);
		    Iterator it = blobCache.keySet().iterator();
			String key = null;
			while (it.hasNext()) {
				key = (String) it.next();
				// The process field is overwritten here, so it no longer holds what Load or Store
				// last used.
				process = (HashMap) blobCache.get(key);
				ls.setString(1, key);

				// Serialize the object
			    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			    ObjectOutputStream oOut = new ObjectOutputStream(byteOut);
				oOut.writeObject(process);
			    oOut.flush();
				byte[] bite = byteOut.toByteArray();
				log.debug("Writing bytearray: " + bite.toString());

				// An existing row for the key decides between UPDATE and INSERT.
				ResultSet r = ls.executeQuery();
				if (r.next()) {
					// Object exists, update
					log.debug("Performing Update: " + key);
					us.setObject(1, bite);
					us.setString(2, key);
					us.execute();
				}
				else {
					ss.setString(1,key);
					ss.setObject(2, bite );
					log.debug("Performing Store: " + key);
					ss.execute();
				}
			}
			cs.execute();
			connection.setAutoCommit(true);
			// if successful clear Cache
			blobCache.clear();

			// Postponed events are queued only after COMMIT succeeded; both catch paths throw.
			this.QueuePostponedEvents();
		}
		catch (SQLException e) {
			// transaction failed since update or insert failed...
			// rollback.
			log.debug("SQLException, attempting rollback");
			try {
				rs.execute();
				connection.setAutoCommit(true);
				log.debug("Rollback succeeded");
			} catch (SQLException e1) {
				log.fatal("Rollback failed");
				e1.printStackTrace();
			}
			throw new MemoryException(e);
		} catch (IOException ee) {
			// serialization failed...
			// rollback.
			log.debug("IOException, attempting rollback");
			try {
				rs.execute();
				connection.setAutoCommit(true);
				log.debug("Rollback succeeded");
			} catch (SQLException e1) {
				log.fatal("Rollback failed");
				e1.printStackTrace();
			}
			throw new MemoryException(ee);
		}
	}

	public void Delete(TID Instance) throws MemoryException {
		// A null instance means delete everything; this takes effect at once, outside the
		// transaction, by recreating the table.
		if (Instance == null) {
			blobCache.clear();
			try {
				dropTable();
				createTable();
			} catch (SQLException e) {
				throw new MemoryException(e);
			}
			return;
		}
		String deleteKey = Instance.toKeyString();
		// blobLoadAndCache sets process itself, so the null check below sees the loaded map.
		process= (HashMap) blobCache.get(deleteKey);
		// Load the blob in if needed
		if (process== null) {
			try {
				blobLoadAndCache(deleteKey);
			} catch (SQLException e) {
				throw new MemoryException(e);
			} catch (IOException ee) {
				throw new MemoryException(ee);
			} catch (ClassNotFoundException eee) {
				throw new MemoryException(eee);
			}

		}

		// nothing stored for this instance
		if (process == null) {
			return;
		}

		Iterator it = process.keySet().iterator();
		while (it.hasNext()) {
			String cacheEntry = (String) it.next();
			// Removes entries of the loaded map whose address starts with the instance id (the
			// map itself is found by the key string); the change reaches the database only on commit.
			if (cacheEntry.startsWith(Instance.toString())) {
				it.remove();
			}
		}

	}

	public String Load(MemoryAddress adrs) throws MemoryException {
		process = (HashMap) blobCache.get(adrs.toKeyString());
		if (process == null) {
			try {
				blobLoadAndCache(adrs.toKeyString());

			} catch (SQLException e) {
				log.error("Load", e);
				throw new MemoryException(e);
			} catch (IOException e) {
				log.error("Load", e);
				throw new MemoryException(e);
			} catch (ClassNotFoundException e) {
				log.error("Load", e);
				throw new MemoryException(e);
			}
		}
		else {
			log.debug("Performing Cache Load: " + adrs);
		}
		// Entries are keyed by adrs.toString(), while the map itself is found by
		// adrs.toKeyString(); no stored map means no value.
		return process == null ? null : (String) process.get(adrs.toString());
	}

	public void Store(MemoryAddress adrs, String value) {
		log.debug("Performing Cache Store: " + adrs +" / "+ value);

			process = (HashMap) blobCache.get(adrs.toKeyString());
			if (process == null) {
				// need to load from DB in here
				try {
					blobLoadAndCache(adrs.toKeyString());
				} catch (SQLException e) {
					// a new map would overwrite the stored one at commit
					throw new RuntimeException(e);
				} catch (IOException e) {
					throw new RuntimeException(e);
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				} catch (NullPointerException ee) {
log.debug("Blob not found");
// Reached when no blob exists for the key.
process = null;
				}

				if (process == null) {
					process = new HashMap();
					process.put(adrs.toString(), value );
					// A new map is cached under the key string so the next Store or Load finds it
					// without going to the database.
					blobCache.put(adrs.toKeyString(), process);
				}
				else {
					process.put(adrs.toString(), value );
				}
			}
			else {
				process.put(adrs.toString(), value );
			}
	}

	public void Dump(MemoryAddress adrs, IMemoryBasic dest) throws MemoryException {
		try {
			Statement s = connection.createStatement();
			ResultSet rows = s.executeQuery("SELECT key FROM blobtable");
			while (rows.next()) {
				// The key column is char(96), read back padded with blanks; the loader sets process.
				blobLoadAndCache(rows.getString(1).trim());
				Dump(process, adrs, dest);
			}
			rows.close();
			s.close();
		} catch (SQLException e) {
			throw new MemoryException(e);
		} catch (IOException e) {
			throw new MemoryException(e);
		} catch (ClassNotFoundException e) {
			throw new MemoryException(e);
		}
	}

	private void blobLoadAndCache(String processID) throws
			SQLException, IOException, ClassNotFoundException {
		// Load from DB
			ls.setString(1, processID);
			// When no row exists, process keeps its earlier value from the caller.
			r = ls.executeQuery();
			if (!r.next()) {
				// No blob available
				log.debug("Blob not found for: " + processID);
				return;
			}

			// The column holds the bytes written by CommitTransaction as a serialized HashMap.
			byte[] by = (byte[]) r.getObject(1);
			ByteArrayInputStream bais = new ByteArrayInputStream(by);
			ObjectInputStream ois = new ObjectInputStream(bais);

			// Reconstruct
			process = (HashMap) ois.readObject();

			blobCache.put(processID, process);
			log.debug("Performing Blob Load: " + processID);
	}

}
