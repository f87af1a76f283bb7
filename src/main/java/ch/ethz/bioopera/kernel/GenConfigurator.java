/*
 * Supplies the kernel settings from a Properties object, falling back to the built-in pairs in
 * Defaults, and can print those defaults as a configuration file section. Each getter reads one
 * key through get, which trims the value, and converts it where the getter returns a number or a
 * boolean.
 */
package ch.ethz.bioopera.kernel;

import java.util.Properties;

/**
 * The kernel's configuration keys, their defaults and getters.
 */
public class GenConfigurator {

	/**
	 * Every getter reads this through get, so it must be set before any getter is called.
	 */
	protected Properties config;

	/**
	 * Key and default pairs. Their order is the order of the lines in getDefaultConfiguration, and
	 * a key listed here never reads as null.
	 */
	private static final String[][] Defaults = {
		{ "kernel.run.threads", "nav dsp cmd" },
		{ "kernel.templates.path", "../templates" },
		{ "kernel.directory.class", "ch.ethz.bioopera.kernel.local.DirectoryLocal" },
		{ "kernel.memory.class", "ch.ethz.bioopera.kernel.local.MemoryLocal" },
		{ "kernel.exec.class", "ch.ethz.bioopera.kernel.local.ExecLocal" },
		{ "kernel.eventmgr.class", "ch.ethz.bioopera.kernel.local.EventMgrLocal" },
		{ "kernel.performancelog.class", "ch.ethz.bioopera.kernel.local.PerformanceLogLocal" },
		{ "kernel.memory.caching", "true" },
		{ "kernel.events.rebalance", "false" },
		{ "kernel.jdbc.driver", "org.postgresql.Driver" },
		{ "kernel.jdbc.url", "jdbc:postgresql://127.0.0.1/opera?user=opera&password=opera" },
		{ "api.port", "7010" },
		{ "api.events.delay", "1000" },
		{ "api.user", "opera" },
		{ "api.password", "opera" },
		{ "pec.port", "7012" },
		{ "pec.server.port", "7011" },
		{ "ts.local.port", "8200" },
	};

	/**
	 * The kernel part of a configuration file, with the default values.
	 */
	public static String getDefaultConfiguration() {
		StringBuffer sb = new StringBuffer();
		sb.append("#\n");
		sb.append("# Kernel Configuration\n");
		sb.append("#\n");
		sb.append("\n");
		for (int i = 0; i < Defaults.length; i++) {
			// Each pair becomes one key=value line, e.g. api.port=7010.
			sb.append(Defaults[i][0]).append("=").append(Defaults[i][1]).append("\n");
		}
		return sb.toString();
	}

	private String get(String key) {
		for (int i = 0; i < Defaults.length; i++) {
			// For a known key, the configured value, or the default when it is absent, is trimmed,
			// so a value such as " 7010 " still parses as a port.
			if (Defaults[i][0].equals(key)) return config.getProperty(key, Defaults[i][1]).trim();
		}
		// Unknown keys are looked up untrimmed and give null when they are not set; none of the
		// getters here reach this line.
		return config.getProperty(key);
	}

	public String getRunThreads() { return get("kernel.run.threads"); }
	public String getTemplatesPath() { return get("kernel.templates.path"); }
	public String getDirectoryClass() { return get("kernel.directory.class"); }
	public String getMemoryClass() { return get("kernel.memory.class"); }
	public String getExecClass() { return get("kernel.exec.class"); }
	public String getEventMgrClass() { return get("kernel.eventmgr.class"); }
	public String getPerformanceLogClass() { return get("kernel.performancelog.class"); }
	/**
	 * Boolean.valueOf gives true only for "true" in any letter case; any other value, such as
	 * "yes", reads as false.
	 */
	public boolean isMemoryCaching() { return Boolean.valueOf(get("kernel.memory.caching")).booleanValue(); }
	public boolean isEventReBalance() { return Boolean.valueOf(get("kernel.events.rebalance")).booleanValue(); }
	public String getJDBCDriver() { return get("kernel.jdbc.driver"); }
	public String getJDBCUrl() { return get("kernel.jdbc.url"); }
	/**
	 * Integer.parseInt throws NumberFormatException when the value is not a whole number.
	 */
	public int getAPIPort() { return Integer.parseInt(get("api.port")); }
	public int getEventNotificationDelay() { return Integer.parseInt(get("api.events.delay")); }
	/** The user and password that an API login must give. */
	public String getAPIUser() { return get("api.user"); }
	public String getAPIPassword() { return get("api.password"); }
	public int getPECPort() { return Integer.parseInt(get("pec.port")); }
	public int getPECServerPort() { return Integer.parseInt(get("pec.server.port")); }
	/** Port of this kernel's own tuple-space server (EventMgrTSpacesCSListLocal), where peers send the events of the keys it holds. */
	public int getTSpacesLocalPort() { return Integer.parseInt(get("ts.local.port")); }
}
