package ch.ethz.bioopera.api;

import ch.ethz.bioopera.kernel.MemoryException;
import ch.ethz.bioopera.kernel.Opera;
import ch.ethz.bioopera.kernel.State;
import ch.ethz.bioopera.kernel.TID;

/**
 * Maps a signal number and a task's current state to the action taken; a signal with no handler
 * for that state is refused.
 */
public class SignalHandler
{
    private ISignalHandler[][]         handlers;

    public SignalHandler()
    {
        // Rows are signal numbers 0 to 15 and columns are state codes 0 to 21; a larger signal or
        // state code throws ArrayIndexOutOfBoundsException.
        handlers = new ISignalHandler[16][22];
    }

    /**
     * Returns false when no handler is registered for this signal in the task's current state, so
     * the caller can report the signal as not applicable.
     */
    public boolean Signal(TID tid, int signal) throws MemoryException
    {
        State s = Opera.getInstance().getMemory().getState(tid);
        // A signal outside 0 to 15 throws here instead of returning false.
        ISignalHandler h = handlers[signal][s.toInt()];
        if (h == null) return false;
        h.Signal(tid, signal);
        return true;
    }

    private interface ISignalHandler
    {
        void Signal(TID tid, int signal);
    }

    /**
     * Both setup methods write into the same table; whichever runs last owns the shared cells for
     * signals 11, 13, 14 and 15.
     */
    public void setupTaskHandlers()
    {
        ISignalHandler HandleTaskKill = new ISignalHandler()
        {
            public void Signal(TID tid, int signal)
            {
                if (signal == 11) Opera.getInstance().SignalProcess(tid, signal);
            }
        };

        // Kill is accepted in every non-terminal state but never in FINISHED, ABORTED or FAILED.
        handlers[11][State.INITIAL.toInt()] = HandleTaskKill;
        handlers[11][State.READY.toInt()] = HandleTaskKill;
        handlers[11][State.WAITING.toInt()] = HandleTaskKill;
        handlers[11][State.RUNNING.toInt()] = HandleTaskKill;
        handlers[11][State.SUSPENDED.toInt()] = HandleTaskKill;
        handlers[11][State.DEQUEUED.toInt()] = HandleTaskKill;

        ISignalHandler HandleTaskPause = new ISignalHandler()
        {
            public void Signal(TID tid, int signal)
            {
                if (signal == 13) Opera.getInstance().SignalProcess(tid, signal);
            }
        };

        // Pause is accepted only from INITIAL, WAITING or RUNNING, so pausing an already suspended
        // task returns false.
        handlers[13][State.INITIAL.toInt()] = HandleTaskPause;
        handlers[13][State.WAITING.toInt()] = HandleTaskPause;
        handlers[13][State.RUNNING.toInt()] = HandleTaskPause;

        ISignalHandler HandleTaskContinue = new ISignalHandler()
        {
            public void Signal(TID tid, int signal)
            {
                if (signal == 14) Opera.getInstance().SignalProcess(tid, signal);
            }
        };

        handlers[14][State.SUSPENDED.toInt()] = HandleTaskContinue;
        handlers[14][State.DEQUEUED.toInt()] = HandleTaskContinue;

        ISignalHandler HandleTaskRestart = new ISignalHandler()
        {
            public void Signal(TID tid, int signal)
            {
                if (signal == 15) Opera.getInstance().RestartProcess(tid);
            }
        };
        // Restart is allowed only once a task has reached a terminal state.
        handlers[15][State.FINISHED.toInt()] = HandleTaskRestart;
        handlers[15][State.ABORTED.toInt()] = HandleTaskRestart;
        handlers[15][State.FAILED.toInt()] = HandleTaskRestart;
    }

    public void setupProcessHandlers()
    {
        ISignalHandler HandleProcessDelete = new ISignalHandler()
        {
            public void Signal(TID tid, int signal)
            {
                if (signal == 10) Opera.getInstance().DeleteData(tid.toString());
            }
        };

        // Delete is allowed only when the process is not in progress, that is in INITIAL or a
        // terminal state.
        handlers[10][State.INITIAL.toInt()] = HandleProcessDelete;
        handlers[10][State.FINISHED.toInt()] = HandleProcessDelete;
        handlers[10][State.FAILED.toInt()] = HandleProcessDelete;
        handlers[10][State.ABORTED.toInt()] = HandleProcessDelete;

        ISignalHandler HandleProcessKill = new ISignalHandler()
        {
            public void Signal(TID tid, int signal)
            {
                if (signal == 11) Opera.getInstance().SignalProcess(tid, signal);
            }
        };

        handlers[11][State.INITIAL.toInt()] = HandleProcessKill;
        handlers[11][State.READY.toInt()] = HandleProcessKill;
        handlers[11][State.WAITING.toInt()] = HandleProcessKill;
        handlers[11][State.RUNNING.toInt()] = HandleProcessKill;
        handlers[11][State.SUSPENDED.toInt()] = HandleProcessKill;
        handlers[11][State.DEQUEUED.toInt()] = HandleProcessKill;

        ISignalHandler HandleProcessPause = new ISignalHandler()
        {
            public void Signal(TID tid, int signal)
            {
                if (signal == 13) Opera.getInstance().SignalProcess(tid, signal);
            }
        };

        // Unlike the task table, WAITING is not set here, but a prior setupTaskHandlers call
        // leaves its entry in place.
        handlers[13][State.INITIAL.toInt()] = HandleProcessPause;
        handlers[13][State.RUNNING.toInt()] = HandleProcessPause;

        ISignalHandler HandleProcessContinue = new ISignalHandler()
        {
            public void Signal(TID tid, int signal)
            {
                if (signal == 14) Opera.getInstance().SignalProcess(tid, signal);
            }
        };
        handlers[14][State.SUSPENDED.toInt()] = HandleProcessContinue;

        ISignalHandler HandleProcessRestart = new ISignalHandler()
        {
            public void Signal(TID tid, int signal)
            {
                if (signal == 15) Opera.getInstance().RestartProcess(tid);
            }
        };

        handlers[15][State.FINISHED.toInt()] = HandleProcessRestart;
        handlers[15][State.ABORTED.toInt()] = HandleProcessRestart;
        handlers[15][State.FAILED.toInt()] = HandleProcessRestart;

    }
}
