/*
 * Configures log4j from a properties file and loads the same file as the configuration, expanding
 * ${...} references in its values. Before log4j is configured, the peer address is published as
 * the system property opera.peer.address. Getters derive subsystem class names and per-space tuple
 * space servers from these properties. writeConfig writes a default file built from four text
 * blocks.
 */
package ch.ethz.bioopera.kernel;

import ch.ethz.bioopera.kernel.tspaces.TSpacesConsts;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.OptionConverter;

public class Configurator extends GenConfigurator {
	
	private final static Logger log = Logger.getLogger(Configurator.class);
	
	public Configurator(String configpath) {
		// Read system properties and add Opera defaults to them
		Properties sysp = new Properties(System.getProperties());
		sysp.put("opera.peer.address", Opera.getPeerAddress());
		System.setProperties(sysp);
		// Runs after the peer address is set, so ${opera.peer.address} in the log file path can be
		// resolved.
		PropertyConfigurator.configure(configpath);

		// Read configuration
		config = new Properties();
		// On IOException a warning is printed and config stays empty, so getTSpacesServer returns
		// localhost and getSubsystems returns one empty string.
		try {
			FileInputStream in = new FileInputStream(new File(configpath));
			try {
				config.load(in);
			} finally {
				// The finally block closes the stream even when load throws.
				in.close();
			}
			interpolate(config);
		} catch (IOException e) {
			System.err.println("Warning: Cannot open configuration file: "+configpath);
			System.err.println("Use the -g option to generate a new one");
			System.err.println("");
			log.error("Configurator", e);
		}
	}

	private void interpolate(Properties config) {
		Set collection = config.keySet();
		Iterator iter = collection.iterator();
		while (iter.hasNext()) {
			String key = (String)iter.next();
			// findAndSubst fetches the key's value and replaces ${...} references, e.g.
			// kernel.X.ts.server=${ts.server} with ts.server=localhost becomes localhost; only
			// existing keys are rewritten, so the key set is unchanged.
			config.put(key, OptionConverter.findAndSubst(key, config));
		}
	}
	
	public String toString() {
		return config.toString();
	}
	
	public Properties getConfigProperties() {
		return config;
	}
	
	public String[] getSubsystems() {
		String classes = "";
		Enumeration e = config.propertyNames();
		while (e.hasMoreElements()) {
			// Loop over all properties
			// scan for dispatcher.subsystem
			String key = (String) e.nextElement();
			
			if (key.startsWith("dispatcher.subsystem")) {
				// Each match is prepended, so values A then B give "B:A:", which split turns into
				// [B, A] after dropping trailing empties; no matches give "", which splits to
				// [""].
				classes = config.getProperty(key) + ":" + classes;
			}
		}
		return classes.split(":");
	}
	
	public String getTSpacesServer(String space) {
		// For space "X" the key is kernel.X.ts.server, defaulting to localhost when absent.
		return config.getProperty(new StringBuffer("kernel.").append(space).append(".ts.server").toString(), "localhost");
	}
	
	public static void writeConfig(String configfile) throws IOException {
		// FileWriter truncates any existing file, so the generated defaults replace it.
		FileWriter cfgWriter = new FileWriter(new File(configfile));
		cfgWriter.write(getDefaultConfiguration());
		cfgWriter.write(getDefaultTSConfiguration());
		cfgWriter.write(getDefaultLog4JConfiguration());
		cfgWriter.write(getDefaultSubSystemConfiguration());
		cfgWriter.flush();
		cfgWriter.close();
	}
	
	private static String getDefaultTSConfiguration() {
		StringBuffer sb = new StringBuffer();
		sb.append("\n");
		sb.append("#\n");
		sb.append("# Tuple Space Servers Configuration\n");
		sb.append("#\n");
		sb.append("\n");
		// Base value that every per-space entry below references as ${ts.server}, resolved by
		// interpolate on load.
		sb.append("ts.server=localhost\n");
		sb.append("\n");
		sb.append("#\n");
		sb.append("\n");
		for (int i = 0; i < TSpacesConsts.Spaces.length; i++) {
			sb.append("kernel.").append(TSpacesConsts.Spaces[i]).append(".ts.server=${ts.server}\n");
		}
		sb.append("\n");
		return sb.toString();
	}
	
