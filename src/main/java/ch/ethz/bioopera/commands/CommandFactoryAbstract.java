package ch.ethz.bioopera.commands;

import ch.ethz.bioopera.common.OpThread;
import ch.ethz.bioopera.kernel.Opera;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * This Class implements the base function of a CommmandConsole. It finds the
 * correct Class corresponding to the command Name string and has a basic Help
 * Command
 * 
 */
public abstract class CommandFactoryAbstract extends OpThread implements
		ICommandFactory {

	/**
	 * Kept separate from Command.log so factory errors log under this class's category.
	 */
	private static final Logger log = Logger.getLogger(CommandFactoryAbstract.class);

	/**
	 * The local Command Map
	 */
	private HashMap commands = new HashMap(); // String -> Class

	/**
	 * This Method executes a command. It should return CommandException if the
	 * command cannot be executed, but the factory should not be closed at once.
	 * The calling method should decide if the application has to close the
	 * command loop. This commands calls Execute on the derivate class
	 * implementing the Command
	 * 
	 * @param command
	 *            The command to execute
	 * @return The output of a command
	 * @throws CommandException
	 *             A Command exception, this is recoverable
	 */
	public String runCommand(String command) throws CommandException {

		// No try here: a CommandException from Execute reaches the caller, which decides whether
		// to keep reading commands.
		ICommand cmd = ParseCommand(command);
		cmd.Execute();
		return cmd.getResult();
	}
	
	/**
	 * This Method is a last resort to catch exceptions, real
	 * error handling should be done by the derived class
	 */
	public void loop() {

		// Declared outside the try so HandleError can receive the command that failed; it is still
		// null if getNextCommand itself threw.
		ICommand cmd = null;

		try {
			cmd = this.getNextCommand();
			cmd.Execute();
			this.HandleResult(cmd);
		} catch (CommandException e) {
			HandleError(e, cmd);
		} catch (Exception e) {
			// Any other exception is only logged, so one failing command does not end the loop
			// thread.
			log.error(e.getMessage());
		}
	}

	/**
	 * A Help command for unknown Command strings
	 */
	public class HelpCommand extends Command {

		/*
		 * (non-Javadoc)
		 * 
		 * @see ch.ethz.bioopera.commands.Command#Execute()
		 */
		public void Execute() {

			// Prints straight to the console and sets no result, so HandleResult prints nothing
			// more.
			System.out.println(Opera.getInstance().toString());
			System.out.println("");
			System.out.println("quit");
			System.out.println("load p");
			System.out.println("unload p");		
			System.out.println("show data|log|time|jobs|config|about");
			System.out.println("start p param options");
			System.out.println("sys start navigator|dispatcher");
			System.out.println("delete events|data|jobs|dir|all [id]");
			System.out.println("wait [time]");
		}
	}

	/**
	 * This Constructor registers all known Commands
	 */
	public CommandFactoryAbstract() {

		// Keys are matched exactly, so command names are case sensitive; a name missing from this
		// map falls back to HelpCommand.
		commands.put("quit", QuitCommand.class);
		commands.put("show", ShowCommand.class);
		commands.put("load", LoadCommand.class);
		commands.put("start", StartCommand.class);
		commands.put("unload", UnLoadCommand.class);
		commands.put("sys", SysCommand.class);
		commands.put("api", APICommand.class);
		commands.put("delete", DeleteCommand.class);
		commands.put("wait", WaitCommand.class);
	}

	/**
	 * Parses a Command-String token for use with ParseCommand()
	 * @param aCommand
	 * @return
	 */
	protected ICommand ParseCommand(String aCommand) {

		// Splits on every single whitespace character, so two spaces in a row produce an empty
		// token between them.
		String[] Params = aCommand.split("\\s");

		// split never returns an empty array for a non-empty string; an empty line gives one empty
		// token, which finds no map entry and yields HelpCommand.
		if (Params.length == 0) 
			return new NopCommand();
		return HandleCommand(Params[0], Params);
	}

	/**
	 * Converts a Command String into a Command Object
	 * @param aCommand
	 * @param Params
	 * @return
	 */
	private ICommand HandleCommand(String aCommand, String[] Params) {

		Command cmd = null;
		Class c = (Class) commands.get(aCommand);

		if (c != null) {

			try {
				// Needs a public no-argument constructor; if creation or setParams throws, the
				// user gets the help text instead of an error.
				cmd = (Command) c.newInstance();
				cmd.setParams(Params);
				return cmd;
			} catch (Exception e) {
				return new HelpCommand();
			}
		} else {
			return new HelpCommand();
		}
	}
}
