/*
 * Builds an activity element. GenTask receives the ACTIVITY tag, and this class adds the program
 * reference as two string attributes on doc. The full constructor sets the inherited fields (name,
 * activator, condition, priority, dependency, synchronization, failure handling) before the
 * program ID and name.
 */
package ch.ethz.bioopera.api.oml.gen;

import ch.ethz.bioopera.api.oml.OMLTags;

public class GenActivity extends GenTask {

    public GenActivity() {
        super(OMLTags.ACTIVITY);
    }

    public GenActivity(String Name, String Activator, String Condition, int Priority, int Dependency, 
        int Synchronization, int FailureHandling, String ProgramID, String ProgramName) {
        super(OMLTags.ACTIVITY);
        setName(Name);
        setActivator(Activator);
        setCondition(Condition);
        setPriority(Priority);
        setDependency(Dependency);
        setSynchronization(Synchronization);
        setFailureHandling(FailureHandling);
        setProgramID(ProgramID);
        setProgramName(ProgramName);
    }

    public void setProgramID(String value) {
        doc.setAttribute(OMLTags.PROGRAMREFID, value);
    }

    public String getProgramID() {
        return doc.getAttributeValue(OMLTags.PROGRAMREFID);
    } 

    public void setProgramName(String value) {
        // The name goes under PROGRAMREF. Its value "PROGRAM" is also the element tag GenFactory
        // registers for GenProgram.
        doc.setAttribute(OMLTags.PROGRAMREF, value);
    }

    public String getProgramName() {
        return doc.getAttributeValue(OMLTags.PROGRAMREF);
    } 

}
