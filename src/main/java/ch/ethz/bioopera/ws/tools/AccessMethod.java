/*
 * Immutable holder for the system, resource and command of one access method; the constructor
 * takes them in that order, not in declaration order.
 */
package ch.ethz.bioopera.ws.tools;

public class AccessMethod {
    private String system;
    private String command;
    private String resource;

    public AccessMethod(String system, String resource, String command) {
        this.system = system;
        this.resource = resource;
        this.command = command;
    }

    public String getSystem() {
        return system;
    }

    public String getResource() {
        return resource;
    }

    public String getCommand() {
        return command;
    }
}
