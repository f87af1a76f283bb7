/*
 * Scales navigator and dispatcher threads across the peers listed in the directory component. Each
 * loop pass gives two controllers the current event and job queue lengths and the registered
 * navigator and dispatcher counts. It then asks peers over the API to start or stop threads by the
 * counts the controllers return, and sleeps for the shorter of the two update intervals.
 */
package ch.ethz.bioopera.kernel.auto;

import ch.ethz.bioopera.api.APIException;
import ch.ethz.bioopera.api.client.APIClient;
import ch.ethz.bioopera.common.OpThread;
import ch.ethz.bioopera.kernel.Opera;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class AutoController extends OpThread {

	private static final Logger log = 
		Logger.getLogger(AutoController.class);

	/**
	 * Job queue: dispatchers consume the jobs that navigators produce.
	 */
	private IController sc_jobs = new SimpleController();
	/**
	 * Event queue: navigators consume the events that dispatchers produce, so the two counts swap
	 * roles compared with sc_jobs.
	 */
	private IController sc_events = new SimpleController();
	
	public AutoController() {
		
	}

	public void loop() {
		Opera op = Opera.getInstance();
		// Set the parameters for the strategy
		// We need to balance event/navigation and job/dispatching
		sc_events.setQueueLength(op.getEventmgr().getEventCount());
		sc_jobs.setQueueLength(op.getExec().getJobCount());
		int dspCount = op.getDirComponent().count("dispatcher");
		int navCount = op.getDirComponent().count("navigator");
		sc_events.setConsumerCount(navCount);
		sc_events.setProducerCount(dspCount);
		sc_jobs.setConsumerCount(dspCount);
		sc_jobs.setProducerCount(navCount);
		// Calculate the number of threads that should be started
		// and stopped
		log.debug(new StringBuffer("AUTO sc_events: ")
				.append(sc_events)
				.append(" sc_jobs: ")
				.append(sc_jobs).toString());
		log.info(new StringBuffer("AUTO ")
				.append(sc_events).append(" ")
				.append(sc_jobs).append(" ")
				.append(Math.min(
						sc_jobs.getUpdateInterval(), 
						sc_events.getUpdateInterval())).toString());
		// Now perform the real start and stop actions
		startThreads(sc_events.getStartCount(), "navigator");
		// With SimpleController, 12 queued events and 2 navigators give a start count of 1 (12 >
		// 10), and 0 events with 3 navigators give a stop count of 1; a count of 0 makes the call
		// do nothing.
		stopIdleThreads(sc_events.getStopCount(), "navigator");
		startThreads(sc_jobs.getStartCount(), "dispatcher");
		stopIdleThreads(sc_jobs.getStopCount(), "dispatcher");
		try {
			// An interrupt only cuts the pause short, because the exception is ignored.
			Thread.sleep(Math.min(sc_jobs.getUpdateInterval(), sc_events.getUpdateInterval()));
		} catch (InterruptedException e) { }
	}

	/**
	 * Returns how many peers accepted the start command, which can be fewer than count when too
	 * few peers qualify or commands fail.
	 */
	protected int startThreads(int count, String what) {
		int started = 0;
		if (count > 0) {
			Opera op = Opera.getInstance();
			log.debug(new StringBuffer("AUTO starting ").append(count).append(" ").append(what).toString());
			String[] peers = op.getDirComponent().lookup("api");
			String[] what_peers = op.getDirComponent().lookup(what);
			log.debug(new StringBuffer("AUTO Peers: ").append(Arrays.asList(peers).toString()).toString());
			log.debug(new StringBuffer("AUTO Peers (").append(what).append("): ").append(Arrays.asList(what_peers).toString()).toString());
			// Candidates are API peers not already listed as running what, so no peer is asked for
			// a second thread of the same kind.
			HashSet notwhat_peers = new HashSet(Arrays.asList(peers));
			notwhat_peers.removeAll(Arrays.asList(what_peers));
			if (notwhat_peers.size() > 0) {
				log.debug(new StringBuffer("AUTO Found: ").append(notwhat_peers.toString()).toString());
				Iterator it = notwhat_peers.iterator();
				// A peer whose command returns null is skipped and not retried in this pass.
				while (it.hasNext() && (started < count)) {
					String address = (String)it.next();
					if (sendCommand(address, new StringBuffer("sys start ").append(what).toString()) != null)
						started++;
				}
			} else
				log.debug("AUTO Could not find any available peer");
		}
		return started;
	}
	
	/**
	 * Returns the peer's reply, or null when logging in or sending throws APIException; callers
	 * treat null as failure.
	 */
	private String sendCommand(String address, String command) {
		APIClient api = new APIClient(address, Opera.getInstance().getConfig().getAPIPort());
		try {
			// Logs in with this kernel's api.user and api.password; a failed login aborts the command.
			api.isValidToken(APIClient.extractSecurityToken(api.login(
				Opera.getInstance().getConfig().getAPIUser(), Opera.getInstance().getConfig().getAPIPassword())));
			return api.sendCommand(command);
		} catch (APIException e) {
			log.error(e);
		}
		return null;
	}
	
	/**
	 * Returns how many peers were stopped; only peers registered for what are asked, and only an
	 * idle reply containing "true" leads to a stop command.
	 */
	protected int stopIdleThreads(int count, String what) {
		int stopped = 0;
		if (count > 0) {
			Opera op = Opera.getInstance();
			log.debug(new StringBuffer("AUTO stopping ").append(count).append(" ").append(what).toString());
			HashSet idle_peers = new HashSet(Arrays.asList(
					op.getDirComponent().lookup(what)));
			if (idle_peers.size() > 0) {
				log.debug(new StringBuffer("AUTO Found: ").append(idle_peers).toString());
				Iterator it = idle_peers.iterator();
				while (it.hasNext() && (stopped < count)) {
					String address = (String)it.next();
					String isIdle = sendCommand(address, new StringBuffer("sys idle ").append(what).toString());
					// A null reply means the command failed, so the peer is skipped without being
					// logged as busy.
					if (isIdle != null) {
						if (isIdle.indexOf("true") != -1) {
							if (sendCommand(address, new StringBuffer("sys stop ").append(what).toString()) != null)
								stopped++;
						} else
							log.debug(new StringBuffer("AUTO peer not idle ").append(what).append("@").append(address).toString());
					}
				}
			} else
				log.debug(new StringBuffer("AUTO Could not find any peer running ").append(what).toString());
		}
		return stopped;
	}

}
