package ch.ethz.bioopera.common;

/**
 * Implementierung eines Threads mit sauberem Loopabbruch.
 * 
 * */
public abstract class OpThread implements Runnable 
{
	/**
	 *  Terminate wird gesetzt, wenn der Thread beendet werden söll oder ist.
	 */
	private boolean terminated = false;

	/**
	 * Referenz auf Thread
	 */
	private Thread thread;


	/**
	 * Standardmethode, bei dem run-Aufruf des Threads.
	 * 
	 * Diese ist allgemein implementiert mit begrenzungs-Option.
	 */
	public void run()
	{
		// Terminated is checked only between loop calls, so loop must return for Terminate to take
		// effect.
		while (!isTerminated()) 
		{
			loop();
		}
	}

	/** 
	 * Ist der Thread terminated?
	 * @return true wenn der Thread beendet wurde, false sonst
	 */
	public synchronized boolean isTerminated() { return terminated; }

	/**
	 * Erzwingt ein beenden des Threads beim naechsten Schritt.
	 */
	public synchronized void Terminate() { terminated = true; }


	public abstract void loop();

	/**
	 * Erzeugt den Thread, benannt nach dem Klassennamen.
	 */
	public void start()
	{
		// Does nothing while a thread already exists.
		if (thread == null)
		{
			// Reset so that an instance stopped by kill can be started again.
			terminated = false;
			thread = new Thread(this,this.getClass().getName());
			thread.start();
		}
	}

	public void kill()
	{
		Terminate();
		// Wakes the thread from blocking calls, such as PopBlock, that react to interrupts.
		thread.interrupt(); // lets the thread wake out of blocking calls (e.g. queue pop)
		thread = null;
	}
}
