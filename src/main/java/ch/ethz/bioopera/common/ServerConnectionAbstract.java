/*
 * Base handler that keeps the accepted socket and its buffer; subclasses implement run.
 */
package ch.ethz.bioopera.common;

import java.io.IOException;
import java.net.Socket;

/**
 * Generic class that implements the IServerConnection interface
 */
public abstract class ServerConnectionAbstract implements IServerConnection 
{
	protected OpSocketBuffer buffer=null;
	protected Socket clientSocket=null;

	public ServerConnectionAbstract() 
	{
	}

	public void setClientSocket(Socket cs) throws IOException 
	{
		clientSocket = cs;
		// Until this call, buffer stays null.
		buffer = new OpSocketBuffer(cs);
	}

}
