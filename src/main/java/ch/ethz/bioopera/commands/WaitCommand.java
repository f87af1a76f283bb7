/*
 * Blocks the calling thread according to the second word: active, random or time. The third word
 * gives a count in seconds, defaulting to 10, and an unknown action returns at once.
 */
package ch.ethz.bioopera.commands;

import ch.ethz.bioopera.kernel.Opera;

public class WaitCommand extends Command {
	
	private int wait_count = 10;
	private int wait_count_max = 3600;
	private String action;
	
	public WaitCommand() {
		
	}
	
	public void setParams(String[] Params) {
		try {
			action = Params[1];
			wait_count = Integer.valueOf(Params[2]).intValue();
		} catch (ArrayIndexOutOfBoundsException e) { }
	}
	
	public void Execute() throws CommandException {
		
		try {
			if (action.equals("active")) {
				// The counter resets whenever the kernel is seen active, so the loop ends only
				// after wait_count consecutive one-second checks find it inactive. With the
				// default of 10, that is about ten idle seconds.
				for (int counter = 0; counter < wait_count; counter++) {	
					while (Opera.getInstance().isActive()) {
						counter = 0;
						Thread.sleep(10000);
					}
					Thread.sleep(1000);
				}
			} else if (action.equals("random")) {
				// The sleep lasts a random time below wait_count seconds. An interruption ends any
				// wait silently.
				Thread.sleep(new Double(Math.random() * wait_count * 1000.0).longValue());
			} else if (action.equals("time")) {
				Thread.sleep(wait_count * 1000);
			}
		} catch (InterruptedException e) {			
		}
	}
}
