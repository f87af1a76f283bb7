/*
 * Runs an SQL request given as the job's SQL command and returns its result as RDBML-shaped XML.
 * startJob splits the command into fields and takes a connection from the static ConnMap cache, or
 * opens one and caches it. It then runs a batch, prepares a statement, executes a cached prepared
 * statement, or runs a plain statement. The XML goes under "result" in the output field, which
 * parseOutput copies into the job output. Failures set stderr and set retval to 1.
 */
package ch.ethz.bioopera.dispatcher;

import ch.ethz.bioopera.kernel.IJob;
import ch.ethz.bioopera.ws.tools.XMLUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

public class SubSystemSQL extends SubSystemECHO{
	
	public static String SID="SQL";
	
	private static final Logger log = Logger.getLogger(SubSystemSQL.class);
    
    Map output=new HashMap();
    
    /**
     * A fixed-size cache where each row of map holds an id, a connection, a last-use time in
     * milliseconds and an optional prepared statement. Lookups scan the rows in order and refresh
     * the timestamp.
     */
    public static class ConnMap{
    	
    	private int max_conns=0;
    	private int index=0;
    	private Vector conns=null;
    	
    	public ConnMap(int Max){
    		max_conns=Max;
    		map= new Object[max_conns][4];
    	}
    	
    	public Object getConn(String id) {
    		for(int i=0;i<max_conns;i++) {
    			if (map[i][0]!=null && ((String)map[i][0]).equals(id)) {
    				map[i][2]=new Long(System.currentTimeMillis());
    				return map[i][1];
    			}
    		}
    		return null;
    	}
    	
    	public PreparedStatement getPStatement(String id) {
    		for(int i=0;i<max_conns;i++) {
    			if (map[i][0]!=null && ((String)map[i][0]).equals(id)) {
    				map[i][2]=new Long(System.currentTimeMillis());
    				return (PreparedStatement)map[i][3];
    			}
    		}
    		return null;
    	}
    	
    	public void addPStatement(String id, PreparedStatement value) {
    		int i=0;
    		// Stops at the first slot with this id; if no slot has it, the statement is not
    		// stored.
    		for(i=0;i<max_conns && !(map[i][0]!=null && ((String)map[i][0]).equals(id));i++);
    		if(i<max_conns)
    			map[i][3]=value;
    	}
    	
    	public void addConn(String id, Object value) {
    		int i=0;
    		// Takes the first free slot without checking whether the id is already there, so
    		// getConn returns whichever matching slot comes first.
    		for(i=0;i<max_conns && map[i][0]!=null;i++);
    		// When every slot is full, one is freed and the call retries, and the retry then finds
    		// that slot.
    		if(i==max_conns) {
    			removeOldestUnused();
    			addConn(id,value);
    		} else {
    			map[i][0]=id;
    			map[i][1]=value;
    			map[i][2]=new Long(System.currentTimeMillis());
    			map[i][3]=null;
    		}
    	}
    	
    	/**
    	 * This is only reached when all slots are in use, so every timestamp is set. Times 100, 50
    	 * and 75 give index 1. Only the id is cleared, which frees the slot.
    	 */
    	private void removeOldestUnused() {
    		int i=0;
    		Long oldest=new Long(Long.MAX_VALUE);
    		int oldestindex=0;
    		for(i=0;i<max_conns;i++) {
    			if((Long)map[i][2]<oldest) {
    				oldest=(Long)map[i][2];
    				oldestindex=i;
    			}
    		}
    		map[oldestindex][0]=null;
    	}
    	
    	Object[][] map;
    }
    
    /**
     * Builds XML strings by concatenation: a table section naming each column and its type, then
     * one row element per data row.
     */
    private static class RDB2XML {
    	/**
    	 * Wraps an update count as one row in a single int8 column named null.
    	 */
    	public static String convert(int rows) {
    		String xml="<?xml version=\"1.0\"?>" +
    			"<rdbml:rdb xmlns:rdbml=\"http://www.w3.org/1998/rdb/RDBML\">"+
    			"<table>"+
    				"\t<column>"+
    					"\t\t<name>null</name>"+
    					"\t\t<datatype>int8</datatype>"+
    				"\t</column>"+
    			"</table>\n"+
    			"<data>"+
    				"\t<row>"+
    					"\t\t<null>" + rows + "</null>"+
    				"\t</row>"+
    			"</data>\n"+
    			"</rdbml:rdb>";
    		return xml;
    	}
    	
    	public static String convert(int[] res) {
    		String xml="<?xml version=\"1.0\"?>" +
    		"<rdbml:rdb xmlns:rdbml=\"http://www.w3.org/1998/rdb/RDBML\">"+
    		"<table>"+
    			"\t<column>"+
    				"\t\t<name>null</name>"+
    				"\t\t<datatype>int8</datatype>"+
    			"\t</column>"+
    		"</table>\n"+
    		"<data>";
    		for(int i=0;i<res.length;i++) {
    		xml += "\t<row>"+
    					"\t\t<null>" + res[i] + "</null>"+
    				"\t</row>";    			
    		}
    		xml+="</data>\n"+
    		"</rdbml:rdb>";
    		return xml;
    	}
    	
