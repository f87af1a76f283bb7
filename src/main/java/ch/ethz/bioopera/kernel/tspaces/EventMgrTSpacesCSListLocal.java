/*
 * Distributes workflow events among kernel peers through shared TSpaces tuple spaces, using one
 * token tuple per event key. A peer that consumes a key's token owns that key and writes its
 * address and local port to a mapping space. It also starts an in-process TSServer, so other peers
 * can route that key's events to it directly. getNextEvent and QueueEvent share TokenKeys, cache
 * and TokenKeysIterator: owned keys' events are drained into the cache and served one per call;
 * otherwise the instance waits for any event and tries to claim its token. Create must write a
 * key's token before any peer can claim that key.
 */
package ch.ethz.bioopera.kernel.tspaces;

import ch.ethz.bioopera.common.CounterMap;
import ch.ethz.bioopera.kernel.IEventMgr;
import ch.ethz.bioopera.kernel.Opera;
import ch.ethz.bioopera.kernel.TID;
import ch.ethz.bioopera.kernel.events.EventStart;
import ch.ethz.bioopera.kernel.events.EventTID;
import ch.ethz.bioopera.kernel.events.IEvent;

import com.ibm.tspaces.ConfigTuple;
import com.ibm.tspaces.Field;
import com.ibm.tspaces.Tuple;
import com.ibm.tspaces.TupleSpace;
import com.ibm.tspaces.TupleSpaceException;
import com.ibm.tspaces.server.TSServer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

public class EventMgrTSpacesCSListLocal implements IEventMgr {

	private static final Logger log = Logger.getLogger(EventMgrTSpacesCSListLocal.class);
	protected TupleSpace _space_token_map = null;
	protected TupleSpace _space_token = null;
	protected TupleSpace _space_ev = null;
	/**
	 * Client of the TSServer the constructor starts in this process; peers that read this
	 * instance's mapping entry write the owned keys' events here.
	 */
	protected TupleSpace _space_ev_local = null;
	protected Tuple template_ev = null;
	protected Tuple template_startev = null;
	protected Tuple template_token = null;
	protected Tuple template_token_map = null;
	/**
	 * Keys passed to Delete; getNextEvent drops their tokenless events instead of requeueing them.
	 */
	private Set deleted = null;

	/**
	 * Keys whose token this instance consumed; entries are added in getNextEvent and removed in
	 * Delete.
	 */
	private HashSet TokenKeys = null;
	/**
	 * Null means wait mode, in which any event is taken; non-null means owned keys are being
	 * drained one key at a time.
	 */
	private Iterator TokenKeysIterator = null;
	/**
	 * Pending (key, event) tuples of owned keys, filled by drains in getNextEvent and by
	 * QueueEvent.
	 */
	private Vector cache = null;
	private CounterMap TokenCounter = null;

	private TSpacesClientPool _spaces = null;
	/**
	 * Key to "address:port" entries; after the first mapping read, later QueueEvent calls for that
	 * key skip the space lookup.
	 */
	private HashMap AddressCache = null;

	/**
	 * Token-plus-mapping count seen by the previous Empty call.
	 */
	private int old_count = 0;
	private int LocalPort;

