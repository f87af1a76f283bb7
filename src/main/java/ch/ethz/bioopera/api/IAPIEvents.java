/*
 * Event calls: a client registers a host, port and data for an event type and id, removes one or
 * all of its registrations, and notify reports an event with its state.
 */
package ch.ethz.bioopera.api;

public interface IAPIEvents {
	
	String subscribe(int eventType, String id, String host, int port, String data) throws APIException;
	String unsubscribe(int eventType, String id, String host, int port) throws APIException;    
	String unsubscribeAll(String host, int port) throws APIException;
	void notify(int eventType, String id, int state, String serverData) throws APIException;
}
