package ch.ethz.bioopera.kernel.jdbc;

import ch.ethz.bioopera.common.OpException;
import ch.ethz.bioopera.kernel.IMemoryBasic;
import ch.ethz.bioopera.kernel.MemoryAbstract;
import ch.ethz.bioopera.kernel.MemoryAddress;
import ch.ethz.bioopera.kernel.MemoryException;
import ch.ethz.bioopera.kernel.Opera;
import ch.ethz.bioopera.kernel.TID;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * This class implements the MemoryAbstract using a JDBC storage
 * The database is configured using the JDBC driver and url
 * from the configuration.
 * <br>
 *
 * This class is also a base class to implement different schemas for JDBC.
 * Therefore this class does not implement the MemoryAbstract methods but
 * keeps them abstract.
 *
 * Subclasses are allowed to implement the AbortTransaction and/or BeginTransaction
 * methods if needed.
 */
public abstract class MemoryJDBC extends MemoryAbstract {

	private static final Logger log = Logger.getLogger(MemoryJDBC.class);

	// the connection to the jdbc database
	protected Connection connection;

   //the jdbc url, obtained from config
	private String jdbcurl = Opera.getInstance().getConfig().getJDBCUrl();

	/**
	 * Construct a new MemoryJDBC connection based on the configuration.
	 *
	 */
	public MemoryJDBC() {
		// Connection failures are only logged, so a subclass constructor can run with connection
		// still null and fail on its first use of it.
		String jdbcdriver = Opera.getInstance().getConfig().getJDBCDriver();
		try {
			// The url field is initialised before this body runs, so jdbcurl is already set here.
			connect( jdbcdriver, jdbcurl);
		}
		catch (SQLException e) {
			log.error("cannot connect to " + jdbcurl, e);
		} catch (ClassNotFoundException e) {
			log.error("cannot load the jdbc driver " + jdbcdriver, e);
		} catch (InstantiationException e) {
			log.error("cannot load the jdbc driver " + jdbcdriver, e);
		} catch (IllegalAccessException e) {
			log.error("cannot load the jdbc driver " + jdbcdriver, e);
		}
	}

	/**
	 * Connect to a DS using jdbcdriver, which fully describes the JDBC driver class
	 * @param driver String
	 * @param url String
	 * @throws SQLException
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public void connect(String driver, String url) throws SQLException, ClassNotFoundException, InstantiationException, IllegalAccessException {
		//  Load the driver
		Class c = Class.forName(driver);
		//  Instantiate the driver
		Driver d = (Driver) c.newInstance();

		// Register the driver with DriverManager
		DriverManager.registerDriver(d);

		//  Make the connection
		connection = DriverManager.getConnection(url);
		// This runs only when getConnection returned; a failure throws before connection is
		// assigned.
		log.debug("connect ok to " + url);
	}

	/**
	 * Disconnect from the data base
	 * @throws SQLException
	 */
	public void disconnect() throws SQLException {
		// Throws if connect never succeeded, since connection is then null.
		connection.close();
	}

	/**
	 * Stores the committed rows of valuetable (key, value), the table of MemoryJDBCSimple and
	 * MemoryJDBCNaive, whose address matches adrs into dest; the other JDBC memories override it.
	 */
	public void Dump(MemoryAddress adrs, IMemoryBasic dest) throws MemoryException {
		try {
			Statement s = connection.createStatement();
			ResultSet rows = s.executeQuery("SELECT key, value FROM valuetable");
			while (rows.next()) {
				// Naive's key column is char(96), read back padded with blanks.
				MemoryAddress ka = new MemoryAddress(rows.getString(1).trim());
				if (ka.equals(adrs)) {
					dest.Store(ka, rows.getString(2));
				}
			}
			rows.close();
			s.close();
		} catch (SQLException e) {
			log.error("Dump", e);
			throw new MemoryException(e);
		}
	}

	/**
	 * Does nothing here; subclasses may override it.
	 */
	public void Finalize(TID Instance) {
	}


	/**
	 * Left empty so subclasses only override it when they need per-transaction setup.
	 */
	public void BeginTransaction() throws OpException {

	}

	/**
	 * Reports the configured url even when the connection could not be opened.
	 */
	public String getConfigInfo(){
		return "JDBC:"+ jdbcurl;
	}


}
