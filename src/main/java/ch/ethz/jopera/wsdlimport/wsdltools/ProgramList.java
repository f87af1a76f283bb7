package ch.ethz.jopera.wsdlimport.wsdltools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * ****************************** LIST OF PROGRAMS
 * *******************************************
 * 
 * This class is an aggregator of all the programs generated to encapsulate the
 * web service's operations.
 */
public class ProgramList implements IOMLExportable {

	// fields
	private Vector progsVct_ = new Vector();

	/**
	 * Returns the internal vector itself, so changes made by the caller change this list.
	 */
	public Vector getPrograms() {
		return progsVct_;
	}
	
	/** 
	 * Inserts program
	 * 
	 * @param prog Program to be added
	 * @param i Index of insert
	 **/
	public void insert(Program prog, int i) {
		// Unlike append, a null program is not filtered out. An index below 0 or above the size
		// throws ArrayIndexOutOfBoundsException.
		this.progsVct_.insertElementAt(prog, i);
	}

	/** 
	 * Appends program
	 * 
	 * @param prog Program to be added
	 **/
	public ProgramList append(Program prog) {
		if (prog != null) {
			progsVct_.add(prog);
		}
		return this;
	}

	/** 
	 * Appends all programs of another list
	 * 
	 * @param progList Programs to be added
	 **/
	public ProgramList appendAll(ProgramList progList) {
		if (progList == null) {
			return this;
		}
		// Programs are shared with the other list, not copied, so later renames affect both lists.
		Iterator it = progList.getPrograms().iterator();
		while (it.hasNext())
			progsVct_.add(it.next());
		return this;
	}

	/** For all program names that are doubled, the name will be enumerated */
	public void enumerateNameDoubles() {
		// Each program of a repeated name gets a 1-based suffix in list order, e.g. three programs
		// named Foo become Foo1, Foo2, Foo3. Unique names stay unchanged, and null names become
		// null1, null2.
		HashMap mpNameToProgsVct = new HashMap();
		// sort all program names into vectors indexed by their name
		for (Iterator it = progsVct_.iterator(); it.hasNext();) {
			Program prg = (Program) it.next();
			if (!mpNameToProgsVct.containsKey(prg.getName())) {
				Vector prgVct = new Vector();
				prgVct.add(prg);
				mpNameToProgsVct.put(prg.getName(), prgVct);
			} else {
				((Vector) mpNameToProgsVct.get(prg.getName())).add(prg);
			}
		}
		// go through this index and enumerate the Vectors that have more than
		// one program
		for (Iterator it = mpNameToProgsVct.values().iterator(); it.hasNext();) {
			Vector prgVct = (Vector) it.next();
			if (prgVct.size() > 1) {
				int iPrg = 1;
				for (Iterator prgIt = prgVct.iterator(); prgIt.hasNext(); ++iPrg) {
					Program prg = (Program) prgIt.next();
					prg.setName(prg.getName() + iPrg);
				}
			}
		}
	}

	/** Export in OML format */
	public String toOML() {
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("<PROGRAMS>");
		Iterator it = progsVct_.iterator();
		while (it.hasNext())
			sbuf.append(((Program) it.next()).toOML());
		sbuf.append("</PROGRAMS>");

		return sbuf.toString();
	}
}
