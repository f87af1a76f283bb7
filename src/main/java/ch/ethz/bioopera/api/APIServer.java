package ch.ethz.bioopera.api;

import ch.ethz.bioopera.common.OpSocketServer;
import ch.ethz.bioopera.kernel.Opera;

/*
 * The OpSocketServer implementation of the API Server
 */
public class APIServer extends OpSocketServer {
	
	private IAPI api;
	
	public APIServer() throws ClassNotFoundException {
		super(Opera.getInstance().getConfig().getAPIPort()
				, "api.threadpool"
				, getConnectionClass());
		this.api = new APIImpl();
	}
	
	private static Class connectionClass;
	private static Class getConnectionClass() {
		if (connectionClass == null) try {
				connectionClass = Class.forName("ch.ethz.bioopera.api.APIConnection");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		return connectionClass;
	}
	
	public IAPI getAPI() { return this.api; }

}
