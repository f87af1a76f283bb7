/*
 * Keeps the queue length and the consumer and producer counts that a controller works from.
 * toString adds the start and stop counts from getStartCount and getStopCount, which this class
 * does not define, e.g. Q:5 C:2 P:1 +1 -0.
 */
package ch.ethz.bioopera.kernel.auto;

/**
 * Keeps the counts a controller decides on.
 */
public abstract class AbstractController implements IController {

	protected int consumerCount;
	protected int producerCount;
	protected int queueLength;
	protected int updateInterval = 1000;

	public void setConsumerCount(int consumerCount) { this.consumerCount = consumerCount; }
	public int getConsumerCount() { return consumerCount; }
	public void setProducerCount(int producerCount) { this.producerCount = producerCount; }
	public int getProducerCount() { return producerCount; }
	public void setQueueLength(int queueLength) { this.queueLength = queueLength; }
	public int getQueueLength() { return queueLength; }
	public int getUpdateInterval() { return updateInterval; }

	public String toString() {
		return "Q:" + queueLength + " C:" + consumerCount + " P:" + producerCount
			+ " +" + getStartCount() + " -" + getStopCount();
	}
}
