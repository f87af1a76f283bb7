/* Stand-in for the PEC daemon, an outside program that cannot be had (see the class comment). */
package pecd;

import ch.ethz.bioopera.common.OpSocketBuffer;
import ch.ethz.bioopera.dispatcher.pec.PECConsts;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

/**
 * Stand-in for the PEC daemon (process execution controller), an outside program that cannot be
 * had. Listens on pec.port of the configuration file (argument, default ../config/jopera.config)
 * for EXECCMD [102][tid][cmd][stdin][user][pass] from the kernel's PECProxy, acknowledges it with
 * ACK_EXECCMD_OK, runs the command with "sh -c", then connects to the kernel's PEC server
 * (pec.server.port, on the host the command came from) and sends EXECDONE [103][tid][result] with
 * result &lt;r&gt;&lt;stdout&gt;..&lt;/stdout&gt;&lt;stderr&gt;..&lt;/stderr&gt;&lt;realtime&gt;ms&lt;/realtime&gt;
 * &lt;cputime&gt;ms&lt;/cputime&gt;&lt;retval&gt;n&lt;/retval&gt;&lt;/r&gt; (stdout as is, so it may hold
 * output elements; stderr escaped; cputime is the wall time, as no CPU account is read). Other
 * op-codes are answered with ACK_INTERNAL_ERROR. Start: java -cp 'classes:lib/*' pecd.PECDaemon [config]
 */
public class PECDaemon {

	public static void main(String[] args) throws Exception {
		Properties config = new Properties();
		config.load(new FileInputStream(args.length > 0 ? args[0] : "../config/jopera.config"));
		int port = Integer.parseInt(config.getProperty("pec.port", "7012").trim());
		final int serverPort = Integer.parseInt(config.getProperty("pec.server.port", "7011").trim());
		ServerSocket server = new ServerSocket(port);
		System.out.println("PEC daemon on port " + port);
		System.out.flush();
		while (true) {
			final Socket socket = server.accept();
			new Thread() {
				public void run() {
					try {
						serve(socket, serverPort);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	static void serve(Socket socket, int serverPort) throws Exception {
		OpSocketBuffer buf = new OpSocketBuffer(socket);
		int op = buf.readInteger();
		if (op != PECConsts.EXECCMD) {
			buf.writeInteger(PECConsts.ACK_INTERNAL_ERROR);
			buf.close();
			return;
		}
		String tid = buf.readString();
		String cmd = buf.readString();
		String stdin = buf.readString();
		buf.readString(); // user
		buf.readString(); // password
		buf.writeInteger(PECConsts.ACK_EXECCMD_OK);
		InetAddress kernel = socket.getInetAddress();
		buf.close();

		long start = System.currentTimeMillis();
		Process p = new ProcessBuilder(new String[] { "sh", "-c", cmd }).start();
		OutputStream in = p.getOutputStream();
		in.write(stdin.getBytes());
		in.close();
		Reader err = new Reader(p.getErrorStream());
		err.start();
		String stdout = read(p.getInputStream());
		int retval = p.waitFor();
		err.join();
		long real = System.currentTimeMillis() - start;
		String result = "<r><stdout>" + stdout + "</stdout><stderr>" + escape(err.text) + "</stderr><realtime>" + real
			+ "</realtime><cputime>" + real + "</cputime><retval>" + retval + "</retval></r>";

		OpSocketBuffer done = new OpSocketBuffer(new Socket(kernel, serverPort));
		done.writeInteger(PECConsts.EXECDONE);
		done.writeString(tid);
		done.writeString(result);
		done.readInteger(); // ACK_EXECDONE_OK
		done.close();
	}

	static String read(InputStream is) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = is.read(b)) > 0;) out.write(b, 0, n);
		return out.toString();
	}

	static String escape(String s) {
		return s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
	}

	static class Reader extends Thread {
		InputStream is;
		String text = "";
		Reader(InputStream is) { this.is = is; }
		public void run() {
			try { text = read(is); } catch (Exception e) { }
		}
	}
}
