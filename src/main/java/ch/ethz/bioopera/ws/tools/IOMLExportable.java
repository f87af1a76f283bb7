/*
 * Implemented by types that render themselves as an OML markup string.
 */
package ch.ethz.bioopera.ws.tools;

public interface IOMLExportable {

    public String toOML();
}