	public EventMgrTSpacesCSListLocal() throws TupleSpaceException {
		deleted = new HashSet();
		TokenCounter = new CounterMap();
		AddressCache = new HashMap();
		cache = new Vector();
		TokenKeys = new HashSet();
		_spaces = TSpacesClientPool.getInstance();

		ConfigTuple config = new ConfigTuple();
		config.setOption("ResultOrderFIFO", Boolean.valueOf(true));

		// create global tuple space
		TupleSpace.setTSCmdImpl("com.ibm.tspaces.TSCmdSocketImpl");
		// The socket command implementation is selected before these three shared spaces are
		// obtained, and replaced by the local one only afterwards.
		_space_ev = TSpacesClientPool.getInstance().getSpace("events",
				Opera.getInstance().getConfig().getTSpacesServer("events"));
		_space_token = TSpacesClientPool.getInstance().getSpace("events.tokens",
				Opera.getInstance().getConfig().getTSpacesServer("events.tokens"));
		_space_token_map = TSpacesClientPool.getInstance().getSpace("events.tokens.map",
				Opera.getInstance().getConfig().getTSpacesServer("events.tokens.map"));

		// start local tuple space manager
		log.debug("Starting the local TSServer");
		LocalPort = Opera.getInstance().getConfig().getTSpacesLocalPort();
		TSServer ts = new TSServer(LocalPort);
		(new Thread(ts, "TSServer")).start();
		try {
			// A fixed five-second pause gives the server thread time to start before the local
			// space is opened below.
			Thread.sleep(5000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		TupleSpace.setTSCmdImpl("com.ibm.tspaces.TSCmdLocalImpl");
		_space_ev_local = new TupleSpace("events");

		template_ev = new Tuple(new Field(String.class), new Field(IEvent.class));
		// Matches only EventStart values, so the wait loop can take start events ahead of the
		// rest.
		template_startev = new Tuple(new Field(String.class), new Field(EventStart.class));
		template_token = new Tuple(new Field(String.class));
		template_token_map = new Tuple(new Field(String.class), new Field(String.class));
	}

	public IEvent getNextEvent() {
		IEvent Context = null;
		try {
			// With more than 16 owned keys, drain passes repeat, and only every fifth exhausted
			// pass drops to wait mode to claim new keys: the counter goes 5, 4, 3, 2, 1, and at 0
			// the iterator is cleared and the counter resets.
			int count_getnewkey = 5;
			// Counts missing-token misses in this call; it scales the back-off to 0, 100, 200 ms
			// and so on.
			int count_notoken = 0;
			Tuple tk = null;
			while (true) {
				Tuple tev = null;
				Tuple tlock = null;
				if (TokenKeysIterator != null) {
					if (cache.size() == 0) {
						if (TokenKeysIterator.hasNext()) {
							String TokenKey = (String) TokenKeysIterator.next();
							Tuple template = new Tuple(TokenKey, new Field(IEvent.class));
							// Events that peers routed here are drained before global ones of the
							// same key; each field of the result is one matched (key, event)
							// tuple.
							tk = _space_ev_local.consumingScan(template);
							int count = tk.numberOfFields();
							for (int i = 0; i < count; i++)
								cache.add(tk.getField(i).getValue());
							tk = _space_ev.consumingScan(template);
							// A null global result ends the call with no event.
							if (tk == null) {
								return Context;
							}

							count = tk.numberOfFields();
							for (int i = 0; i < count; i++)
								cache.add(tk.getField(i).getValue());
						} else {
							log.debug("[Event] token keys: " + TokenKeys.size());

							if (TokenKeys.size() > 16) {
								if (--count_getnewkey == 0) {
									TokenKeysIterator = null;
									count_getnewkey = 5;
								} else {
									TokenKeysIterator = TokenKeys.iterator();
								}
							} else {
								TokenKeysIterator = null;
							}

						}
					}
					// QueueEvent can fill the cache too, so it is checked even when no drain ran.
					if (cache.size() > 0) {
						tev = (Tuple) cache.remove(0);
					}
				}
				if (tev != null) {
					Context = (IEvent) tev.getField(1).getValue();
					return Context;
				} else {
					if (TokenKeysIterator == null) {
						int count = 0;
						log.debug("[Event] waiting");

						// Start events are preferred over others, but only on the first attempt.
						// After that, local and global spaces are polled alternately, 10 ms apart,
						// until something arrives or another thread of this kernel (e.g. its
						// dispatcher) queues an event for an owned key into the cache.
						tev = _space_ev.take(template_startev);
						while (tev == null && cache.size() == 0) {
							if (tev == null) {
								tev = _space_ev_local.take(template_ev);
								Thread.sleep(10);
							}
							if (tev == null) {
								tev = _space_ev.take(template_ev);
								Thread.sleep(10);
							}
						}
						// Reached only when the cache filled while waiting; drain mode then serves
						// it on the next pass.
						if (tev == null) {
							TokenKeysIterator = TokenKeys.iterator();
							continue;
						}

						String Key = (String) tev.getField(0).getValue();

						// A key already owned needs no token, and the restarted iterator makes the
						// next call drain it.
						if (TokenKeys.contains(Key)) {
							TokenKeysIterator = TokenKeys.iterator();
							Context = (IEvent) tev.getField(1).getValue();
							return Context;
						}

						tlock = new Tuple(Key);
						// The scan removes matching token tuples, so a non-empty result puts them
						// out of reach of other peers.
						Tuple t = _space_token.consumingScan(tlock);
						count = t.numberOfFields();
						// A non-empty result means this instance consumed the token and now owns
						// the key. It publishes its address and local server port so QueueEvent on
						// other peers routes this key's events here.
						if (count != 0) {
							TokenKeys.add(Key);
							TokenKeysIterator = TokenKeys.iterator();

							Tuple tmap = new Tuple(Key, Opera.getPeerAddress() + ":" + LocalPort);
							_space_token_map.write(tmap);

							Context = (IEvent) tev.getField(1).getValue();
							return Context;
						}
						log.debug("[Event] " + Key + " Missing token " + count_notoken);

						// An event of a key deleted here has no token any more and is dropped.
						if (deleted.contains(Key))
							continue;
						// Requeued to the global space for the token holder, then drain mode
						// serves owned keys before waiting again.
						_space_ev.write(tev);
						Thread.sleep(100 * (count_notoken));
						count_notoken++;
						TokenKeysIterator = TokenKeys.iterator();

					}
				}
			}
		} catch (Exception e) {
			// Any failure ends the call with null, since Context is assigned only right before a
			// return.
			e.printStackTrace();
		}
		return Context;
	}

	public void QueueEvent(IEvent Context) {
		try {
			String Key = Context.toKeyString();
			Tuple tv = new Tuple(Key, Context);
			// Events of owned keys stay in memory and are served by this instance's getNextEvent
			// without touching any space.
			if (TokenKeys.contains(Key)) {
				cache.add(tv);
			} else {
				String DestAddress = (String) AddressCache.get(Key);
				TupleSpace ts_ev = null;
				if (DestAddress == null) {
					Tuple tmap = new Tuple(Key, new Field(String.class));
					// read leaves the mapping in place for other peers.
					Tuple tmapv = _space_token_map.read(tmap);
					if (tmapv != null) {
						DestAddress = (String) tmapv.getField(1).getValue();
						AddressCache.put(Key, DestAddress);
					} else {
						log.debug("[Event] could not find mapping for " + Key);
					}
				}
				if (DestAddress != null) {
					ts_ev = _spaces.getSpace("events", DestAddress);
				} else {
					log.debug("[Event] could not find dest address for " + tv);
				}
				// With no known owner, the global space holds the event until whichever peer
				// claims or owns the key takes it.
				if (ts_ev == null) {
					log.debug("[Event] global space for " + tv);
					ts_ev = _space_ev;
				} else {
					log.debug("[Event] local space for " + tv);
				}
				synchronized (this) {
					ts_ev.write(tv);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports empty only when no global or cached events remain and the token plus mapping count is
	 * unchanged since the previous call. That needs two consecutive calls with no change, and each
	 * call updates the stored count.
	 */
	public boolean Empty() {
		boolean result = true;
		try {
			int sc = _space_ev.countN(template_ev);
			int ac = _space_token_map.countN(template_token_map);
			int tc = _space_token.countN(template_token);
			log.info("Event Count = " + ac + "/" + sc + "/" + tc);
			// Example: with no events and an empty cache, ac + tc = 3 and old_count = 0 gives
			// false and stores 3; an unchanged next call gives true.
			result = (sc == 0 && (ac + tc == old_count) && cache.size() == 0);

			if (ac + tc != old_count) {
				old_count = ac + tc;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public void Delete(IEvent Context) {
		try {
			if (Context == null) {
				_space_ev.deleteAll();
				_space_token.deleteAll();
				_space_token_map.deleteAll();
				cache.clear();
				TokenKeys.clear();
				TokenKeysIterator = null;
			} else {
				String Key = Context.toKeyString();
				// Recorded before the spaces are cleaned, so stray events of this key met later in
				// getNextEvent are dropped.
				deleted.add(Key);
				Tuple template = new Tuple(Key, new Field(IEvent.class));
				_space_ev.delete(template);
				Tuple tlock = new Tuple(Key);
				_space_token.delete(tlock);
				if (TokenKeys.contains(Key)) {
					TokenKeys.remove(Key);
					// The cache can hold events of several keys, so only this key's events leave it.
					synchronized (cache) {
						for (Iterator i = cache.iterator(); i.hasNext();) {
							if (Key.equals(((Tuple) i.next()).getField(0).getValue())) i.remove();
						}
					}
					// TokenKeys changed, so an existing iterator over it would throw
					// ConcurrentModificationException on its next use; clearing it returns
					// getNextEvent to wait mode.
					TokenKeysIterator = null;
				}
				Tuple tmap = new Tuple(Key, new Field(String.class));
				// Removing the mapping stops peers that have not cached the address from routing
				// this key here.
				_space_token_map.delete(tmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void Create(IEvent Context) {
		try {
			String Key = Context.toKeyString();
			Tuple tlc = new Tuple(Key);
			// One token tuple per call; the first peer whose getNextEvent scans it out claims the
			// key.
			_space_token.write(tlc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void reNavigate() {
		try {
			// scan leaves the tokens in place; each still-unclaimed key gets an EventTID in the
			// global space, so some peer claims its token and continues that key.
			Tuple tk = _space_token.scan(template_token);
			for (int i = 0; i < tk.numberOfFields(); i++) {
				Tuple t = (Tuple) tk.getField(i).getValue();
				String Key = (String) t.getField(0).getValue();
				IEvent ev = new EventTID(new TID(Key, "0"));
				log.debug("[Event] " + Key + " renavigate " + ev);
				_space_ev.write(new Tuple(Key, ev));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getConfigInfo() {
		return "Tuple Space (Local)";
	}

	public int getEventCount() {
		// Stays -1 when counting fails; only the global space is counted.
		int count = -1;

		try {
			count = _space_ev.countN(template_ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
}
