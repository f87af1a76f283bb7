/*
 * Handles one accepted client socket: the server sets the socket first, then runs the handler.
 */
package ch.ethz.bioopera.common;

import java.io.IOException;
import java.net.Socket;

/**
 * Interface used by OpSocketServer
 */
public interface IServerConnection extends Runnable {
  public abstract void setClientSocket(Socket clientSocket) throws IOException;
}
