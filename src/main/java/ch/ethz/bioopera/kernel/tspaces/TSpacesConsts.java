package ch.ethz.bioopera.kernel.tspaces;

public interface TSpacesConsts {
    // General symbols
    final String Lock = "Lock";// Lock datum
    final String Token = "Token";// Control datum
    final String Event = "Event";// Event datum
    final String Template = "Template";// Template name
    final String NextID = "NextID";// NextID name

    final String Job_Start = "Job-Start";// Job keyword used as command line
                                         // option
    final String Job_Done = "Job-Done";// Job acknowledge signal

    // Spaces used
    final String Space_Events = "events";// keeps all the events and tokens
    /**
     * Dotted names are turned into underscores when the space is opened.
     */
    final String Space_Tokens = "events.tokens";// entry point for all the
                                                // "events.tokens.*";
    final String Space_Tokens_Map =
        "events.tokens.map";// contains the symbol table
    final String Space_Directory = "directory";// contains all the persistent
                                                // objects
    final String Space_Jobs = "exec";// TupleSpace for the generic execution
                                     // (jobs)
    final String Space_ExecDir = "exec.dir";// TupleSpace directory for jobs QM
    final String Space_Memory = "memory";// system memory index
    final String Space_PerformanceLog = "performance.log";// system logging

    // Last entry is also an event space
    final String[] Spaces = { Space_Events, Space_Tokens, Space_Tokens_Map,
            Space_Directory, Space_Jobs, Space_ExecDir, Space_Memory, Space_PerformanceLog };
}
