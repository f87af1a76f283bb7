/*
 * Performs an HTTP request described by the job's HTTP command and keeps the status, reason
 * phrase, response headers and body for the inherited Execute. startJob sends the request, puts a
 * non-empty body in stdout and any failure in stderr and retval, and fills the instance map
 * output. parseOutput then copies that map into the job's output, which Execute does only when the
 * job expects output.
 */
package ch.ethz.bioopera.dispatcher;

import ch.ethz.bioopera.kernel.IJob;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class SubSystemHTTP extends SubSystemECHO {

    public static String SID = "HTTP";

    private static final Logger log = Logger.getLogger(SubSystemHTTP.class);

    /**
     * Filled by startJob and merged into the job output by parseOutput; it belongs to this
     * instance, so it holds only this instance's request results.
     */
    Map output = new HashMap();

    protected void startJob(IJob Job) {
        // parse input parameters
        // method;urlstring;headin;body
        String request = (String)Job.getCommands().get(SID);
        String[] vals = request.split(";", 4);
        String method = vals[0];
        String urlstring = vals[1];
        String headin = vals[2];
        String body = vals[3];

        String page = null;

        // pre-init return values
        String headout = "";
        HttpURLConnection conn = null;
        URL url = null;

        String errormsg = null;
        int status = 0;
        retval = 0;

        try {
            // firstly setup the http connection
            url = new URL(urlstring);
            conn = (HttpURLConnection)url.openConnection();

            // An empty method leaves HttpURLConnection's default, GET.
            if (!method.equals("")) {
                conn.setRequestMethod(method);
            }

            // set given headers
            String[] headers = headin.split("\n");
            // Headers are newline-separated name:value lines split at the first colon; a line
            // without a colon makes values[1] throw out to Execute.
            if (!headin.equals("")) {
                for (int i=0; i<headers.length; i++) {
                    String[] values = headers[i].split(":",2);
                    conn.addRequestProperty(values[0], values[1]);
                }
            }

            // set body
            if (!body.equals("")){
                // send body
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-length", Integer.toString(body.length()));

                // Opening the output stream prepares the request; PrintWriter encodes the body
                // with the platform default charset.
                OutputStream rawOutStream = conn.getOutputStream();
                PrintWriter pw = new PrintWriter( rawOutStream );

                pw.print( body );

                pw.flush();
                pw.close();
            }

            // execute request
            // get response code (e.g. 200 , 404) and completion message (e.g. 'OK') from HTTP reply.
            status = conn.getResponseCode();
            // Reason phrase such as OK or Not Found, kept for stderr in case reading the body
            // fails.
            errormsg = conn.getResponseMessage();

            // read reply (an error status makes getInputStream throw)
            ByteArrayOutputStream temp = new ByteArrayOutputStream();
            // A status of 400 or above makes this throw an IOException, handled below with stderr
            // such as 404 Not Found.
            InputStream instream = conn.getInputStream();
            int ch;
            while ((ch = instream.read()) >= 0) {
                temp.write(ch);
            }
            // stdout and stderr are not reset in this method, so an empty body leaves stdout as it
            // was, null on a fresh instance.
            if (temp.size() > 0) {
                page = temp.toString();
                stdout = page;
            }

            // response headers
            Map headerFields = conn.getHeaderFields();
            Iterator it = headerFields.entrySet().iterator();
            while(it.hasNext()){
                Map.Entry entry = (Map.Entry)it.next();
                Object key = entry.getKey();
                Object value = entry.getValue();
                // Each header becomes a name:value-list line, e.g. Content-Type:[text/html], and
                // the status line appears under a null key.
                headout += key+":"+value+"\n";
            }
        } catch (MalformedURLException mue) {
            stderr = "MalformedURL";
            retval = 1;
            mue.printStackTrace();
        } catch (IOException ioe) {
            // status is still 0 when the failure came before any response, so only a received
            // error status is reported as code and message.
            stderr = status >= 400 ? status + " " + errormsg : "IOException";
            retval = 1;
            ioe.printStackTrace();
        }

        // Written whether or not the request failed; status 0 means no response code was read.
        output.put("status", new Integer(status));
        output.put("errormsg", errormsg);
        output.put("headout", headout);
        output.put("page", page);

    }

    /**
     * Ignores the wrapped stdout text and copies the stored request results instead, so the body
     * is never parsed as XML.
     */
    public void parseOutput(Map output, String stdout) {
        output.putAll(this.output);
    }
}
