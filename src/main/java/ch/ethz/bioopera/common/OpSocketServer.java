package ch.ethz.bioopera.common;

import ch.ethz.bioopera.kernel.Opera;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * Accepts connections on its own thread. Each accepted socket is given to a new connectionClass
 * instance, which runs in the pool.
 */
public class OpSocketServer extends OpThread 
{
	private static final Logger log=Logger.getLogger(OpSocketServer.class);

	/**
	 * Must implement IServerConnection and have a public no-argument constructor, because
	 * newInstance is used.
	 */
	private Class connectionClass;
	private ServerSocket serverSocket;
	private int port;
	private IThreadPool threadpool;

	public OpSocketServer(int port, String config_pool, Class connectionClass)
	{
		this.port = port;
		this.connectionClass = connectionClass;
		this.threadpool = new OpThreadPool(config_pool, Opera.getInstance().getConfig().getConfigProperties());
	}

	protected boolean ValidateClientAddress(InetAddress clientAddress)
	{
		// Only the first seven characters of the textual address are compared against the allowed
		// prefixes.
		String caddr = clientAddress.getHostAddress();
		// TODO: This should be made configurable
		if (!caddr.substring(0,7).equals("203.0.1") && // local subnet1
				!caddr.substring(0,7).equals("192.168") && // local subnet2
				!caddr.equals("127.0.0.1"))				// localhost
				return false;

		return true;
	}

	public void loop()
	{
		Socket clientSocket = null;
		try // to get a client connection
		{
			// Blocks until a client connects. Terminate closes the server socket to end the wait.
			clientSocket = serverSocket.accept();
			InetAddress clientAddress=clientSocket.getInetAddress();
			if (ValidateClientAddress(clientAddress)) // quick check if the request is from an allowed host
			{
				// We have a connection 
				try
				{
					IServerConnection sc = (IServerConnection)connectionClass.newInstance();
					sc.setClientSocket(clientSocket);
					threadpool.addJob(sc);
				}
				catch (Exception e)
				{
					// No connection took over the socket, so it is closed here.
					clientSocket.close();
					log.error(e.getMessage());
				}
			} 
			else 
			{
				clientSocket.close();
				log.error("Security Warning: Connection with "+clientAddress+" refused");
			}
		} 
		catch(InterruptedIOException x) { } 
		catch (IOException e) 
		{
			// After Terminate the failed accept is expected, so it is not logged.
			if (!isTerminated()) log.error("Accept failed: "+port+", "+e.getMessage());
		}
	}

	/**
	 * Also closes the server socket: this ends a blocked accept and frees the port for a new start.
	 */
	public synchronized void Terminate()
	{
		super.Terminate();
		try
		{
			if (serverSocket != null) serverSocket.close();
		}
		catch (IOException e)
		{
			log.error("Could not close port: "+port+", "+e.getMessage());
		}
	}

	public void start()
	{
		try 
		{
			// try to bind to the port given
			serverSocket = new ServerSocket(port);
			// The thread starts only if the port could be bound. Otherwise the error is just
			// logged and nothing runs.
			super.start();
		} 
		catch (IOException e) 
		{
			log.error("Could not listen on port: "+port+", "+e.getMessage(),e);
		}
	}
	
}
