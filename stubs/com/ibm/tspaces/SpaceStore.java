/* Stand-in for the IBM TSpaces library, which cannot be had: a small working tuple space written from this project's callers (kernel/tspaces). */
package com.ibm.tspaces;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The named spaces of this JVM. A TSServer serves them to socket clients, and TupleSpace in
 * local mode uses them directly, so a kernel's local space is the one its server exposes.
 *
 * One lock guards everything; waits release it. Each space is a list in write order, so matches
 * come out FIFO. A tuple written or updated inside a transaction is seen only by that
 * transaction until it commits; takes and deletes inside a transaction act at once and are logged
 * so that abort can undo them.
 */
public final class SpaceStore {
	private static final Object LOCK = new Object();
	private static final Map<String, List<Entry>> spaces = new HashMap<String, List<Entry>>();
	/** Undo log of each open transaction: {kind, space, entry}. */
	private static final Map<String, List<Object[]>> txns = new HashMap<String, List<Object[]>>();
	private static long nextId = 1;

	private static final String WRITTEN = "written";
	private static final String REMOVED = "removed";
	private static final String UPDATED = "updated";

	private static final class Entry {
		final TupleID id;
		SuperTuple tuple;
		/** Transaction that wrote this tuple and has not committed yet, or null. */
		String owner;
		/** New value of an update by a transaction that has not committed yet (updater), or null. */
		SuperTuple updated;
		String updater;

		Entry(TupleID id, SuperTuple tuple, String owner) {
			this.id = id;
			this.tuple = tuple;
			this.owner = owner;
		}
	}

	private SpaceStore() {
	}

	/** Runs one request; the result is what the matching TupleSpace method returns. */
	public static Object execute(TSRequest r) throws TupleSpaceException {
		synchronized (LOCK) {
			List<Entry> space = spaces.get(r.space);
			if (space == null) {
				space = new ArrayList<Entry>();
				spaces.put(r.space, space);
			}
			switch (r.op) {
			case TSRequest.OPEN:
				return null;
			case TSRequest.WRITE:
				return write(space, r.tuple, r.txn);
			case TSRequest.MULTIWRITE:
				for (int i = 0; i < r.tuple.numberOfFields(); i++) {
					Object t = r.tuple.getField(i).getValue();
					if (!(t instanceof SuperTuple)) {
						throw new TupleSpaceException("multiWrite: field " + i + " is not a tuple");
					}
					write(space, (SuperTuple) t, r.txn);
				}
				return null;
			case TSRequest.READ:
				return first(space, r.tuple, r.txn, false);
			case TSRequest.TAKE:
				return first(space, r.tuple, r.txn, true);
			case TSRequest.WAIT_READ:
			case TSRequest.WAIT_TAKE:
				return waitFor(space, r);
			case TSRequest.SCAN:
				return all(space, r.tuple, r.txn, false);
			case TSRequest.CONSUMING_SCAN:
				return all(space, r.tuple, r.txn, true);
			case TSRequest.COUNT:
				return Integer.valueOf(all(space, r.tuple, r.txn, false).numberOfFields());
			case TSRequest.DELETE:
				return Integer.valueOf(all(space, r.tuple, r.txn, true).numberOfFields());
			case TSRequest.DELETE_ALL:
				return Integer.valueOf(all(space, null, r.txn, true).numberOfFields());
			case TSRequest.UPDATE:
				return update(space, r.id, r.tuple, r.txn);
			case TSRequest.COMMIT:
				commit(r.txn);
				return null;
			case TSRequest.ABORT:
				abort(r.txn);
				return null;
			default:
				throw new TupleSpaceException("unknown operation " + r.op);
			}
		}
	}

	private static TupleID write(List<Entry> space, SuperTuple t, String txn) {
		TupleID id = new TupleID(nextId++);
		t.setTupleID(id);
		Entry e = new Entry(id, t, txn);
		space.add(e);
		log(txn, WRITTEN, space, e);
		LOCK.notifyAll();
		return id;
	}

