/*
 * Removes kernel state named by the second word of a delete line, using the optional third word as
 * an id. The "all" target clears the performance log, jobs, events, data and directory
 * registrations, in that order.
 */
package ch.ethz.bioopera.commands;

import ch.ethz.bioopera.kernel.Opera;

public class DeleteCommand extends Command {

	private String what = "";	
	private String id = "";
	
	public DeleteCommand() {
		
	}
	
	/**
	 * Missing words keep the empty-string defaults. So "delete jobs" passes an empty id, and a
	 * bare "delete" ends in the unknown-target exception.
	 */
	public void setParams(String[] Params) {
			
		try {
			what = Params[1];
			id = Params[2];
		} catch (ArrayIndexOutOfBoundsException e) { }
	}

	public void Execute() throws CommandException {
		
		if (what.equalsIgnoreCase("jobs")) {
						
			Opera.getInstance().DeleteJobs(id);
			
		} else if (what.equalsIgnoreCase("events")) {
			
			Opera.getInstance().DeleteEvents(id);
		
		} else if (what.equalsIgnoreCase("data")) {
			
			Opera.getInstance().DeleteData(id);
			
		} else if (what.equalsIgnoreCase("dir")) {

			Opera.getInstance().getDirComponent().unregister(id, null);
			
		} else if (what.equalsIgnoreCase("all")) {			
			
			Opera.getInstance().getPerformance().DeleteLog();
			Opera.getInstance().DeleteJobs(id);
			Opera.getInstance().DeleteEvents(id);
			Opera.getInstance().DeleteData(id);
			// Unlike the "dir" branch, this passes null to unregister instead of the id.
			Opera.getInstance().getDirComponent().unregister(null, null);
			
		} else {
			
			throw new CommandException("Unknown target " + what);
		}			
	}

	public static void main(String[] args) {
	}
}
