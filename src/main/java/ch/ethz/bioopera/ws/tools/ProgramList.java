/*
 * Collects OMLProgram objects in a Vector and serialises them, in list order, inside one PROGRAMS
 * element. append skips a null program and appendAll skips a null list, and both return this so
 * calls can be chained. enumerateNameDoubles renames programs in place so that repeated names get
 * numbered suffixes.
 */
package ch.ethz.bioopera.ws.tools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 *  Holds a list of OMLPrograms and has export-functionality to the oml-format.
 */
public class ProgramList implements IOMLExportable {
	
	private Vector progsVct_ = new Vector();
	
	public Vector getPrograms(){
		// Returns the live Vector, so changes made through it alter this list.
		return progsVct_;
	}
	
	public void insert(OMLProgram prog,int index){
		progsVct_.insertElementAt(prog,index);
	}
	
	public ProgramList append(OMLProgram prog){
		if(prog != null){		
			progsVct_.add(prog);
		}
		return this;
	}
	
	public ProgramList appendAll(ProgramList progList){
		if(progList == null) return this;
		for(Iterator it=progList.getPrograms().iterator(); it.hasNext();){			
			progsVct_.add(it.next());
		}		
		return this;
	}
	
	/**
	 * Appends a running number to the names of programs that share the same name.
	 */
	public void enumerateNameDoubles(){
		HashMap mpNameToProgsVct = new HashMap();
		for(Iterator it = progsVct_.iterator(); it.hasNext();){
			OMLProgram prg = (OMLProgram)it.next();
			if(!mpNameToProgsVct.containsKey(prg.getName())){
				Vector prgVct = new Vector();
				prgVct.add(prg);
				mpNameToProgsVct.put(prg.getName(),prgVct);
			} else{				
				((Vector)mpNameToProgsVct.get(prg.getName())).add(prg);
			}
		}
		for(Iterator vctIt = mpNameToProgsVct.values().iterator(); vctIt.hasNext();){
			Vector prgVct = (Vector)vctIt.next();
			if(prgVct.size() > 1){
				int iPrg = 1;
				for(Iterator prgIt = prgVct.iterator(); prgIt.hasNext();iPrg++){
					OMLProgram prg = (OMLProgram)prgIt.next();
					// Example: names pack, pack, unpack become pack1, pack2, unpack; a name that
					// appears once is left unchanged.
					prg.setName(prg.getName()+iPrg);
				}
			}
		}
	}
	
	public String toOML(){
		// An empty list yields just <PROGRAMS></PROGRAMS>.
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("<PROGRAMS>");
		for(Iterator it = progsVct_.iterator();it.hasNext();){
			sbuf.append(((OMLProgram)it.next()).toOML());
		}
		sbuf.append("</PROGRAMS>");
		return sbuf.toString();
	}
}
