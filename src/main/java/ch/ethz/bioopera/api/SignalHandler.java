/*
 * Routes a signal for a task or process to a handler chosen by two things: the signal number and
 * the target's current state, which is read from kernel memory. Handlers sit in a table indexed as
 * [signal][state]. A cell with no handler means the signal is refused in that state, and Signal
 * then returns false. setupTaskHandlers and setupProcessHandlers fill the table and must run
 * before Signal can accept anything. They write overlapping cells, so if both run, the later call
 * wins on the shared cells, and cells set only by the earlier call stay.
 */
package ch.ethz.bioopera.api;

import ch.ethz.bioopera.kernel.MemoryException;
import ch.ethz.bioopera.kernel.Opera;
import ch.ethz.bioopera.kernel.State;
import ch.ethz.bioopera.kernel.TID;

public class SignalHandler
{
    /**
     * Rows are signal codes and columns are State.toInt() values. A signal outside 0..15 or a
     * state outside 0..21 raises ArrayIndexOutOfBoundsException in Signal.
     */
    private ISignalHandler[][]         handlers;

    public SignalHandler()
    {
        handlers = new ISignalHandler[16][22];
    }

    /**
     * Reads the target's state, picks the handler for that signal and state, and runs it. It
     * returns true once a handler has run and false when none is registered. For example, KILL on
     * a FINISHED target has no cell in either setup, so it returns false. A MemoryException from
     * the state lookup propagates to the caller.
     */
    public boolean Signal(TID tid, int signal) throws MemoryException
    {
        State s = Opera.getInstance().getMemory().getState(tid);
        ISignalHandler h = handlers[signal][s.toInt()];
        if (h == null) return false;
        h.Signal(tid, signal);
        return true;
    }

    private interface ISignalHandler
    {
        void Signal(TID tid, int signal);
    }

    public void setupTaskHandlers()
    {
        // Each handler checks the signal again and ignores any other one. A handler placed in the
        // wrong row would therefore do nothing, while Signal still reports true.
        ISignalHandler HandleTaskKill = new ISignalHandler()
        {
            public void Signal(TID tid, int signal)
            {
                if (signal == APIConsts.SIGNAL_KILL) Opera.getInstance().SignalProcess(tid, signal);
            }
        };

        // Kill is accepted in these six states only. FINISHED, ABORTED and FAILED have no kill
        // entry.
        handlers[APIConsts.SIGNAL_KILL][State.INITIAL.toInt()] = HandleTaskKill;
        handlers[APIConsts.SIGNAL_KILL][State.READY.toInt()] = HandleTaskKill;
        handlers[APIConsts.SIGNAL_KILL][State.WAITING.toInt()] = HandleTaskKill;
        handlers[APIConsts.SIGNAL_KILL][State.RUNNING.toInt()] = HandleTaskKill;
        handlers[APIConsts.SIGNAL_KILL][State.SUSPENDED.toInt()] = HandleTaskKill;
        handlers[APIConsts.SIGNAL_KILL][State.DEQUEUED.toInt()] = HandleTaskKill;

        ISignalHandler HandleTaskPause = new ISignalHandler()
        {
            public void Signal(TID tid, int signal)
            {
                if (signal == APIConsts.SIGNAL_PAUSE) Opera.getInstance().SignalProcess(tid, signal);
            }
        };

        // A task can be paused only while INITIAL, WAITING or RUNNING.
        handlers[APIConsts.SIGNAL_PAUSE][State.INITIAL.toInt()] = HandleTaskPause;
        handlers[APIConsts.SIGNAL_PAUSE][State.WAITING.toInt()] = HandleTaskPause;
        handlers[APIConsts.SIGNAL_PAUSE][State.RUNNING.toInt()] = HandleTaskPause;

        ISignalHandler HandleTaskContinue = new ISignalHandler()
        {
            public void Signal(TID tid, int signal)
            {
                if (signal == APIConsts.SIGNAL_CONTINUE) Opera.getInstance().SignalProcess(tid, signal);
            }
        };

        // Continue applies only to a task that is SUSPENDED or DEQUEUED.
        handlers[APIConsts.SIGNAL_CONTINUE][State.SUSPENDED.toInt()] = HandleTaskContinue;
        handlers[APIConsts.SIGNAL_CONTINUE][State.DEQUEUED.toInt()] = HandleTaskContinue;

        ISignalHandler HandleTaskRestart = new ISignalHandler()
        {
            public void Signal(TID tid, int signal)
            {
                // Restart goes through RestartProcess instead of SignalProcess.
                if (signal == APIConsts.SIGNAL_RESTART) Opera.getInstance().RestartProcess(tid);
            }
        };
        // Restart is registered only for the end states FINISHED, ABORTED and FAILED.
        handlers[APIConsts.SIGNAL_RESTART][State.FINISHED.toInt()] = HandleTaskRestart;
        handlers[APIConsts.SIGNAL_RESTART][State.ABORTED.toInt()] = HandleTaskRestart;
        handlers[APIConsts.SIGNAL_RESTART][State.FAILED.toInt()] = HandleTaskRestart;
    }