	private static boolean visible(Entry e, String txn) {
		return e.owner == null || e.owner.equals(txn);
	}

	/** The tuple of an entry as the transaction sees it. */
	private static SuperTuple view(Entry e, String txn) {
		return e.updater != null && e.updater.equals(txn) ? e.updated : e.tuple;
	}

	/** Oldest visible match, removed if take is set; null if none. */
	private static SuperTuple first(List<Entry> space, SuperTuple template, String txn, boolean take) {
		for (int i = 0; i < space.size(); i++) {
			Entry e = space.get(i);
			if (visible(e, txn) && template.matches(view(e, txn))) {
				if (take) {
					space.remove(i);
					log(txn, REMOVED, space, e);
				}
				return view(e, txn);
			}
		}
		return null;
	}

	/** All visible matches (all visible tuples for a null template) as the fields of one tuple. */
	private static Tuple all(List<Entry> space, SuperTuple template, String txn, boolean take) {
		Tuple result = new Tuple();
		for (int i = 0; i < space.size(); i++) {
			Entry e = space.get(i);
			if (visible(e, txn) && (template == null || template.matches(view(e, txn)))) {
				result.addField(view(e, txn));
				if (take) {
					space.remove(i--);
					log(txn, REMOVED, space, e);
				}
			}
		}
		return result;
	}

	private static Object waitFor(List<Entry> space, TSRequest r) throws TupleSpaceException {
		boolean take = r.op == TSRequest.WAIT_TAKE;
		long deadline = System.currentTimeMillis() + r.timeout;
		while (true) {
			SuperTuple t = first(space, r.tuple, r.txn, take);
			long left = deadline - System.currentTimeMillis();
			if (t != null || left <= 0) {
				return t;
			}
			try {
				LOCK.wait(left);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new TupleSpaceException("interrupted while waiting in space " + r.space);
			}
		}
	}

	private static Object update(List<Entry> space, TupleID id, SuperTuple t, String txn) throws TupleSpaceException {
		for (int i = 0; i < space.size(); i++) {
			Entry e = space.get(i);
			if (e.id.equals(id) && visible(e, txn)) {
				t.setTupleID(id);
				if (txn == null || e.owner != null) {
					e.tuple = t;
				} else {
					log(txn, UPDATED, space, e);
					e.updated = t;
					e.updater = txn;
				}
				LOCK.notifyAll();
				return Boolean.TRUE;
			}
		}
		throw new TupleSpaceException("update: no tuple with id " + id);
	}

	private static void log(String txn, String kind, List<Entry> space, Entry e) {
		if (txn == null) {
			return;
		}
		List<Object[]> undo = txns.get(txn);
		if (undo == null) {
			undo = new ArrayList<Object[]>();
			txns.put(txn, undo);
		}
		undo.add(new Object[] { kind, space, e });
	}

	private static void commit(String txn) {
		List<Object[]> undo = txns.remove(txn);
		if (undo == null) {
			return;
		}
		for (Object[] u : undo) {
			Entry e = (Entry) u[2];
			e.owner = null;
			if (u[0] == UPDATED && txn.equals(e.updater)) {
				e.tuple = e.updated;
				e.updated = null;
				e.updater = null;
			}
		}
		LOCK.notifyAll();
	}

	@SuppressWarnings("unchecked")
	private static void abort(String txn) {
		List<Object[]> undo = txns.remove(txn);
		if (undo == null) {
			return;
		}
		for (int k = undo.size() - 1; k >= 0; k--) {
			Object[] u = undo.get(k);
			List<Entry> space = (List<Entry>) u[1];
			Entry e = (Entry) u[2];
			if (u[0] == WRITTEN) {
				space.remove(e);
			} else if (u[0] == REMOVED) {
				// back to its place in write order
				int i = 0;
				while (i < space.size() && space.get(i).id.value < e.id.value) {
					i++;
				}
				space.add(i, e);
			} else if (txn.equals(e.updater)) {
				e.updated = null;
				e.updater = null;
			}
		}
		LOCK.notifyAll();
	}
}
