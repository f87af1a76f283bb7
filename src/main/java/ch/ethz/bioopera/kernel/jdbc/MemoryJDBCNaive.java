package ch.ethz.bioopera.kernel.jdbc;

import ch.ethz.bioopera.kernel.MemoryAddress;
import ch.ethz.bioopera.kernel.MemoryException;
import ch.ethz.bioopera.kernel.TID;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * This MemoryJDBCNaive is a very basic implementation of the
 * MemoryAbstract. This one stores each cross transaction variable
 * as a single row of a database table, keyed by its memory address.
 */

public class MemoryJDBCNaive extends MemoryJDBC{

	/**
	 * Each value is one row in valuetable, committed as it is written.
	 */
	private static final Logger log = Logger.getLogger(MemoryJDBCNaive.class);

	private PreparedStatement ss,ls,ds,cs, rs,us;
	private ResultSet r;

	public MemoryJDBCNaive() {
		super();
		try {
			 ss = connection.prepareStatement("INSERT INTO valuetable VALUES (?, ?)");
			 ls = connection.prepareStatement("SELECT value FROM valuetable WHERE key = ?");
			 // Delete appends ':%' to the instance string, so every key of the instance matches.
			 ds = connection.prepareStatement("DELETE FROM valuetable WHERE key LIKE ?");
			 us = connection.prepareStatement("UPDATE valuetable SET value = ? where key = ?");
			 cs = connection.prepareStatement("COMMIT");
			 rs = connection.prepareStatement("ROLLBACK");

			 // Create the table if it doesn't already exist
			 createTable();
		 }
		 catch(SQLException e){
			 // if this happens, then the db tables are already there.
		 }
	}

	private void createTable() throws SQLException{
		PreparedStatement sc = connection.prepareStatement("CREATE TABLE valuetable (key char(96) PRIMARY KEY, value varchar)");
		sc.execute();
	}

	private void dropTable() throws SQLException{
		PreparedStatement s = connection.prepareStatement("DROP TABLE valuetable");
		s.execute();
	}

	public void AbortTransaction() throws MemoryException {
		try {
			rs.execute();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void CommitTransaction() throws MemoryException {
		try {
			cs.execute();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		this.QueuePostponedEvents();
	}

	public void Delete(TID Instance) throws MemoryException {
		try {
			// remove every key of the instance (every key for a null instance)
			ds.setString(1, (Instance == null ? "" : Instance.toString() + ":") + "%");
			ds.execute();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public String Load(MemoryAddress adrs) throws MemoryException {
		try {
			ls.setString(1, adrs.toString());
			r = ls.executeQuery();
			if (r.next()) {
				String res = r.getString(1);
				log.debug("Performing load: " + adrs +" / "+ res);
				return res;
			}
			else {
				return null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}


	public void Store(MemoryAddress adrs, String value) {
		log.debug("Performing Store: " + adrs +" / "+ value);
		try {
			ss.setString(1, adrs.toString());
			ss.setString(2, value);
			ss.execute();
			// Store commits at once, so a later AbortTransaction cannot roll this value back.
			cs.execute();
		} catch (SQLException e1) {
			// insert failed because the key exists, update instead
			log.debug("Performing Update: " + adrs +" / "+ value);
			// Any insert failure, not only a duplicate key, leads to this UPDATE.
			try {
				us.setString(1, value);
				us.setString(2, adrs.toString());
				us.execute();
				cs.execute();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}
}
