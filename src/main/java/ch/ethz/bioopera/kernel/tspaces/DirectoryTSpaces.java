/*
 * Keeps a directory of (component, peer id) pairs as two-string tuples in the tuple space named
 * "directory", taken from the client pool for its configured server. register writes one pair, and
 * unregister deletes by a template in which a null argument becomes a String wildcard. lookup and
 * count match on the component alone. Space errors are logged, not thrown, so lookup returns null
 * and count returns -1.
 */
package ch.ethz.bioopera.kernel.tspaces;

import ch.ethz.bioopera.kernel.DirectoryAbstract;
import ch.ethz.bioopera.kernel.Opera;

import com.ibm.tspaces.Field;
import com.ibm.tspaces.Tuple;
import com.ibm.tspaces.TupleSpace;
import com.ibm.tspaces.TupleSpaceException;

import org.apache.log4j.Logger;

/**
 * Directory Server extension of DirectoryAbstract.
 * 
 * Manages the process directory, 
 * Stored in a separate repository from the process instance space.
 *
 */
public class DirectoryTSpaces extends DirectoryAbstract {
	private static final Logger log = Logger.getLogger( DirectoryTSpaces.class );
	protected TupleSpace _space = null;
	/**
	 * Both fields are wildcards, so this template matches every entry.
	 */
	private Tuple template = null;
	
	public DirectoryTSpaces () throws TupleSpaceException{
		_space = TSpacesClientPool.getInstance().getSpace( "directory", Opera.getInstance().getConfig().getTSpacesServer( "directory" ) );
		template = new Tuple( new Field(String.class), new Field(String.class) );
	}
	
	/* (non-Javadoc)
	 * @see ch.ethz.bioopera.kernel.DirectoryAbstract#unregister(java.lang.String, java.lang.String)
	 */
	public void unregister( String peerid, String component ){
		try {
			Tuple t;
			// Each null argument becomes a String wildcard, so one call can remove all entries of
			// a peer, of a component, or of the whole directory.
			if( peerid == null && component == null ){
				t = template;
			} else if( peerid == null && component != null ){
				t = new Tuple( component, new Field(String.class) );
			} else if( peerid != null && component == null ){
				t = new Tuple( new Field(String.class), peerid );
			} else {
				t = new Tuple( component, peerid );				
			}
			_space.delete( t );	
		} catch( TupleSpaceException e ){
			log.error( "unregister", e );
		}
	}

	/* (non-Javadoc)
	 * @see ch.ethz.bioopera.kernel.DirectoryAbstract#register(java.lang.String, java.lang.String)
	 */
	public void register( String peerid, String component ){
		try {
			// The component goes first and the peer id second, the reverse of the parameter order,
			// because lookup and count key on field 0.
			Tuple t = new Tuple( component, peerid );
			_space.write( t );
		} catch( TupleSpaceException e ){
			log.error( "register", e );
		}
	}

	/* (non-Javadoc)
	 * @see ch.ethz.bioopera.kernel.DirectoryAbstract#lookup(java.lang.String)
	 */
	public String[] lookup( String key ) {
		try{
			Tuple tc = new Tuple( key, new Field( String.class ) );
			// scan returns one tuple whose fields each hold a matching entry.
			Tuple ts = _space.scan( tc );
			int count = ts.numberOfFields();
			String [] result = new String[count];
			for( int i = 0; i < count; i++ ){
				// Field 1 of each entry is the peer id, so two registrations under key give a
				// two-element array of their peer ids.
				result[i] = (String) ((Tuple) ts.getField(i).getValue()).getField(1).getValue();
			}
			return result;
		} catch( TupleSpaceException e ){
			log.error( "lookup", e );
			return null;
		}
	}
	
	/* (non-Javadoc)
	 * @see ch.ethz.bioopera.kernel.DirectoryAbstract#count(java.lang.String)
	 */
	public int count( String key ) {
		try{
			Tuple tc = new Tuple( key, new Field( String.class ) );
			return _space.countN( tc );
		} catch( TupleSpaceException e ){
			log.error( "count", e );
			return -1;
		}
	}

}
