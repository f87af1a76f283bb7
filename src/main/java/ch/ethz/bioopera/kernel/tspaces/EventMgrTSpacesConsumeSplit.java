/*
 * Shares workflow events among kernel peers through a global events space and a token space
 * holding one tuple per key. Each instance holds at most one key at a time. It drains that key's
 * events into a local cache and returns one per getNextEvent call. When they run out, it writes
 * the token back and waits for any event, claiming that event's key by consuming its token.
 * QueueEvent keeps events of the held key in the cache and writes all others to the global space.
 */
package ch.ethz.bioopera.kernel.tspaces;

import ch.ethz.bioopera.kernel.IEventMgr;
import ch.ethz.bioopera.kernel.Opera;
import ch.ethz.bioopera.kernel.events.IEvent;

import com.ibm.tspaces.ConfigTuple;
import com.ibm.tspaces.Field;
import com.ibm.tspaces.Tuple;
import com.ibm.tspaces.TupleSpace;
import com.ibm.tspaces.TupleSpaceException;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

public class EventMgrTSpacesConsumeSplit implements IEventMgr {

	private static final Logger log = Logger.getLogger(EventMgrTSpacesConsumeSplit.class);
	protected TupleSpace _space_token = null;
	protected TupleSpace _space_ev = null;
	protected Tuple template_ev = null;
	protected Tuple template_token = null;
	private Set deleted = null;

	/**
	 * Key whose token this instance consumed; null means none is held.
	 */
	private String TokenKey = null;
	private Vector cache = null;

	public EventMgrTSpacesConsumeSplit() throws TupleSpaceException {
		deleted = new HashSet();
		cache = new Vector();

		ConfigTuple config = new ConfigTuple();
		// The FIFO result-order option is passed only to the events space, not to the token space.
		config.setOption("ResultOrderFIFO", Boolean.valueOf(true));
		_space_ev = new TupleSpace("events", Opera.getInstance().getConfig().getTSpacesServer("events"), config);
		_space_token = new TupleSpace("events.tokens",
				Opera.getInstance().getConfig().getTSpacesServer("events.tokens"));
		template_ev = new Tuple(new Field(String.class), new Field(IEvent.class));
		template_token = new Tuple(new Field(String.class));
	}

	public IEvent getNextEvent() {
		IEvent Context = null;

		try {
			while (true) {
				Tuple tev = null;
				Tuple tlock = null;
				if (TokenKey != null) {
					if (cache.size() == 0) {
						Tuple template = new Tuple(TokenKey, new Field(IEvent.class));
						log.debug("[Event] " + TokenKey + " taking events");
						// Removes all queued events of the held key at once; each field of the
						// result is one (key, event) tuple.
						Tuple tk = _space_ev.consumingScan(template);
						int count = tk.numberOfFields();
						for (int i = 0; i < count; i++)
							cache.add(tk.getField(i).getValue());
						log.debug("[Event] " + TokenKey + " got " + count + " events");
					}
					if (cache.size() > 0) {
						log.debug("[Event] " + TokenKey + " taking event from cache");
						tev = (Tuple) cache.remove(0);
					}
				}
				if (tev != null) {
					Context = (IEvent) tev.getField(1).getValue();
					log.debug("[Event] " + Context);
					return Context;
				} else {
					// The held key's events ran out, so its token goes back before waiting,
					// letting another peer claim the key meanwhile.
					if (TokenKey != null) {
						tlock = new Tuple(TokenKey);
						log.debug("[Event] " + TokenKey + " writing token");
						_space_token.write(tlock);
						TokenKey = null;
					}
					log.debug("[Event] waiting");
					while (tev == null) {
						// take returns null when nothing matches, so the loop polls every 5 ms and
						// leaves only with an event or an exception.
						tev = _space_ev.take(template_ev);
						Thread.sleep(5);
					}

					String Key = (String) tev.getField(0).getValue();
					tlock = new Tuple(Key);
					// Consuming the token is what claims the key; an empty result means another
					// peer holds it.
					Tuple t = _space_token.consumingScan(tlock);
					int count = t.numberOfFields();
					if (count != 0) {
						TokenKey = Key;
						Context = (IEvent) tev.getField(1).getValue();
						log.debug("[Event] " + Context);
						return Context;
					}
					log.debug("[Event] " + Key + " Missing token");
					// An event of a key deleted here has no token any more and is dropped. Others are
					// requeued for whoever holds the token, with a 100 ms pause to avoid spinning on
					// the same tuple.
					if (deleted.contains(Key))
						continue;
					_space_ev.write(tev);
					Thread.sleep(100);
				}
			}
		} catch (InterruptedException e) {
			log.error("getNextEvent", e);
		} catch (TupleSpaceException e) {
			log.error("getNextEvent", e);
		}
		// After a logged failure the call returns null.
		return Context;
	}

	public void QueueEvent(IEvent Context) {
		try {
			String Key = Context.toKeyString();
			Tuple tv = new Tuple(Key, Context);
			// equals tolerates a null TokenKey, so with no key held every event goes to the space.
			if (Key.equals(TokenKey)) {
				log.debug("[Event] " + Key + " write to cache");
				cache.add(tv);
			} else {
				log.debug("[Event] " + Key + " write " + Context);
				_space_ev.write(tv);
			}
		} catch (Exception e) {
			log.error("QueueEvent", e);
		}
	}

	public boolean Empty() {
		boolean result = true;
		try {
			int c = _space_ev.countN(template_ev);
			log.debug("[IEvent] Count = " + c);
			// Tokens are not counted here; no global events and an empty cache are enough.
			result = (c == 0 && cache.size() == 0);
		} catch (TupleSpaceException e) {
			log.error("Empty", e);
		}
		return result;
	}

	public void Delete(IEvent Context) {
		try {
			if (Context == null) {
				_space_ev.deleteAll();
				_space_token.deleteAll();
			} else {
				String Key = Context.toKeyString();
				deleted.add(Key);
				Tuple template = new Tuple(Key, new Field(IEvent.class));
				_space_ev.delete(template);
				Tuple tlock = new Tuple(Key);
				log.debug("[Event] " + Key + " delete token");
				_space_token.delete(tlock);

				// The held token is not in the space, so delete cannot remove it; clearing
				// TokenKey stops getNextEvent from writing it back.
				if (Key.equals(TokenKey)) {
					TokenKey = null;
					cache.clear();
				}
			}
		} catch (TupleSpaceException e) {
			log.error("Delete", e);
		}
	}

	public void Create(IEvent Context) {
		try {
			String Key = Context.toKeyString();
			Tuple tlc = new Tuple(Key);
			log.debug("[Event] " + Key + " create token");
			// Writes one token tuple; the first peer that consumes it holds the key.
			_space_token.write(tlc);
		} catch (TupleSpaceException e) {
			log.error("Create", e);
		}
	}

	public String getConfigInfo() {
		return "Consume Split";
	}

	public int getEventCount() {
		// Stays -1 when counting fails; cached events are not included.
		int count = -1;

		try {
			count = _space_ev.countN(template_ev);
		} catch (TupleSpaceException e) {
			log.error("getEventCount", e);
		}
		return count;
	}
}
