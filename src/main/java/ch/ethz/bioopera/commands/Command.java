package ch.ethz.bioopera.commands;

import org.apache.log4j.Logger;

/**
 * This class implements an abstract Command. Every Command must inherit from
 * this Class and implement the Execute() Method.
 */
public abstract class Command implements ICommand {

	/**
	 * Shared by all subclasses, so their log lines appear under the Command category.
	 */
	protected static final Logger log = Logger.getLogger(Command.class);

	/**
	 * No Error, Return Code 0
	 */
	public static final int OK = 0;

	/**
	 * Object or File not found, Return Code 101
	 */
	public static final int ERROR_NOT_FOUND = 101;

	/**
	 * General Parsing Error, Return Code 104
	 */
	public static final int ERROR_PARSE = 104;

	/**
	 * Integer Value of an Error (or 0 for OK)
	 */
	private int ErrorCode;
	
	/**
	 * Returns the Code of an Error which has occured during an execute, can be
	 * greater than 0
	 */
	public int getErrorCode() {
		return ErrorCode;
	}
	
	/**
	 * String representation of the Error Code
	 */
	private String ErrorMsg;
	
	/**
	 * Returns a String representation of the Error Msg
	 */
	public String getErrorMsg() {
		return ErrorMsg;
	}

	/**
	 * Here commands set the parameters they need to execute
	 * @param Params
	 */
	public void setParams(String[] Params) {
	}

	/**
	 * Result of the command, if any
	 */
	private String result = "";
	
	/**
	 * Setting a result also resets the error code to OK.
	 */
	protected void setResult(String result) {
		this.result = result;
		ErrorCode = OK;
	}
	
	public String getResult() {
		return result;
	}
	
	/**
	 * This Methode is used by Commands if a error occurs. A Command can set an Error Code
	 * and its String representation if it sees fit. After that, it can cause an CommandException
	 * to be thrown, which must be caught by the caller of the Command. 
	 * 
	 * @param Code
	 * @param Msg
	 * @throws CommandException
	 */
	protected void Error(int Code, String Msg) throws CommandException {

		// Code and message are stored before the throw so the caller's error handler can read them
		// from the command after catching.
		ErrorCode = Code;
		ErrorMsg = Msg;
		throw new CommandException("Error while executing command");
	}

	/**
	 * Base Comamnd Constructor
	 */
	public Command() {

		// A new command starts in the OK state with an empty message, so getErrorMsg never returns
		// null before Error is called.
		ErrorCode = OK;
		ErrorMsg = "";
	}
}
