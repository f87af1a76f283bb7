package ch.ethz.bioopera.kernel.tspaces;

import ch.ethz.bioopera.common.CounterMap;
import ch.ethz.bioopera.kernel.IEventMgr;
import ch.ethz.bioopera.kernel.Opera;
import ch.ethz.bioopera.kernel.TID;
import ch.ethz.bioopera.kernel.events.EventStart;
import ch.ethz.bioopera.kernel.events.IEvent;

import com.ibm.tspaces.ConfigTuple;
import com.ibm.tspaces.Field;
import com.ibm.tspaces.Tuple;
import com.ibm.tspaces.TupleSpace;
import com.ibm.tspaces.TupleSpaceException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * 
 * Implements IEventMgr to support a centrally shared (multi-process) Token Space (Queues)
 * 
 * Events are queued in two separate spaces. One space maintains a running token queue (of currently running TID keys). Another space
 * maintains the event queue.
 * 
 * Pop operations on the queue are done with the token keys. Consumers
 * maintain a local cache of events for the token keys they hold. So, only the first access
 * to a particular token must go off the network.
 * 
 * Optionally releases tokens once the local pool is empty.
 * 
 * QueueEvent writes to the central space only when the token is not held locally.
 * The rest go into the local cache.
 * 
 *
 */
public class EventMgrTSpacesCSList implements IEventMgr {
	private static final Logger log = Logger.getLogger( EventMgrTSpacesCSList.class );
	protected TupleSpace _space_token = null;
	protected TupleSpace _space_ev = null;
	protected Tuple template_ev = null;
	protected Tuple template_startev = null;
	protected Tuple template_token = null;
	private Set deleted = null; 
	private HashSet TokenKeys = null;
	private Iterator TokenKeysIterator = null;
	private Vector cache = null;
	private CounterMap TokenCounter = null;
	private int EventCounter = 0;
	private int OldEventCounter = 0;
	private boolean ReleaseTokens = false;
		
