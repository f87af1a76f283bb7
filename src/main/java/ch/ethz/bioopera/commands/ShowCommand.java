/*
 * Prints kernel status chosen by the second word of a show line, with the optional third word used
 * as a file suffix or a memory filter. Most branches print a component's toString to standard
 * output. The log and data branches also append CSV rows to files under ../log, and state walks
 * memory through a collecting IMemoryBasic. Unknown targets end in Error with ERROR_PARSE, so
 * getErrorCode then reports 104.
 */
package ch.ethz.bioopera.commands;

import ch.ethz.bioopera.common.IVisitor;
import ch.ethz.bioopera.common.OpException;
import ch.ethz.bioopera.kernel.IMemoryBasic;
import ch.ethz.bioopera.kernel.ITemplate;
import ch.ethz.bioopera.kernel.MemoryAddress;
import ch.ethz.bioopera.kernel.MemoryException;
import ch.ethz.bioopera.kernel.Opera;
import ch.ethz.bioopera.performance.IPerformanceLog;
import ch.ethz.bioopera.performance.PerformanceLogSummary;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class ShowCommand extends Command {

	private String what = "";	
	private String extra = "";

	public ShowCommand() {
		
	}
	
	/**
	 * Missing words keep the empty defaults, so a bare "show" falls through to the ERROR_PARSE
	 * branch.
	 */
	public void setParams(String[] Params) {
			
		try {
			what = Params[1];
			extra = Params[2];
		} catch (ArrayIndexOutOfBoundsException e) { }
	}

	public void Execute() throws CommandException {

		if (what.equalsIgnoreCase("code")) {

			System.out.println(Opera.getInstance().getCodeMgr());

		} else if (what.equalsIgnoreCase("templates")) {
			
		   IVisitor visitor = new IVisitor() {
				public void visit(Object o) {
					System.out.println(((ITemplate) o).getName());
				}
			};
			
			try {
				Opera.getInstance().getCodeMgr().forEachTemplate(visitor);
			} catch ( OpException e) {
				throw new CommandException(e);
			}

		} else if (what.equalsIgnoreCase("log")) {

			String expid = Opera.getInstance().getPerformance().getExpid();
			String config = Opera.getInstance().getDirComponent().getNDStats();

			System.out.println(expid + "," + config);

			try {

				// Both writers open in append mode. With extra "x", rows go to raw_x.csv and
				// log_x.csv, and the summary below goes to summary_x.csv.
				Writer wr =	new FileWriter(new File("../log/raw_" + extra + ".csv"), true);
				Writer w = new FileWriter(new File("../log/log_" + extra + ".csv"), true);

				IPerformanceLog p = new PerformanceLogSummary(w, wr, expid + "," + config);
				Opera.getInstance().getPerformance().DumpLog(p);

				w.close();
				wr.close();	
				
				w = new FileWriter(new File("../log/summary_" + extra + ".csv"), true);
				// The summary is read from the same object that received the dump, after both of
				// its writers are closed.
				String summary = ((PerformanceLogSummary)p).getSummary();
				System.out.println(summary);
				w.write(summary);
				w.close();
						
			} catch (IOException e) {
				
				// IO failures are only logged, so the command still finishes without an error
				// code.
				log.error("show log", e);
			}
		} else if (what.equalsIgnoreCase("data")) {

			try {
				// The row holds the experiment id, the third word and the memory's string form,
				// separated by commas.
				String data = Opera.getInstance().getPerformance().getExpid() + "," + extra + "," + Opera.getInstance().getMemory().toString();
				// Append mode; the writer is closed also when the write fails.
				FileWriter logWriter = new FileWriter(new File("../log/data.csv"), true);
				try {
					logWriter.write(data);
				
					logWriter.flush();
				} finally {
					logWriter.close();
				}
				
				System.out.println(data);
				
			} catch (Exception e) {
				log.error("show data", e);
			}
		} else if (what.equalsIgnoreCase("state")) {

			try {
				
				// With no third word the filter stays null, and Dump is called with null.
				MemoryAddress filter = null;
				if (extra.length() > 0) {
					filter = new MemoryAddress(extra);
				}
				
				final StringBuffer data = new StringBuffer();
				Opera.getInstance().getMemory().Dump(filter, new IMemoryBasic() { 
						// Each non-null value becomes address, length and value on separate lines,
						// so a reader can take exactly that many characters even when the value
						// contains newlines.
						public void Store(MemoryAddress adrs, String value) {
							if (value != null)
								data.append(adrs.toString() + '\n' + value.length() + '\n' + value + '\n');
						}

						public String Load(MemoryAddress adrs) throws MemoryException {return null;}
				});	
				
				System.out.println(data.toString());
				
			} catch (Exception e) {
				log.error("show data", e);
			}
		} else if (what.equalsIgnoreCase("dir")) {

			System.out.println(Opera.getInstance().getDirComponent().getNDStats());

		} else if (what.equalsIgnoreCase("jobs")) {
						
			System.out.println(Opera.getInstance().getDispatcher());

		} else if (what.equalsIgnoreCase("dsp")) {
						
			// Turns the comma-separated config string into one entry per line.
			System.out.println(Opera.getInstance().getDispatcher().toConfigString().replaceAll(",", "\n"));

		} else if (what.equalsIgnoreCase("config")) {
			
			System.out.println(Opera.getInstance().getConfig());
			
		} else if (what.equalsIgnoreCase("about")) {
							
			System.out.println(Opera.getInstance().toAboutString());
			
		} else if (what.equalsIgnoreCase("mem")) {
			
			Runtime rt = Runtime.getRuntime();
			// Heap in use is total minus free, in bytes.
			long usage = rt.totalMemory() - rt.freeMemory();

			System.out.println("Memory Stats: " + rt.totalMemory() + " total " + rt.freeMemory() + " free " + usage + " usage");
			
		} else {
			
			Error(ERROR_PARSE, what + " unknown - show code|data|dir|jobs|config|mem|dsp|about");
		}			
	}
}
