package ch.ethz.bioopera.kernel.auto;

/**
 * Starts or stops at most one consumer per call.
 */
public class SimpleController extends AbstractController {

	private static final int queueThreshold = 10;
	
	public SimpleController() { }

	/**
	 * One consumer shall be started if the queue is longer than the
	 * threshold, or if there is work in the queue and no consumer
	 * is registered.
	 * 
	 * The current implementation does not consider 
	 * queue stagnation (all consumers are idle)
	 */
	public int getStartCount() {
		int startCount = 0;
		// Work waiting with no consumer starts one even below the threshold.
		if (((queueLength > queueThreshold) || (consumerCount ==0 && queueLength > 0)))
			startCount = 1;
		return startCount;
	}
	
	public int getStopCount() {
		int stopCount = 0;
		// An empty queue never stops the last consumer.
		if ((queueLength == 0 && consumerCount > 1))
			stopCount = 1;
		return stopCount;
	}
	
}