	public EventMgrTSpacesCSList() throws TupleSpaceException{
		ReleaseTokens = Opera.getInstance().getConfig().isEventReBalance();
		deleted = new HashSet();
		TokenCounter = new CounterMap();
		cache = new Vector();
		TokenKeys = new HashSet();
		
		ConfigTuple config = new ConfigTuple();
		// FIFO result order lets take and consumingScan hand back the oldest events first, which
		// getNextEvent relies on.
		config.setOption( "ResultOrderFIFO", Boolean.TRUE );
		
		_space_ev = new TupleSpace( "events",  Opera.getInstance().getConfig().getTSpacesServer( "events" ), config );
		_space_token = new TupleSpace( "events.tokens", Opera.getInstance().getConfig().getTSpacesServer("events.tokens") );
		template_ev = new Tuple( new Field(String.class), new Field(IEvent.class) );
		template_startev = new Tuple( new Field(String.class), new Field(EventStart.class) );		
		template_token = new Tuple( new Field(String.class) );
	}
	
	
	/**
	 * Retrieve an event from the central queue
	 * 
	 * Assume strict FIFO ... so retrieve event takes the oldest from central queue, look for its token
	 * if it exists, then put it here, otherwise go back to the central queue.
	 */
	public IEvent getNextEvent(){
		Tuple tev;
		IEvent Context = null;
		try{
			int count_good_tokenlist_size = 10;
			int count_getnewkey = 5;	// limits that must go back to the central repository to look for new keys
			int count_notoken = 1;
			while( true ){
				tev = null;
				Tuple tlock = null;
				// A null iterator means the local token set must be refreshed from the central
				// queue.
				if( TokenKeysIterator != null ){
					if( cache.size() == 0 ){
						if( TokenKeysIterator.hasNext() ){
							String TokenKey = (String) TokenKeysIterator.next();
							Tuple template = new Tuple( TokenKey, new Field( IEvent.class ) );
							// All queued events for a held token are pulled at once into the local
							// cache, so later pops for it stay local.
							Tuple tk = _space_ev.consumingScan( template );
							int count = tk.numberOfFields();				
							for( int i = 0; i < count; i++ ){
								cache.add( tk.getField(i).getValue() );
							}
							// When rebalancing is on, a token that comes up empty more than 16
							// times is handed back so another consumer can take it.
							if( count == 0 && ReleaseTokens ){
								int tc= TokenCounter.tick( TokenKey, 0 );
								if( tc > 16 ){
									// The instance is finalized before the token is written back,
									// so another consumer never picks it up while it is still held
									// here.
									Opera.getInstance().getMemory().Finalize( new TID( TokenKey, "0" ) );				// need to do a final BACKUP !
									tlock = new Tuple( TokenKey );
									log.debug( "[Event] " + TokenKey + " writing back token" );
									_space_token.write( tlock );
									TokenKeys.remove( TokenKey );
									// The set was changed, so the old iterator cannot be used and
									// is replaced.
									TokenKeysIterator = TokenKeys.iterator();
									TokenCounter.remove( TokenKey );
								}							
							}
						} else {								
							log.debug( "[Event] token keys: " + TokenKeys.size() );
							if( TokenKeys.size() > count_good_tokenlist_size ){					// make sure there are several token keys ...
								// With more than 10 tokens held, a full refresh from the central
								// queue happens only on every fifth pass, and on every tenth pass
								// after that.
								if( --count_getnewkey == 0 ){
									TokenKeysIterator = null;		// force full refresh of Keys
									count_getnewkey = 10;
								} else {
									TokenKeysIterator = TokenKeys.iterator();
								}
							} else {
								TokenKeysIterator = null;		// force refresh of Keys
							}							
						}
					}				
					if( cache.size() > 0 ){
						tev = (Tuple) cache.remove( 0 );	// take the oldest item from any group
					}
				} 
				if( tev != null ){
					Context = (IEvent) tev.getField(1).getValue();
					break;
				}
				if( TokenKeysIterator == null ){
					// Start events are taken first; any other event is polled every 5 ms until one
					// arrives or another thread of this kernel (e.g. its dispatcher) queues one
					// for a held token into the local cache.
					tev = _space_ev.take( template_startev );
					while( tev == null && cache.size() == 0 ){
						tev = _space_ev.take( template_ev );
						Thread.sleep(5);
					}
					if( tev == null ){
						TokenKeysIterator = TokenKeys.iterator();
						continue;
					}
					String Key = (String) tev.getField(0).getValue();
					if( TokenKeys.contains( Key ) ){
						TokenKeysIterator = TokenKeys.iterator();
						Context = (IEvent) tev.getField(1).getValue();
						break;																	// we are done
					} else {
						tlock = new Tuple( Key );
						Tuple t = _space_token.consumingScan( tlock );
						int count = t.numberOfFields();
						// A non-empty consuming scan means this consumer now owns the token, so it
						// may process events for that key.
						if( count != 0 ){
							TokenKeys.add( Key );
							TokenKeysIterator = TokenKeys.iterator();
							Context = (IEvent) tev.getField(1).getValue();
							break;
						} else if( !deleted.contains( Key ) ){
							log.debug( "[Event] " + Key + " Missing token " + count_notoken );
							// Another consumer holds the token, so the event goes back to the
							// central queue (an event of a key deleted here has no token any more
							// and is dropped). The retry then backs off 100, 200, 400 ms and so on.
							// Once the factor passes 640 it drops to 320, so the wait stays
							// between 3.2 and 6.4 s.
							_space_ev.write( tev );											// put it back with the others (so it will lock)	
							Thread.sleep( 100 * count_notoken );
							count_notoken *= 2;
							if( count_notoken > 640 ){
								count_notoken = 320;
							}
						}
						TokenKeysIterator = TokenKeys.iterator();
					}
				}
			}	        	
        } catch( Exception e ){
        	// On any failure the loop ends and Context may still be null, yet the event counter is
        	// still incremented.
        	e.printStackTrace();
        }
		EventCounter++;
		return Context;
	}

