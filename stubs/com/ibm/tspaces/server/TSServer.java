/* Stand-in for the IBM TSpaces library, which cannot be had: a small working tuple space written from this project's callers (kernel/tspaces). */
package com.ibm.tspaces.server;

import com.ibm.tspaces.SpaceStore;
import com.ibm.tspaces.TSRequest;
import com.ibm.tspaces.TupleSpaceException;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

/**
 * Serves this JVM's spaces (SpaceStore) on a TCP port: new TSServer() binds the port, run() (in a
 * thread of the kernel) accepts connections, each served by its own daemon thread, so a client's
 * blocking wait holds up no one else. A second TSServer on a port already served in this JVM
 * serves nothing: the spaces are the same anyway.
 */
public class TSServer implements Runnable {
	public static final int DEFAULT_PORT = 8200;
	private static final Set<Integer> servedPorts = new HashSet<Integer>();

	private final int port;
	private final ServerSocket listener;
	private final Set<Socket> clients = new HashSet<Socket>();
	private boolean closed = false;

	public TSServer() throws TupleSpaceException {
		this(DEFAULT_PORT);
	}

	public TSServer(int port) throws TupleSpaceException {
		this.port = port;
		synchronized (servedPorts) {
			if (servedPorts.contains(Integer.valueOf(port))) {
				listener = null;
				return;
			}
			try {
				listener = new ServerSocket(port);
			} catch (IOException e) {
				throw new TupleSpaceException("TSServer cannot listen on port " + port + ": " + e, e);
			}
			servedPorts.add(Integer.valueOf(port));
		}
	}

	/** Accepts connections until shutdown. */
	public void run() {
		if (listener == null) {
			return;
		}
		while (true) {
			final Socket s;
			try {
				s = listener.accept();
			} catch (IOException e) {
				return; // closed by shutdown
			}
			synchronized (clients) {
				if (closed) {
					close(s);
					return;
				}
				clients.add(s);
			}
			Thread t = new Thread(new Runnable() {
				public void run() {
					serve(s);
				}
			}, "TSServer-" + s.getRemoteSocketAddress());
			t.setDaemon(true);
			t.start();
		}
	}

	private void serve(Socket s) {
		try {
			s.setTcpNoDelay(true);
			ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(s.getOutputStream()));
			out.flush();
			ObjectInputStream in = new ObjectInputStream(s.getInputStream());
			while (true) {
				Object answer;
				try {
					answer = SpaceStore.execute((TSRequest) in.readObject());
				} catch (TupleSpaceException e) {
					answer = e;
				} catch (ClassNotFoundException e) {
					answer = new TupleSpaceException("TSServer: " + e);
				} catch (RuntimeException e) {
					answer = new TupleSpaceException("TSServer: " + e);
				}
				out.writeObject(answer);
				out.reset();
				out.flush();
			}
		} catch (IOException e) {
			// client gone
		} finally {
			close(s);
			synchronized (clients) {
				clients.remove(s);
			}
		}
	}

	/** Stops listening and closes the open connections; the argument is not used. The spaces keep their tuples. */
	public void shutdown(int unused) {
		if (listener == null) {
			return;
		}
		synchronized (clients) {
			closed = true;
			for (Socket s : clients) {
				close(s);
			}
		}
		try {
			listener.close();
		} catch (IOException e) {
		}
		synchronized (servedPorts) {
			servedPorts.remove(Integer.valueOf(port));
		}
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
		}
	}
}
