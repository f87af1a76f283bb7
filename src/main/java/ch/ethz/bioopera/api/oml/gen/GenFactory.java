package ch.ethz.bioopera.api.oml.gen;

import ch.ethz.bioopera.api.oml.OMLTags;

import java.util.Map;

public class GenFactory {

    static Class cachedLiveTemplate;

    static Class cachedLiveActivity;

    static Class cachedGroupBox;

    static Class cachedLiveInstance;

    static Class cachedProcess;

    static Class cachedBinding;

    static Class cachedParameter;

    static Class cachedAccessMethod;

    static Class cachedRefBox;

    static Class cachedProgram;

    static Class cachedLiveLog;

    static Class cachedArrow;

    static Class cachedActivity;

    static Class cachedTextBox;

    static Class cachedSubProcess;

    static Class cachedLiveSubProcess;

    static Class cachedView;

    public static void RegisterTags(Map tagmap) 
    {
        Class clazz;

        clazz = cachedLiveTemplate;
        if (clazz == null)
        {
            try {
                clazz = Class.forName("ch.ethz.bioopera.api.oml.gen.GenLiveTemplate");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            cachedLiveTemplate = clazz;
        }
        tagmap.put(OMLTags.LIVE_PROCESS, clazz);

        clazz = cachedLiveActivity;
        if (clazz == null)
        {
            try {
                clazz = Class.forName("ch.ethz.bioopera.api.oml.gen.GenLiveActivity");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            cachedLiveActivity = clazz;
        }
        tagmap.put(OMLTags.LIVE_ACTIVITY, clazz);

        clazz = cachedGroupBox;
        if (clazz == null)
        {
            try {
                clazz = Class.forName("ch.ethz.bioopera.api.oml.gen.GenGroupBox");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            cachedGroupBox = clazz;
        }
        tagmap.put(OMLTags.ELEMENTGROUP, clazz);

        clazz = cachedLiveInstance;
        if (clazz == null)
        {
            try {
                clazz = Class.forName("ch.ethz.bioopera.api.oml.gen.GenLiveInstance");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            cachedLiveInstance = clazz;
        }
        tagmap.put(OMLTags.LIVE_INSTANCE, clazz);

        clazz = cachedProcess;
        if (clazz == null)
        {
            try {
                clazz = Class.forName("ch.ethz.bioopera.api.oml.gen.GenProcess");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            cachedProcess = clazz;
        }
        tagmap.put(OMLTags.PROCESS, clazz);

        clazz = cachedBinding;
        if (clazz == null)
        {
            try {
                clazz = Class.forName("ch.ethz.bioopera.api.oml.gen.GenBinding");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            cachedBinding = clazz;
        }
        tagmap.put(OMLTags.BINDING, clazz);

        clazz = cachedParameter;
        if (clazz == null)
        {
            try {
                clazz = Class.forName("ch.ethz.bioopera.api.oml.gen.GenParameter");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            cachedParameter = clazz;
        }
        tagmap.put(OMLTags.PARAM, clazz);

        clazz = cachedAccessMethod;
        if (clazz == null)
        {
            try {
                clazz = Class.forName("ch.ethz.bioopera.api.oml.gen.GenAccessMethod");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            cachedAccessMethod = clazz;
        }
        tagmap.put(OMLTags.METHOD, clazz);

        clazz = cachedRefBox;
        if (clazz == null)
        {
            try {
                clazz = Class.forName("ch.ethz.bioopera.api.oml.gen.GenRefBox");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            cachedRefBox = clazz;
        }
        tagmap.put(OMLTags.REFBOX, clazz);

        clazz = cachedProgram;
        if (clazz == null)
        {
            try {
                clazz = Class.forName("ch.ethz.bioopera.api.oml.gen.GenProgram");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            cachedProgram = clazz;
        }
        tagmap.put(OMLTags.PROGRAM, clazz);

        clazz = cachedLiveLog;
        if (clazz == null)
        {
            try {
                clazz = Class.forName("ch.ethz.bioopera.api.oml.gen.GenLiveLog");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            cachedLiveLog = clazz;
        }
        tagmap.put(OMLTags.EVENT, clazz);

        clazz = cachedArrow;
        if (clazz == null)
        {
            try {
                clazz = Class.forName("ch.ethz.bioopera.api.oml.gen.GenArrow");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            cachedArrow = clazz;
        }
        tagmap.put(OMLTags.ARROW, clazz);

        clazz = cachedActivity;
        if (clazz == null)
        {
            try {
                clazz = Class.forName("ch.ethz.bioopera.api.oml.gen.GenActivity");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            cachedActivity = clazz;
        }
        tagmap.put(OMLTags.ACTIVITY, clazz);

        clazz = cachedTextBox;
        if (clazz == null)
        {
            try {
                clazz = Class.forName("ch.ethz.bioopera.api.oml.gen.GenTextBox");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            cachedTextBox = clazz;
        }
        tagmap.put(OMLTags.TEXTBOX, clazz);

        clazz = cachedSubProcess;
        if (clazz == null)
        {
            try {
                clazz = Class.forName("ch.ethz.bioopera.api.oml.gen.GenSubProcess");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            cachedSubProcess = clazz;
        }
        tagmap.put(OMLTags.SUBPROC, clazz);

        clazz = cachedLiveSubProcess;
        if (clazz == null)
        {
            try {
                clazz = Class.forName("ch.ethz.bioopera.api.oml.gen.GenLiveSubProcess");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            cachedLiveSubProcess = clazz;
        }
        tagmap.put(OMLTags.LIVE_SUBPROCESS, clazz);

        clazz = cachedView;
        if (clazz == null)
        {
            try {
                clazz = Class.forName("ch.ethz.bioopera.api.oml.gen.GenView");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            cachedView = clazz;
        }
        tagmap.put(OMLTags.VIEW, clazz);

    }
}
