package ch.ethz.bioopera.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Buffers IO on a socket connection and provides methods for
 * String and Integer exchange. <br>
 * This class is just a wrapper around the BufferedInput/OutputStreams
 * of a socket, providing simple methods for sending and receiving
 * Integers and Strings over sockets.
 * This helps simplify some of the protocol code.
 */

public class OpSocketBuffer
{

  private BufferedInputStream inputstream=null;
  private BufferedOutputStream outputstream=null;
  private Socket socket=null;

  /**
   * Creates a new socket buffer.
   *
   * @param socket The socket to use for input and output.
   * @throws IOException
   */
  public OpSocketBuffer(Socket socket) throws IOException {
    this.socket=socket;
    inputstream=new BufferedInputStream(socket.getInputStream());
    outputstream=new BufferedOutputStream(socket.getOutputStream());
  }

  /**
   * Flush first so buffered output is sent before the socket closes.
   */
  public void close() throws IOException {
    outputstream.flush();
    outputstream.close();
    inputstream.close();
    socket.close();
  }

  public void writeString(String str) throws IOException {
    // Uses the platform default charset, so both ends must share it for non-ASCII text.
    byte[] data = str.getBytes();
    int len=data.length;
    // Wire format: a 4-byte big-endian length, then the bytes. For example, a 3-byte string is
    // sent as 00 00 00 03 followed by three bytes.
    writeInteger(len);
    outputstream.write(data,0,len);
    outputstream.flush();
  }

  public String readString() throws IOException {
    int len=readInteger();
    if (len<0) throw new IOException("invalid string length "+len);
    // Reads in chunks of at most 8192 bytes, so a large announced length is not allocated up
    // front.
    int chunksize=Math.min(len,8192);
    ByteArrayOutputStream data = new ByteArrayOutputStream(chunksize);
    byte[] chunk = new byte[chunksize];
    int numread=0;
    int r;
    while (numread<len) { // sometimes network lässt's halt mal sein :))
      r=inputstream.read(chunk,0,Math.min(chunk.length,len-numread));
      // If the stream ends early, the partial string is returned and a message is printed instead
      // of throwing.
      if (r==-1) break; // No more data available ;(
      data.write(chunk,0,r);
      numread+=r;
    }
    if (numread!=len) System.err.println("[readString] expecting "+len+" bytes, got "+numread);
    return new String(data.toByteArray(),0,numread);
  }

  public int readInteger() throws IOException {
    byte[] bdata = new byte[4];
		int num;
    int numread=0;
    int numSleepIterations = 0;
    // Polls available() every 100 ms. The 20 sleeps are counted over the whole read, so about 2 s
    // of total waiting is allowed before an IOException.
    while (numread<4 && numSleepIterations < 20) 
		{
			if (inputstream.available() > 0) 
			{
				num=inputstream.read(bdata,numread,4-numread); // TODO: check for EOF exception
				numread+=num;
			} 
			else
			{
				try 
				{
					Thread.sleep(100);
					numSleepIterations++;
				} 
				catch(InterruptedException e)
				{
					throw new IOException("interrupted while reading");
				}
			}
		}
    if (numread<4) throw new IOException("[readInteger] expecting 4 bytes, got "+numread);
    return ByteToInt(bdata);
  }

  public void writeInteger(int x) throws IOException {
    byte[] data=IntToByte(x);
    outputstream.write(data, 0, 4);
    outputstream.flush();
  }

  private static byte[] IntToByte(int x)
  {
    byte[] data=new byte[4];
    // Big-endian: 258 becomes 00 00 01 02. A negative remainder still keeps the low 8 bits, and
    // >>> makes x non-negative after the first step.
    data[3]=(byte)(x%256); x=x>>>8;
    data[2]=(byte)(x%256); x=x>>>8;
    data[1]=(byte)(x%256); x=x>>>8;
    data[0]=(byte)(x%256);
    return data;
  }

  private static int ByteToInt(byte[] bdata) 
  {
    int[] data=new int[4];
    for(int i=0;i<4;i++) 
		{
      data[i]=bdata[i];
      // Java bytes are signed, so -1 is turned into 255 before shifting.
      if(bdata[i]<0) data[i]+=256;
    }
    // Reverses IntToByte: 00 00 01 02 gives 258.
    return (data[0]<<24)+ (data[1]<<16) + (data[2]<<8) + data[3];
  }
}
