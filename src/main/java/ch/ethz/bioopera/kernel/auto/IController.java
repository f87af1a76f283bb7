/*
 * Sizing rule for one queue: set the queue length, consumer count and producer count, then read
 * the start count, stop count and wait time.
 */
package ch.ethz.bioopera.kernel.auto;

public interface IController {

	public void setConsumerCount(int consumerCount);
	public int getConsumerCount();
	public void setProducerCount(int producerCount);
	public int getProducerCount();
	public void setQueueLength(int queueLength);
	public int getQueueLength();
	public int getStartCount();
	public int getStopCount();
	public int getUpdateInterval();
	
}