    /**
     * Adds DELETE, which the task setup lacks. It also allows a narrower set of states than the
     * task setup: pause has no WAITING entry and continue has no DEQUEUED entry.
     */
    public void setupProcessHandlers()
    {
        ISignalHandler HandleProcessDelete = new ISignalHandler()
        {
            public void Signal(TID tid, int signal)
            {
                // The TID's string form is the key handed to DeleteData.
                if (signal == APIConsts.SIGNAL_DELETE) Opera.getInstance().DeleteData(tid.toString());
            }
        };

        // Delete is allowed before a process starts (INITIAL) or after it ends, never while it is
        // active.
        handlers[APIConsts.SIGNAL_DELETE][State.INITIAL.toInt()] = HandleProcessDelete;
        handlers[APIConsts.SIGNAL_DELETE][State.FINISHED.toInt()] = HandleProcessDelete;
        handlers[APIConsts.SIGNAL_DELETE][State.FAILED.toInt()] = HandleProcessDelete;
        handlers[APIConsts.SIGNAL_DELETE][State.ABORTED.toInt()] = HandleProcessDelete;

        ISignalHandler HandleProcessKill = new ISignalHandler()
        {
            public void Signal(TID tid, int signal)
            {
                if (signal == APIConsts.SIGNAL_KILL) Opera.getInstance().SignalProcess(tid, signal);
            }
        };

        handlers[APIConsts.SIGNAL_KILL][State.INITIAL.toInt()] = HandleProcessKill;
        handlers[APIConsts.SIGNAL_KILL][State.READY.toInt()] = HandleProcessKill;
        handlers[APIConsts.SIGNAL_KILL][State.WAITING.toInt()] = HandleProcessKill;
        handlers[APIConsts.SIGNAL_KILL][State.RUNNING.toInt()] = HandleProcessKill;
        handlers[APIConsts.SIGNAL_KILL][State.SUSPENDED.toInt()] = HandleProcessKill;
        handlers[APIConsts.SIGNAL_KILL][State.DEQUEUED.toInt()] = HandleProcessKill;

        ISignalHandler HandleProcessPause = new ISignalHandler()
        {
            public void Signal(TID tid, int signal)
            {
                if (signal == APIConsts.SIGNAL_PAUSE) Opera.getInstance().SignalProcess(tid, signal);
            }
        };

        handlers[APIConsts.SIGNAL_PAUSE][State.INITIAL.toInt()] = HandleProcessPause;
        handlers[APIConsts.SIGNAL_PAUSE][State.RUNNING.toInt()] = HandleProcessPause;

        ISignalHandler HandleProcessContinue = new ISignalHandler()
        {
            public void Signal(TID tid, int signal)
            {
                if (signal == APIConsts.SIGNAL_CONTINUE) Opera.getInstance().SignalProcess(tid, signal);
            }
        };
        handlers[APIConsts.SIGNAL_CONTINUE][State.SUSPENDED.toInt()] = HandleProcessContinue;

        ISignalHandler HandleProcessRestart = new ISignalHandler()
        {
            public void Signal(TID tid, int signal)
            {
                if (signal == APIConsts.SIGNAL_RESTART) Opera.getInstance().RestartProcess(tid);
            }
        };

        handlers[APIConsts.SIGNAL_RESTART][State.FINISHED.toInt()] = HandleProcessRestart;
        handlers[APIConsts.SIGNAL_RESTART][State.ABORTED.toInt()] = HandleProcessRestart;
        handlers[APIConsts.SIGNAL_RESTART][State.FAILED.toInt()] = HandleProcessRestart;

    }
}
