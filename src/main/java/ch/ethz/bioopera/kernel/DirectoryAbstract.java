/*
 * Formats navigator and dispatcher counts as totals, then labelled N and D.
 */
package ch.ethz.bioopera.kernel;

public abstract class DirectoryAbstract implements IDirectory {

	public String getNDStats() {
		int cn = count("navigator");
		int cd = count("dispatcher");
		return cn + "," + cd + ",N:" + cn + ",D:" + cd;
	}
	
	

}
