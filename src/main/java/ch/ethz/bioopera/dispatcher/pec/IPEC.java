package ch.ethz.bioopera.dispatcher.pec;

/**
 * Provides an interface to execute and manage tasks on the cluster.
 */

public interface IPEC {

    /**
     * Starts a task on the cluster.  

     * @param tid A unique task identifier.
     * @param cmd The command to execute.
     * @param stdin Data that will be redirected to the program's standard
     * input.
     * @param user A valid user-id.
     * @param pass The user's password.
     * @return An acknowledge code as defined in <code>PECConsts</code>.
     */
    int Exec(String tid, String cmd, String stdin,  String user, String pass);

    /**
     * Queries a running task.
     *
     * @param tid A unique task identifier.
     * @return An acknowledge code as defined in <code>PECConsts</code>.
     */
    int Query(String tid);

    /**
     * Aborts an existing task.
     *
     * @param tid A unique task identifier.
     * @return An acknowledge code as defined in <code>PECConsts</code>.
     */
    int Abort(String tid);

    /**
     * Suspends an existing task.
     *
     * @param tid A unique task identifier.
     * @return An acknowledge code as defined in <code>PECConsts</code>.
     */
    int Suspend(String tid);

    /**
     * Resumes an existing task.
     *
     * @param tid A unique task identifier.
     * @return An acknowledge code as defined in <code>PECConsts</code>.
     */
    int Resume(String tid);

    /**
     * Marks a task as being persistent.
     *
     * @param tid A unique task identifier.
     * @return An acknowledge code as defined in <code>PECConsts</code>.
     */
    int NotifyPersistent(String tid);
}
