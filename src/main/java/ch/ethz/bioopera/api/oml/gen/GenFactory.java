/*
 * Fills a caller-supplied map from element tag strings to the Gen classes that model those
 * elements. RegisterTags adds seventeen entries, each keyed by a distinct OMLTags value. As with
 * Map.put, an existing entry under the same key is replaced.
 */
package ch.ethz.bioopera.api.oml.gen;

import ch.ethz.bioopera.api.oml.OMLTags;

import java.util.Map;

public class GenFactory {

    /**
     * tagmap must be non-null and must accept put. It is a raw Map, so String keys and Class
     * values are only this code's convention. Watch the similar names: PROCESS ("PROC") selects
     * GenProcess, LIVE_PROCESS ("PROCESS") selects GenLiveTemplate, and SUBPROC ("SUB") selects
     * GenSubProcess.
     */
    public static void RegisterTags(Map tagmap) 
    {
        tagmap.put(OMLTags.LIVE_PROCESS, GenLiveTemplate.class);
        tagmap.put(OMLTags.LIVE_ACTIVITY, GenLiveActivity.class);
        tagmap.put(OMLTags.ELEMENTGROUP, GenGroupBox.class);
        tagmap.put(OMLTags.LIVE_INSTANCE, GenLiveInstance.class);
        tagmap.put(OMLTags.PROCESS, GenProcess.class);
        tagmap.put(OMLTags.BINDING, GenBinding.class);
        tagmap.put(OMLTags.PARAM, GenParameter.class);
        tagmap.put(OMLTags.METHOD, GenAccessMethod.class);
        tagmap.put(OMLTags.REFBOX, GenRefBox.class);
        tagmap.put(OMLTags.PROGRAM, GenProgram.class);
        tagmap.put(OMLTags.EVENT, GenLiveLog.class);
        tagmap.put(OMLTags.ARROW, GenArrow.class);
        tagmap.put(OMLTags.ACTIVITY, GenActivity.class);
        tagmap.put(OMLTags.TEXTBOX, GenTextBox.class);
        tagmap.put(OMLTags.SUBPROC, GenSubProcess.class);
        tagmap.put(OMLTags.LIVE_SUBPROCESS, GenLiveSubProcess.class);
        tagmap.put(OMLTags.VIEW, GenView.class);
    }
}
