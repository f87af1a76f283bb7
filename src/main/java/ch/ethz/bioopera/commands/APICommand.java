package ch.ethz.bioopera.commands;

import ch.ethz.bioopera.api.APIException;
import ch.ethz.bioopera.api.client.APIClient;
import ch.ethz.bioopera.kernel.Opera;

/**
 * Command that forwards the words after the address to the API server at that address, on the port
 * from the kernel config, after a login with api.user and api.password from it.
 */
public class APICommand extends Command {

	private String address = null;
	private String apicmd = null;

	public APICommand() {
	}

	/**
	 * Params[0] is the command name and Params[1] the address; every later token is joined with
	 * single spaces, so "api host show jobs" sends "show jobs". Fewer than two tokens throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setParams(String[] Params) {
		address = Params[1];
		StringBuffer b = new StringBuffer();
		for (int i = 2; i < Params.length; i++) {
			if (b.length() > 0 ) b.append(" ");
			b.append(Params[i]);
		}
		apicmd = b.toString();
	}
	
	public void Execute() throws CommandException {
		try {
			APIClient api = new APIClient(address, Opera.getInstance().getConfig().getAPIPort());
			api.isValidToken(APIClient.extractSecurityToken(api.login(
				Opera.getInstance().getConfig().getAPIUser(), Opera.getInstance().getConfig().getAPIPassword())));
			setResult(api.sendCommand(apicmd));
		} catch (APIException e) {
			throw new CommandException(e.getMessage());
		}
	}
}
