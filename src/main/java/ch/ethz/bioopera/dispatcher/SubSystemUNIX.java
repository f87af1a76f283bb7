package ch.ethz.bioopera.dispatcher;

import ch.ethz.bioopera.kernel.IJob;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * This class implements execution of Jobs as defined by a Job, by startin a UNIX process
 * the command is taken from the SID Property from the IJob.getCommands() .
 */
public class SubSystemUNIX extends SubSystemECHO{
	
	/** The Logger */
    private static final Logger log = Logger.getLogger(SubSystemUNIX.class);
    /** The current SID */
	public static String SID="UNIX";
    
    private String tempfileext=".sh";
    private String shell="sh";
    /**
     * When true, the command always goes through a temp script; otherwise a direct exec is tried
     * first.
     */
    private boolean always_shell=false;
    
    
    /**
     * Used only by run_buggy.
     */
    private static final int bufsize = 32768;
    
    private Process process=null;
    
    public SubSystemUNIX() { }
    
    protected SubSystemUNIX(String shell,String ext,boolean always_shell) {
        this.shell=shell;
        this.tempfileext=ext;
        this.always_shell=always_shell;        
    }
    
    File tmpfile=null;

    /**
     * Writes the ';'-separated command lines to a temporary script and runs it with the shell.
     */
    private void startShell(IJob job,Runtime rt,String command) throws Exception {
        // The script name includes the TID. It is kept in a field so that Execute can delete it
        // after the run.
        tmpfile=File.createTempFile("Shell"+job.getTID(),tempfileext);
        PrintWriter tmp=new PrintWriter(new BufferedWriter(new FileWriter(tmpfile)));
        // Each ';'-separated part becomes one script line; StringTokenizer skips empty parts.
        StringTokenizer st=new StringTokenizer(command,";");
        while (st.hasMoreTokens()) {
            tmp.println(st.nextToken());
        }
        tmp.flush();
        tmp.close();
        tmp=null;
        process=rt.exec(shell+" "+tmpfile.getAbsolutePath());        
    }                                                                              
    
	/**
	 *	The implementation executes an UNIX program as defined in job.getCommands
	 */  
	protected void startJob(IJob job) throws Exception {
		Runtime rt = Runtime.getRuntime();
        String command=getCommand(job);
        log.debug("startJob "+SID+" "+command);
        if (always_shell) {
            startShell(job,rt,command);
        } else {
            try {
                // If direct execution throws IOException, the command is retried as a script.
                process=rt.exec(command);
            } catch (IOException e) {
               startShell(job,rt,command);
            }
        }
        log.debug("started "+command);
        // the job has no standard input
        process.getOutputStream().close();
        
        // Both pipes are drained on their own threads so the process cannot block on a full pipe
        // while waitFor waits.
        ReadStream OutRS=new ReadStream(this,process.getInputStream());
        ReadStream ErrRS=new ReadStream(this,process.getErrorStream());
        
        OutRS.start();
        ErrRS.start();
        log.debug("waitingFor");
        retval=process.waitFor(); 
        log.debug("return value "+retval);
                
        // join(0) waits with no limit until each reader reaches end of stream, so stdout and
        // stderr are complete.
        ErrRS.join(0);
        OutRS.join(0);
                
        stdout=OutRS.toString();
        stderr=ErrRS.toString();
        
	}
    
    protected String getCommand(IJob job) {
        return (String)job.getCommands().get(SID);
    }
    
    /**
     * Overide execute to delete temporary files.
     * @param Job the Job to Execute.
     */
    public void Execute(IJob Job) {
        super.Execute(Job);
        // Deletes the script that startShell wrote once the run has returned.
        if (tmpfile!=null && !tmpfile.delete()) {
            log.error("Cannot delete file "+tmpfile);
        }
    }
    
    /**
     * This helper class reads an InputStream into an String
     */
    private static class ReadStream extends Thread {
        final SubSystemUNIX unixSystem;
        private BufferedReader os;
        private StringBuffer sbuf;
        
        public ReadStream(SubSystemUNIX unix,InputStream is) {
        	unixSystem = unix;
            os=new BufferedReader(new InputStreamReader(is));
            sbuf=new StringBuffer();
        }
        
        public void run() {
            String line=null;
            String sep="";
            try {
            
            // Lines are joined with '\n' and no trailing newline; for example, "a\r\nb\n" becomes
            // "a\nb".
            while((line=os.readLine())!=null) {
                sbuf.append(sep).append(line);
                sep="\n";
            }
            } catch (IOException e) {
                log.error("Error while reading from string", e);
            }
        }
        
        
        /**
         * Alternative reader using a fixed buffer while the stream is ready; not used.
         */
        public void run_buggy() {
            try {
                char[] buf=new char[bufsize];     
                
                for(;os.ready();) {
                    int numread=os.read(buf,0,bufsize);
                    if (numread>0) {
                        sbuf.append(buf,0,numread);
                    }
                    log.debug("ReadStream "+numread+" bytes");
                }
                
            } catch (IOException e) {
                log.error(e);
            }
        }
        
        public String toString() {
            return sbuf.toString();
        }
    }
}
