package ch.ethz.bioopera.dispatcher.pec;

import ch.ethz.bioopera.api.APIException;
import ch.ethz.bioopera.common.ServerConnectionAbstract;
import ch.ethz.bioopera.kernel.Opera;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Connection object for the process execution controller server. Each host
 * running within the cluster has a PEC program which reports host statistics
 * and task completions back to the central dispatcher.
 */

public class PECConnection extends ServerConnectionAbstract {
	/** The log4j logger. */
	private final static Logger log = Logger.getLogger(PECConnection.class);

	/** The "true" server instance. */
	private IPECServer api = Opera.getInstance().getPECServer().getAPI();

	/**
	 * Reads the op-code of the request and dispatches it.
	 */
	public void run() {
		// Each connection carries exactly one request: an op-code, its payload and one reply. IO
		// failures, including one while reporting an APIException, land in the outer catch, which
		// closes the socket directly.
		try {
			try {
				int OpCode = buffer.readInteger();
				handleCode(OpCode);
				buffer.close();
			} catch (APIException e) {
				// The client receives only the error code (-2 for an unknown op-code). The message
				// text is only logged.
				sendResult(e.getErrorCode(), e.getMessage());
				buffer.close();
				log.error(e.getMessage());
			}
		} catch (IOException e) {
			log.error(e.getMessage());
			try {
				clientSocket.close();
			} catch (IOException ce) { }
		}
	}

	/**
	 * Returns an API error.
	 * 
	 * @param OpCode
	 *            The unknown op-code.
	 */
	private void handleUnimp(int OpCode) throws APIException {
		String errormsg = new StringBuffer("Unknown opCode ").append(OpCode)
				.toString();
		throw new APIException(-2, errormsg);
	}

	/**
	 * Sends an acknowledge to the client.
	 * 
	 * @param resultCode
	 *            The result/error code.
	 * @param resultData
	 *            Additional data specific to single requests.
	 */
	private void sendResult(int resultCode, String resultData)
			throws IOException {
		// Only the code goes on the wire; resultData is written to the debug log alone.
		buffer.writeInteger(resultCode);

		log.debug(resultCode + " " + resultData);
	}

	/**
	 * Dispatches the incoming request to the handlers.
	 * Possible commands are HOSTUPDATE and EXECDONE.
	 * 
	 * @param iOpCode
	 *            The incoming command.
	 */
	private void handleCode(int iOpCode) throws IOException, APIException {
		log.debug(new StringBuffer("msg ").append(iOpCode).toString());

		// HOSTUPDATE (101) and EXECDONE (103) share their values with FULLHOSTSTATE and EXECQUERY.
		// Only PEC-to-server codes are interpreted here.
		switch (iOpCode) {
		case PECConsts.HOSTUPDATE:
			this.handle_HOSTUPDATE();
			break;
		case PECConsts.EXECDONE:
			this.handle_EXECDONE();
			break;
		default:
			handleUnimp(iOpCode);
		}
	}

	/**
	 * Reports a task completion to the server and acknowledges it to the
	 * client.
	 */
	private void handle_EXECDONE() throws IOException {
		String TID = buffer.readString();
		String resultdata = buffer.readString();

		// The code ExecDone returns is not passed on; the client gets ACK_EXECDONE_OK whenever the
		// call returns normally.
		api.ExecDone(TID, resultdata);

		sendResult(PECConsts.ACK_EXECDONE_OK, null);
	}

	/**
	 * Updates the server with host specific statistics.
	 * 
	 */
	private void handle_HOSTUPDATE() throws IOException {
		String host = buffer.readString();
		String load = buffer.readString();

		api.HostUpdate(host, load);

		sendResult(PECConsts.ACK_HOSTUPDATE_OK, null);
	}

}
