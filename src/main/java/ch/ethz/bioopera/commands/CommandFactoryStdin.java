package ch.ethz.bioopera.commands;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 * This Class implements reading and execution of Commands from a Console.
 */
public class CommandFactoryStdin extends CommandFactoryAbstract {

	private static final Logger log = Logger.getLogger(CommandFactoryStdin.class);

	/**
	 * The Console reader
	 */
	private static BufferedReader stdIn = null;

	/**
	 * This Constructor opens a BufferedReader
	 */
	public CommandFactoryStdin() {

		// The reader is static, so every instance shares, and replaces, the one reader on
		// System.in.
		stdIn = new BufferedReader(new InputStreamReader(System.in));
	}

	/**
	 * This Method handles errors during the execution of a command.
	 * It prints out the error code and the error msg to the console
	 */
	public void HandleError(Exception e, ICommand cmd) {

		// The code and message are only meaningful if the command called Error; a CommandException
		// thrown directly leaves code 0 and an empty message.
		System.err.println("Error " + cmd.getErrorCode() + ": "
				+ cmd.getErrorMsg());

		log.error("Error", e);
	}

	public void HandleResult(ICommand cmd) {
		
		String result = cmd.getResult();
		// Commands that set no result keep the default "", so nothing is printed for them.
		if (result.length() > 0) {
			System.out.println(result);
		}
	}

	/**
	 * This Methods reads the next input from the console and tries to 
	 * execute it.
	 */
	public ICommand getNextCommand() {

		ICommand result = null;

		try {

			// readLine returns null at end of input; ParseCommand then throws, this method returns
			// null, and loop logs the resulting exception.
			String userInput = stdIn.readLine();			
			result =  this.ParseCommand(userInput);
			
		} catch (Exception e) {

			log.error("getNextCommand", e);
		}

		return result;
	}
}
