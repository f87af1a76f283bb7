/* Stand-in for the IBM TSpaces library, which cannot be had: a small working tuple space written from this project's callers (kernel/tspaces). */
package com.ibm.tspaces;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Options for opening a space. The options are only kept: matches are always returned in FIFO
 * order, which is what the callers ask for with "ResultOrderFIFO".
 */
public class ConfigTuple implements Serializable {
	private static final long serialVersionUID = 1L;
	private final Map<String, Object> options = new HashMap<String, Object>();

	public ConfigTuple() {
	}

	public void setOption(String name, Object value) {
		options.put(name, value);
	}

	public Object getOption(String name) {
		return options.get(name);
	}
}