	/*
	 * (non-Javadoc)
	 * @see ch.ethz.bioopera.kernel.IEventMgr#QueueEvent(ch.ethz.bioopera.kernel.events.IEvent)
	 * 
	 * If the key is within group, then put this one into the group queue
	 * If the key is not in the group, then put it in the overall queue ...
	 */
	public void QueueEvent(IEvent Context){
		Tuple tv;
		try{
			String Key = Context.toKeyString();
			tv = new Tuple( Key, Context );
			// Events for locally held tokens skip the network, since only this consumer can run
			// them.
			if( TokenKeys.contains( Key ) ){
				cache.add( tv );
			} else {
				_space_ev.write( tv );
			}
		} catch( TupleSpaceException e ){
			log.error( "QueueEvent", e );
		}		
	}
	
	/* (non-Javadoc)
	 * @see ch.ethz.bioopera.kernel.IEventMgr#Empty()
	 */
	public boolean Empty(){
		boolean result = true;
		try{
			int c = _space_ev.countN( template_ev );
			// Delta is the number of events handed out since the previous call, and it is only
			// logged.
			int Delta = EventCounter - OldEventCounter;
			OldEventCounter = EventCounter;
			log.info( "Event Count = " + c + " " + EventCounter + " " + Delta );
			// Events left in the local cache are pending too.
			if( c == 0 && cache.size() == 0 ){
				result = true;
			} else {
				result = false;
			}
		} catch( TupleSpaceException e ){
			log.error( "Empty", e );
		}		
		return result;
	}
	
	/*
	 * (non-Javadoc)
	 * @see ch.ethz.bioopera.kernel.IEventMgr#Delete(ch.ethz.bioopera.kernel.events.IEvent)
	 * 
	 * Delete the queued events and the token of the context key.
	 */
	public void Delete( IEvent Context ){
		Tuple template;
		try{
			if( Context == null ){
				// done to delete everything  
				// clears all caches and tokenkeys
				_space_ev.deleteAll();
				_space_token.deleteAll();
				cache.clear();
				TokenKeys.clear();
				TokenKeysIterator = null;
			} else {
				String Key = Context.toKeyString();
				deleted.add( Key );
				template = new Tuple( Key, new Field(IEvent.class) );
				_space_ev.delete( template );
				Tuple tlock = new Tuple( Key );
				log.debug( "[Event] " + Key + " delete token" );
				_space_token.delete( tlock );
				if( TokenKeys.contains( Key ) ){
					TokenKeys.remove( Key );
					// Only this key's events leave the cache; it also holds events for other held
					// tokens (e.g. queued by this kernel's dispatcher).
					synchronized( cache ){
						for( Iterator i = cache.iterator(); i.hasNext(); ){
							if( Key.equals( ((Tuple) i.next()).getField(0).getValue() ) ) i.remove();
						}
					}
					TokenKeysIterator = null;
				}
			} 
		} catch( TupleSpaceException e ){
			log.error( "Delete", e );
		}		
	}
	
	/* (non-Javadoc)
	 * @see ch.ethz.bioopera.kernel.IEventMgr#Create(ch.ethz.bioopera.kernel.events.IEvent)
	 * 
	 * Copy the context key into the token set ... out to the shared table  
	 * 
	 */
	public void Create( IEvent Context ){
		try{
			String Key = Context.toKeyString();
			Tuple tlc = new Tuple( Key );
			log.debug( "[Event] " + Key + " create token" );
			// Writing the token makes the key claimable, and getNextEvent keeps sending its events
			// back to the queue until some consumer takes this token.
			_space_token.write( tlc );
		} catch( TupleSpaceException e ){
			log.error( "Create", e );
		}		
	}
	
	/* (non-Javadoc)
	 * @see ch.ethz.bioopera.kernel.IEventMgr#getConfigInfo()
	 */
	public String getConfigInfo(){
		if( ReleaseTokens ){
			return "Central Tuple Space (Dynamic)";
		} else {
			return "Central Tuple Space (Static) ";
		}
	}


	/* (non-Javadoc)
	 * @see ch.ethz.bioopera.kernel.IEventMgr#getEventCount()
	 */
	public int getEventCount() {
		int count = -1;
		try{
			// -1 is returned if the count fails.
			count = _space_ev.countN( template_ev );
		} catch( Exception e ){
			log.error( "getEventCount", e );
		}
            return count;
	}	
}
