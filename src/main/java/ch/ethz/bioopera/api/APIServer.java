/*
 * Socket server for the API. It hands OpSocketServer the configured API port, the name
 * "api.threadpool" and the APIConnection class. It also creates one APIImpl, which getAPI returns,
 * so every caller shares the same login token.
 */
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
				, APIConnection.class);
		this.api = new APIImpl();
	}
	
	public IAPI getAPI() { return this.api; }

}
