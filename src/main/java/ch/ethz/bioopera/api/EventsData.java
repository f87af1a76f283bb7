/*
 * Keeps event subscriptions and delivers event messages. sub_data maps an event key built by
 * getKey to a set of Subscribers. Subscribers are told apart by host and port only, so a repeated
 * subscription from the same endpoint keeps the first entry and its client data. An EventMessage
 * copies a subscriber; when run, it opens a fresh socket to that endpoint and writes one event
 * record. Keys whose set becomes empty are removed, so the public getSubscribers returns null, not
 * an empty set, when an event has no subscribers.
 */
package ch.ethz.bioopera.api;

import ch.ethz.bioopera.common.OpSocketBuffer;
import ch.ethz.bioopera.kernel.TID;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class EventsData {

    private static final Logger log = Logger.getLogger(EventsData.class);   

    //------------------------------------------------------------
    
	public static class EventMessage extends Subscriber implements Runnable, Comparable {

		private int eventType; 
		private String id;
        private String serverData;
        private int state;
        private String key;
        private int key_hashCode; // cached hash of key
		
        public EventMessage(Subscriber S, int eventType, String id, String serverData, int state) {
            super(S);
            this.id=id;
            this.eventType = eventType;
            this.serverData=serverData;
            this.state=state;
            // The key joins the event key and the endpoint. For a non-process event with id abc,
            // sent to host h on port 9000, it becomes abc@h:9000.
            this.key=new StringBuffer()
            	.append(getKey(eventType,id))
            	.append("@")
            	.append(S.getHost())
            	.append(":")
            	.append(S.getPort())
            	.toString();
            key_hashCode=this.key.hashCode();
        }
        
        public String toString() {
        	return key;
        }
        
        public int hashCode() {
        	return key_hashCode;
        }
        
        /**
         * Orders messages by the key text, so they group by event key and then by endpoint. The
         * argument only needs a toString.
         */
        public int compareTo(Object o) {
			return toString().compareTo(o.toString());
		}

		/**
		 * Lets a message run on a thread or executor. In that case the boolean result of sendEvent
		 * is dropped, and failures show only in the log.
		 */
		public void run() {
            sendEvent();
        }
             
        public boolean sendEvent() {
            
            OpSocketBuffer buffer = null;
            Socket socket = null;
            try {
                 // Each message opens its own socket to the subscriber's host and port, so nothing
                 // is kept open between events.
                 buffer = new OpSocketBuffer(socket = new Socket(getHost(),getPort()));
                 log.debug(new StringBuffer("sending event message data id:").append(id).append(" sub:").append(toString()));
                 // protocol: Type, EventType, Id, State, ServerData, Subscriber Data
                 buffer.writeInteger(APIConsts.BEGIN_SEND_EVENT);  // event message
                 buffer.writeInteger(eventType); 
                 buffer.writeString(id); 
			     buffer.writeInteger(state);
                 buffer.writeString(serverData);
                 buffer.writeString(getClientData());
                 // true is returned only after the buffer has been closed. A failure during the
                 // writes or the close goes to the IOException branch and returns false.
                 buffer.close();

                 return true;
            } catch (UnknownHostException e) {
				log.error(new StringBuffer("cannot connect to ").append(getHost()), e);
                return false;
            } catch (IOException e) {
				log.error(new StringBuffer("error while notifying ").append(toString()), e);
				// the buffer cannot be flushed after a failed write: close its socket
				try { if (socket != null) socket.close(); } catch (IOException c) { }
                return false;
            }
        }


    }
    
    //------------------------------------------------------------
    
	public static class Subscriber {
		
		private String host;
		private int port;
		private String clientData;
		
		public Subscriber(String host, int port, String data) {
			this.host=host;
			this.port=port;
			this.clientData=data;
		}
		
		public Subscriber(Subscriber other) {
			this.host = other.host;
			this.port = other.port;
			this.clientData = other.clientData;
		}
		
		/**
		 * Compares host, with null handled, and port, while ignoring client data. This lets a
		 * probe built with null data find a stored subscriber. A non-Subscriber argument throws
		 * ClassCastException, and a null argument throws NullPointerException.
		 */
		public boolean equals(Object obj) {
			Subscriber other = (Subscriber)obj;
			if ((host==null ? other.host==null : host.equals(other.host)) && port==other.port) return true;
			return false;			
		}
		
		/**
		 * Gives host:port - data, for example h:9000 - job.
		 */
		public String toString() {
			return new StringBuffer()
				.append(host)
				.append(":")
				.append(port)
				.append(" - " )
				.append(clientData)
				.toString();
		}
		
		/**
		 * Hashes the same host:port text, for example h:9000, so subscribers that are equal also
		 * hash equal.
		 */
		public int hashCode() {
			String h=new StringBuffer()
				.append(host)
				.append(":")
				.append(port)
				.toString();
			return h.hashCode();
		}
		
		public String getClientData() {
			return clientData;
		}
		
		public String getHost() {
			return host;
		}
		
		public int getPort() {
			return port;
		}
	}
	
	//------------------------------------------------------------
	
    private Map sub_data = new HashMap();
    
    // event type 31 ids are TIDs and are keyed by their key string
    public static String getKey(int eventType, String id) {
    	// subscribe, unsubscribe, lookup and the EventMessage constructor all build keys here, so
    	// they agree. If parsing the id as a TID throws ArrayIndexOutOfBoundsException, the raw id
    	// is used. Other event types always use the raw id.
    	String key=id;
    	if (eventType==APIConsts.PROCESS_EVENT) {
    		try {
    			TID tid=new TID(id);
    			key=tid.toKeyString();
    		}
    		catch (ArrayIndexOutOfBoundsException e) {
    			// fall back
    			key=id;
    		}
    	}
    	return key;
    }
    
    private Set getSubscribers(int eventType, String id, boolean create) {
    	String key=getKey(eventType, id);    	
    	Set l = (Set)sub_data.get(key);
        // A set is created and stored only when create is true. Plain lookups leave sub_data
        // untouched.
        if (create && l==null) {
            l=new HashSet();
            sub_data.put(key,l);
        }
        return l;
    }
    
    public Set getSubscribers(int eventType, String id) {
    	return getSubscribers(eventType,id,false);
    }
    
    public void subscribe(int eventType, String id, String host, int port, String data) {
        Set l = getSubscribers(eventType,id,true);
        Subscriber s = new Subscriber(host,port,data);
        // HashSet.add keeps an existing equal element, so a second subscription from the same host
        // and port does not replace the first one's client data.
        l.add(s);
    }
    
    public void unsubscribe(int eventType, String id, String host, int port) {
        Set l = getSubscribers(eventType,id);
        if (l!=null) {
            // The null client data does not matter, because Subscriber.equals compares only host
            // and port.
            l.remove(new Subscriber(host,port,null));
            // Dropping the emptied set keeps the invariant that every stored key has at least one
            // subscriber.
            if (l.size()==0) {
                sub_data.remove(getKey(eventType,id));
            }
        }
    }
    
    public void unsubscribeAll(String host, int port) {
        Subscriber s = new Subscriber(host,port,null);
        Iterator iter = sub_data.keySet().iterator();
        while (iter.hasNext()) {
        	String key=(String)iter.next();
        	Set  l = (Set)sub_data.get(key);
        	if (l!=null) {
                l.remove(s);
                if (l.size()==0) {
                    // Removal goes through the iterator. Calling sub_data.remove during this
                    // keySet iteration would throw ConcurrentModificationException.
                    iter.remove();
                }
            }
        }
    }
	
	
	

}