	private static String getDefaultLog4JConfiguration() {
		StringBuffer sb = new StringBuffer();
		sb.append("\n");
		sb.append("#\n");
		sb.append("# Log4J Configuration");
		sb.append("#\n");
		sb.append("\n");
		sb.append("log4j.rootLogger=DEBUG, null\n");
		// Properties keeps the last value for a repeated key, so on load the root logger is ERROR
		// to stdout.
		sb.append("log4j.rootLogger=ERROR, stdout\n");
		sb.append("\n");
		sb.append("log4j.appender.stdout = org.apache.log4j.ConsoleAppender\n");
		sb.append("log4j.appender.stdout.layout = org.apache.log4j.PatternLayout\n");
		sb.append("#log4j.appender.stdout.layout.ConversionPattern=(%t) [%F:%L] %-5p %c - %m%n\n");
		sb.append("log4j.appender.stdout.layout.ConversionPattern=%r %c - %m%n\n");
		sb.append("\n");
		sb.append("log4j.appender.file = org.apache.log4j.RollingFileAppender\n");
		// Relies on user.home and the opera.peer.address system property set by the constructor
		// before log4j is configured.
		sb.append("log4j.appender.file.File=${user.home}/jopera/log/tslog_${opera.peer.address}\n");
		sb.append("log4j.appender.file.Append=false\n");
		sb.append("log4j.appender.file.MaxFileSize=10000KB\n");
		sb.append("log4j.appender.file.MaxBackupIndex=10\n");
		sb.append("log4j.appender.file.layout = org.apache.log4j.PatternLayout\n");
		sb.append("log4j.appender.file.layout.ConversionPattern=%-5p (%t) %m%n\n");
		sb.append("\n");
		sb.append("log4j.appender.null = org.apache.log4j.varia.NullAppender\n");
		sb.append("\n");
		return sb.toString();
	}
	
	private static String getDefaultSubSystemConfiguration() {
		StringBuffer sb = new StringBuffer();
		sb.append("\n");
		sb.append("#\n");
		sb.append("# SubSystem Configuration");
		sb.append("#\n");
		sb.append("\n");
		// Each dispatcher.subsystem.* value is collected by getSubsystems.
		sb.append("dispatcher.subsystem.SOAP=ch.ethz.bioopera.dispatcher.SubSystemSOAP\n");
		sb.append("dispatcher.subsystem.HTTP=ch.ethz.bioopera.dispatcher.SubSystemHTTP\n");
		sb.append("dispatcher.subsystem.BPEL=ch.ethz.bioopera.dispatcher.SubSystemBPEL\n");
		sb.append("dispatcher.subsystem.ECHO=ch.ethz.bioopera.dispatcher.SubSystemECHO\n");
		sb.append("dispatcher.subsystem.JAVA=ch.ethz.bioopera.dispatcher.SubSystemJAVA\n");
		sb.append("dispatcher.subsystem.NT=ch.ethz.bioopera.dispatcher.SubSystemNT\n");
		sb.append("dispatcher.subsystem.OPERA=ch.ethz.bioopera.dispatcher.SubSystemOPERA\n");
		sb.append("dispatcher.subsystem.PEC=ch.ethz.bioopera.dispatcher.SubSystemPEC\n");
		sb.append("dispatcher.subsystem.PYTHON=ch.ethz.bioopera.dispatcher.SubSystemPYTHON\n");
		sb.append("dispatcher.subsystem.SQL=ch.ethz.bioopera.dispatcher.SubSystemSQL\n");
		sb.append("dispatcher.subsystem.UNIX=ch.ethz.bioopera.dispatcher.SubSystemUNIX\n");
		sb.append("dispatcher.subsystem.MSG=ch.ethz.bioopera.dispatcher.msg.SubSystemMSG\n");
		sb.append("\n");
		return sb.toString();
	}


}
