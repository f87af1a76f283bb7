package ch.ethz.bioopera.common;

/**
 * Visitor interface: has one method <code>visit</code> that 
 * is called for each visited object.
 * 
 * This interface is used by different Collection classes to visit 
 * each collection member with the visit method of a custom 
 * implementation.
 */
public interface IVisitor {
	/**
	 * The method that is called for each visited object.
	 */
	public void visit(Object o);
}