    	public static String convert(ResultSet rs){
    		ResultSetMetaData rsmd=null;
    		String xml="";
    		try{
    			rsmd=rs.getMetaData();
    		}catch(SQLException se){se.printStackTrace();}
    		if(rsmd==null)
    			return xml;
    		try{
    			xml="<?xml version=\"1.0\"?>" +
    			"<rdbml:rdb xmlns:rdbml=\"http://www.w3.org/1998/rdb/RDBML\">"+
    			"<table>";
    			String[] columns=new String[rsmd.getColumnCount()];
    			String[] types=new String[rsmd.getColumnCount()];
    			for(int i=0;i<rsmd.getColumnCount();i++){
    				columns[i]=rsmd.getColumnName(i+1);
    				types[i]=rsmd.getColumnTypeName(i+1);
    				xml+="\t<column>"+
					"\t\t<name>"+columns[i]+"</name>"+
					"\t\t<datatype>"+types[i]+"</datatype>"+
    				"\t</column>";
    			}
    			xml+="</table>\n<data>";
    			while(rs.next()){
    				xml+="\t<row>";
    				for(int i=1;i<=rsmd.getColumnCount();i++)
    					xml+="\t\t<"+columns[i-1]+">"+XMLUtils.escape(String.valueOf(rs.getString(i)))+
    					"</"+columns[i-1]+">";
    				xml+="\t</row>";
    			}
    			xml+="</data>\n"+
    			"</rdbml:rdb>";
    			
    			return xml;
    		}catch(SQLException se){se.printStackTrace();}
    		return xml;
    	}
    }
    
    /**
     * Shared by all SubSystemSQL instances and limited to 50 connections.
     */
    static ConnMap conns=new ConnMap(50);
	
	protected void startJob(IJob job) {
		
		String request=(String)job.getCommands().get(SID);
		// The fields are driver;server;port;user;pass;db;query;prepared[;batch]. The limit of 9
		// keeps any further semicolons inside batch. With fewer than 8 fields the job returns
		// without touching retval or output.
		String[] vals=request.split(";",9);
		if(vals.length<8)
			return;
		String driver=vals[0];
		String server=vals[1];
		String port=vals[2];
		String user=vals[3];
		String pass=vals[4];
		String db=vals[5];
		String query=vals[6];
		String prepared=vals[7];
		// the batch field is optional
		String batch=vals.length>8 ? vals[8] : "";
		String result=null;
		retval=0;
		 
		Connection con= null;
		String connstr=user+"@"+pass+":"+server+":"+port+"/"+db;
		Object o=conns.getConn(connstr);
		if(o==null){
			try
         	{
			 	Class.forName(driver);
         	}
         	catch(ClassNotFoundException cnfe)
         	{
         		stderr="ClassNotFoundException";
				retval=1;
         		cnfe.printStackTrace();
         		return;
         	}
         	try
         	{
			 	con = DriverManager.getConnection(
			 			server+":"+port+"/"+db,
			 			user, pass );
			 	conns.addConn(connstr,con);
         	}
         	catch( SQLException se )
         	{
         		stderr="SQLException";
				retval=1;
         		se.printStackTrace();
         		return;
         	}
		}else
			con=(Connection)o;
		
		Statement st=null;
		ResultSet rs=null;
		try{
			int rows=0;
			boolean rtype=false;
			
			// A non-empty batch takes priority over the other modes. If it parses as a URL, its
			// content is read; otherwise the field itself is the SQL. The text is then split on
			// ';' into batch entries.
			if(!batch.equals("")){
				ByteArrayOutputStream temp=new ByteArrayOutputStream();
				InputStream is=null;
				String bf=null;
				URL url=null;
				try{
					url=new URL(batch);
					is=url.openStream();
					int ch;
					while ((ch=is.read())>=0)
						temp.write(ch);
					bf=temp.toString();
				}catch(Exception e){if(url==null) bf=batch; else e.printStackTrace();}
				
				st=con.createStatement();
				String sts[]=bf.split(";");
				for(int i=0;i<sts.length;i++)
					st.addBatch(sts[i]);
				int[] res=st.executeBatch();
				for(int i=0;i<res.length;i++)
					if (res[i]==Statement.EXECUTE_FAILED){
						stderr="BatchProcessingException";
						retval=1;
						return;
					}
				result=RDB2XML.convert(res);
				
			}else if(prepared.startsWith("1")){
				st=con.prepareStatement(query);
				conns.addPStatement(connstr,(PreparedStatement)st);
			
			}else if(prepared.startsWith("2")){
				PreparedStatement ps=conns.getPStatement(connstr);
				String[] elems=query.split(",");
				for(int i=0;i<elems.length;i++)
					ps.setString(i+1,elems[i]);
				rtype=ps.execute();
				if(rtype){
					rs=ps.getResultSet();
					result=RDB2XML.convert(rs);
				}else{
					rows=ps.getUpdateCount();
					result=RDB2XML.convert(rows);
				}
			
			}else{
				st=con.createStatement();
				rtype=st.execute(query);
				if(rtype){
					rs=st.getResultSet();
					result=RDB2XML.convert(rs);
				}else{
					rows=st.getUpdateCount();
					result=RDB2XML.convert(rows);
				}
			}
			
		}catch( SQLException se )
     	{
     		stderr="SQLException";
			retval=1;
     		se.printStackTrace();
     	}finally{
     		try{
     			if(rs!=null) rs.close();
     			// the prepared statement stays open in conns for the jobs that run it
     			if(st!=null && st!=conns.getPStatement(connstr)) st.close();
     		}catch(SQLException se){se.printStackTrace();}
     	}
		
		// Early returns skip this step, which leaves whatever an earlier job put into the output
		// field.
		output.put("result",result);
	    
	}

	public void parseOutput(Map output, String stdout) {   
	    output.putAll(this.output);
	 }
}
