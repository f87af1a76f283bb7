/*
 * Keeps every memory value in one in-process HashMap and saves the whole map as a single
 * serialized row of blobbackup, found by a fixed key. The constructor tries to create the table,
 * then blobLoad restores the map from that row, or an empty map is used instead. Store, Load, Dump
 * and Delete work only on the map. CommitTransaction writes the map with an insert or an update,
 * chosen by mapInDB, and AbortTransaction reloads the last saved row.
 */
package ch.ethz.bioopera.kernel.jdbc;

import ch.ethz.bioopera.kernel.IMemoryBasic;
import ch.ethz.bioopera.kernel.MemoryAddress;
import ch.ethz.bioopera.kernel.MemoryException;
import ch.ethz.bioopera.kernel.TID;
import ch.ethz.bioopera.performance.DateTimeRange;
import ch.ethz.bioopera.performance.Series;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

public class MemoryJDBCLocalBackup extends MemoryJDBC{

	private static final Logger log = Logger.getLogger(MemoryJDBCLocalBackup.class);

	private java.util.HashMap h;
	/**
	 * True once the row is known to exist, so CommitTransaction updates it instead of inserting a
	 * second row under the same primary key.
	 */
	private boolean mapInDB;

	private PreparedStatement ss,us;

	public MemoryJDBCLocalBackup() {
		super();
		try{
		 	PreparedStatement s = connection.prepareStatement("CREATE TABLE blobbackup " +
																												"(key char(8) PRIMARY KEY, value bytea)");
			ss = connection.prepareStatement("INSERT INTO blobbackup VALUES ('cheese', ?)");
			us = connection.prepareStatement("UPDATE blobbackup SET value = ? WHERE key = 'cheese'");
			s.execute();
		}
		catch(SQLException e){
			// the table already exists
		}
		mapInDB = false;
		// blobLoad leaves h unchanged when no row exists or reading fails, and h is still null
		// here, so the check below supplies an empty map.
		blobLoad();

		if (h == null) {
			log.debug("Nothing in DB, creating new HashMap");
			h = new HashMap();
		}
	}


	/**
	 * Changes only the map; nothing reaches the database until CommitTransaction serializes the
	 * whole map.
	 */
	public void Store(MemoryAddress adrs, String value) {
		h.put(adrs.toString(), value);
	}

	public String Load(MemoryAddress adrs) throws MemoryException {
		return (String)h.get(adrs.toString());
	}

	public void Dump(MemoryAddress adrs, IMemoryBasic dest) throws MemoryException {
		Dump(h, adrs, dest);
	}

	/**
	 * Splits each key on ':' and builds a new TID only when the instance part differs from the
	 * previous key's. For process instances it adds WALL values to a series, STARTDT values to
	 * r_start, and READYDT or ENDDT values to r_wall as (ready, end) pairs. The two stored times
	 * reset when the instance changes. It prints three summary lines and returns both range deltas
	 * and the series, comma-joined.
	 */
	public String toString() {
		Series s_wall = new Series();
		DateTimeRange r_wall = new DateTimeRange();
		DateTimeRange r_start = new DateTimeRange();
		String end_t = null;
		String start_t = null;
		String ready_t = null;

		String stid = null;
		TID tid = null;

		Set v = h.keySet();
		Iterator i = v.iterator();
		while (i.hasNext()) {
			String Key = (String) i.next();
			String[] parts = Key.split(":");
			// Keys are split on ':'; parts[0] is the instance string and parts[2] the measurement name, so
			// keys need at least three parts for process instances.
			if (!parts[0].equals(stid)) {
				stid = parts[0];
				tid = new TID(stid);
				if (tid.isProcess()) {
					end_t = null;
					start_t = null;
					ready_t = null;
				}
			}
			if (tid.isProcess()) {
				String name = parts[2];
				if (name.equals("WALL")) {
					s_wall.AddMeasurement((String) h.get(Key));
				} else {
					if (name.equals("READYDT")) {
						ready_t = (String) h.get(Key);
						r_wall.AddMeasurement(ready_t, end_t);
					} else {
						if (name.equals("ENDDT")) {
							end_t = (String) h.get(Key);
							r_wall.AddMeasurement(ready_t, end_t);
						}
						else {
							if (name.equals("STARTDT")) {
								start_t = (String) h.get(Key);
								r_start.AddMeasurement(start_t, start_t);
							}
						}
					}
				}
			}
		}

		System.out.println("Batch wall: " + r_wall.toString());
		System.out.println("Batch start:" + r_start.toString());
		System.out.println("Batch avgwall:" + s_wall.getAverage());


		return r_wall.delta() + "," + r_start.delta() + "," + s_wall.toString() + "\n";
	}

	public void BeginTransaction() {
	}

	/**
	 * Every commit rewrites the entire map. For example, the first commit inserts the row and sets
	 * mapInDB, so later commits take the update branch.
	 */
	public void CommitTransaction() throws MemoryException {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
 		try {
			ObjectOutputStream oOut = new ObjectOutputStream(byteOut);
			oOut.writeObject(h);
			oOut.flush();
			byte[] bite = byteOut.toByteArray();
			if (mapInDB) {
				// Object exists, update
				log.debug("Performing Update");
				us.setObject(1, bite);
				us.execute();
			}
			else {
				log.debug("Performing Insert");
				ss.setObject(1, bite );
				ss.execute();
				mapInDB = true;
			}
		}
		catch (SQLException ex) {
			throw new MemoryException(ex);
		} catch (IOException e) {
			throw new MemoryException(e);
		}

		// Reached only when the map was written.
		this.QueuePostponedEvents();
	}

	public void AbortTransaction() {
		// Restores h from the last committed row; if no row exists, h is emptied.
		blobLoad();
		if (!mapInDB) h.clear();
	}

	/**
	 * Matching uses equalsInstance on the instance part before the first ':', and removal goes
	 * through the iterator so the key set can shrink while it is walked; the change is saved only
	 * by the next commit.
	 */
	public void Delete(TID Instance) throws MemoryException {
		if (Instance != null) {
			String stid = null;
			TID tid = null;

			Set v = h.keySet();
			Iterator i = v.iterator();
			while (i.hasNext()) {
				String Key = (String) i.next();
				String[] parts = Key.split(":");
				if (!parts[0].equals(stid)) {
					stid = parts[0];
					tid = new TID(stid);
				}
				if (tid.equalsInstance(Instance))
					i.remove();
			}
		}
		else {
			h.clear();
		}
	}

	/**
	 * Reading the fixed-key row sets mapInDB from whether the row exists, and on success replaces
	 * h with the deserialized map. An exception is only printed, which leaves h as it was and
	 * mapInDB as last set.
	 */
	private void blobLoad() {
		try{
			PreparedStatement ls = connection.prepareStatement("SELECT value FROM blobbackup WHERE key = 'cheese'");
			ResultSet r = ls.executeQuery();

			if (!r.next()) {
				// No blob available
				log.debug("Blob not found");
  			mapInDB = false;
  			return;
  		}
  		else {
  			mapInDB = true;
  		}
  		byte[] by = (byte[]) r.getObject(1);
  		ByteArrayInputStream bais = new ByteArrayInputStream(by);
  		ObjectInputStream ois = new ObjectInputStream(bais);

  		// Reconstruct
  		h = (HashMap) ois.readObject();

  		log.debug("Performed Blob Load");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}



}
