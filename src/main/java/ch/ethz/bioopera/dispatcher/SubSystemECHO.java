/*
 * Executes a job by echoing its command text back as standard output, and supplies the run shared
 * by its subclasses: startJob fills stdout, stderr and retval, then Execute optionally parses
 * stdout into output entries, times the run and writes STDOUT, STDERR, REAL and the exit code. Any
 * exception there becomes exit code -1 with the message in STDERR. These fields are instance state
 * passed from startJob to Execute, and the dispatcher creates a fresh instance for each job.
 */
package ch.ethz.bioopera.dispatcher;

import ch.ethz.bioopera.kernel.IJob;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Dispatcher subsystem for the execution of simple commands.
 */
public class SubSystemECHO extends SubSystemAbstract {
    private static final Logger log = Logger.getLogger(SubSystemECHO.class);

    public static final String SID = "ECHO";

    /**
     * Start and end times in epoch milliseconds; realTime is their difference.
     */
    protected long tStart, tEnd, realTime;
    protected String stdout, stderr;
    protected int retval;

    protected void startJob(IJob Job) throws Exception {
        stderr = "";
        // The echoed text is the job's command under the ECHO key, so it is null when that key has
        // no value.
        stdout = (String)Job.getCommands().get(SID);
        retval = 0;
    }

    public void Execute(IJob Job) {
        try {
            tStart = new Date().getTime();
            startJob(Job);
            // Parse result output
            if (Job.expectsOutput()) {
                // Wrapping in a stdout element gives one root, so each top-level element of the
                // text becomes an output entry; text that is not well-formed XML throws and ends
                // in exit code -1.
                parseOutput(Job.getOutput(), "<stdout>"+stdout+"</stdout>");
            }
            // Finish processing
            tEnd = new Date().getTime();
            realTime = tEnd - tStart;
            // Write output
            Map output = Job.getOutput();
            output.put("STDOUT", stdout);
            output.put("STDERR", stderr);
            // Seconds with a fraction, e.g. 1500 ms gives 1.5.
            output.put("REAL", String.valueOf(realTime/1000f));
            // was it succesful ?
            Job.setExitCode(retval);
        } catch (Exception e) {
            // For example when parseOutput rejects malformed XML; STDOUT and REAL are then not
            // written.
            Job.setExitCode(-1);
            Job.getOutput().put("STDERR", "Exception while running job " + e.getMessage());
            log.error(e);
        }
    }

    /**
     * Stores each element child of the root in output under its element name, with its content
     * serialized as XML; for <stdout><a>1</a><b>x</b></stdout> this puts a=1 and b=x, and a
     * repeated name keeps the later value.
     */
    public void parseOutput(Map output, String stdout) throws JDOMException, IOException {
        // let's parse the output of the script. It's XML after all!
        SAXBuilder builder = new SAXBuilder();
        // do not resolve external entities in the output
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        // Both entity features are off, so the parser does not read external entity content named
        // in the text.
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // Because a declaration is prepended, stdout must not carry its own XML declaration, which
        // would then be out of place and fail to parse.
        StringReader reader = new StringReader("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+stdout);
        XMLOutputter xmlout = new XMLOutputter();
        Document doc = builder.build(reader);
        // Only element children count; text directly under the root is dropped.
        List list = doc.getRootElement().getChildren();
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            Element element = (Element)iter.next();
            StringWriter strout = new StringWriter();
            xmlout.outputElementContent(element, strout);
            String value = strout.toString();
            output.put(element.getName(), value);
        }
    }
}
