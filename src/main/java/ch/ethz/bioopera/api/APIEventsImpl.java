/*
 * Delivers event notifications to subscribers held in an EventsData registry. subscribe and
 * unsubscribe update that registry. notify looks up the matching subscribers and wraps each one in
 * an EventMessage job for a thread pool. Task events are also queued for process subscribers; a
 * Notifier thread started by the constructor drains that queue into the same pool after each
 * configured delay.
 */
package ch.ethz.bioopera.api;

import ch.ethz.bioopera.common.IThreadPool;
import ch.ethz.bioopera.common.OpSet;
import ch.ethz.bioopera.common.OpThread;
import ch.ethz.bioopera.common.OpThreadPool;
import ch.ethz.bioopera.kernel.Opera;

import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

public abstract class APIEventsImpl implements IAPIEvents {
    private static final Logger log = Logger.getLogger(APIImpl.class);    
    /**
     * Registry of subscribers, keyed by event type and id.
     */
    private EventsData evd;
    private IThreadPool threadpool;
    /**
     * Holds delayed EventMessage jobs until Notifier hands them to the pool.
     */
    private OpSet queue;
    private Set waiting;    
    
    // Periodically moves the delayed notifications from the queue to the thread pool
    private class Notifier extends OpThread{
        Notifier(){
            // Read once at construction; it is passed to Thread.sleep, so it is in milliseconds.
            delay =  Opera.getInstance().getConfig().getEventNotificationDelay();
        }
        
        int delay;
        
        public void loop(){
            // The first job comes from PopBlock, then Pop drains the rest until it returns null,
            // so jobs queued during one sleep go out together.
            EventsData.EventMessage em = (EventsData.EventMessage)queue.PopBlock();
            while (em != null){
                threadpool.addJob(em);
                em = (EventsData.EventMessage)queue.Pop();
            }
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                log.error("",e);
            }
        }
    }
    
    /**
     * Each instance starts its own Notifier thread, and it needs the Opera configuration to be
     * available.
     */
    public APIEventsImpl(){
        evd = new EventsData();
        threadpool = new OpThreadPool("api.events.threadpool",
                Opera.getInstance().getConfig().getConfigProperties());
        queue = new OpSet();
        new Notifier().start();
    }

    public String subscribe(int eventType, String id, String host, int port, String data) 
        throws APIException {
        log.debug(new StringBuffer("subscribe ")
        		.append("eventType:").append(eventType)
        		.append(" id:").append(id)
				.append(" host:").append(host)
                .append(" port:").append(port)
				.append(" data:").append(data).toString());
        evd.subscribe(eventType,id,host,port,data);
        return "event subscribed";
    }

    public String unsubscribe(int eventType, String id, String host, int port) throws APIException {
        log.debug(new StringBuffer("unsubscribe ")
        		.append("eventType:").append(eventType)
				.append(" id:").append(id)
				.append(" host:").append(host)
				.append(" port:").append(port).toString());
        evd.unsubscribe(eventType,id,host,port);
        return "event unsubscribed";
    }

    public String unsubscribeAll(String host, int port) {
        log.debug(new StringBuffer("unsubscribeAll ")
				.append(" host:").append(host)
				.append(" port:").append(port).toString());
        evd.unsubscribeAll(host,port);
        return "events unsubscribed";
    }

    private void sendNotifications(Set l, int eventType, String id, int state, String data){
        //Send the notifications
        Iterator  iter = l.iterator();
        while(iter.hasNext()) {
            EventsData.Subscriber S = (EventsData.Subscriber)iter.next();
            // One job per subscriber, handed to the pool at once.
            Runnable R = new EventsData.EventMessage(S,eventType,id, data, state);
            threadpool.addJob(R);
        }

    }

    private void sendDelayedNotifications(Set l, int eventType, String id, int state, String data){
        //Queue the notifications for the notifier thread
        Iterator  iter = l.iterator();
        while(iter.hasNext()) {
            EventsData.Subscriber S = (EventsData.Subscriber)iter.next();
            Runnable R = new EventsData.EventMessage(S,eventType,id, data, state);
            queue.Push(R);
        }

    }

    public void notify(int eventType, String id, int state, String data) throws APIException{
        log.debug(new StringBuffer("notify ")
		.append("eventType:").append(eventType)
		.append(" id:").append(id)
		.append(" state:").append(state)
		.append(" data:").append(data).toString());
        // A null set means nobody is subscribed to this type and id.
        Set l = evd.getSubscribers(eventType, id);
        if (l != null){
            sendNotifications(l, eventType, id, state, data);
        }
        // task events are also passed on, delayed, to the process subscribers
        if (APIConsts.TASK_EVENT == eventType){
            // The same id is used to look up PROCESS_EVENT subscribers, and the message is
            // re-tagged with that type.
            l = evd.getSubscribers(APIConsts.PROCESS_EVENT, id);
            if (l != null){
                sendDelayedNotifications(l, APIConsts.PROCESS_EVENT, id, state, data);
            }    
        }

    }
}
