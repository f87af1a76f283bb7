/*
 * Tests the performance module: the time-difference helper, the range that DateTimeRange collects
 * from measurements, and the summary that PerformanceLogSummary builds from log records, the last
 * with a kernel running in this JVM.
 */
package ch.ethz.bioopera.performance.test;

import ch.ethz.bioopera.kernel.test.TestKernel;
import ch.ethz.bioopera.performance.DateTimeRange;
import ch.ethz.bioopera.performance.Performance;
import ch.ethz.bioopera.performance.PerformanceLogSummary;

import java.io.StringWriter;
import java.util.GregorianCalendar;

import junit.framework.TestCase;

public class PerformanceTest extends TestCase {

	public void testDelta() {
		// Delta gives the seconds between two timestamps, here 1.5, and "?" when one of them
		// cannot be parsed.
		assertEquals("1.5", DateTimeRange.Delta("2026-12-12 10:00:00.000", "2026-12-12 10:00:01.500"));
		assertEquals("?", DateTimeRange.Delta("now", "2026-12-12 10:00:01.500"));
	}

	/**
	 * The range of times written in the hour after midnight and the hour after it.
	 */
	public void testRangeAfterMidnight() {
		DateTimeRange r = new DateTimeRange();
		r.AddMeasurement(time(0, 30), time(1, 0));
		r.AddMeasurement(time(0, 10), time(0, 40));
		// From the earliest start, 0:10, to the latest end, 1:00, is 50 minutes, that is 3000.0
		// seconds.
		assertEquals("3000.0", r.delta());
	}

	/**
	 * Formats a time of day on one fixed day with Performance.simpleDateFormat; GregorianCalendar
	 * counts months from 0.
	 */
	private static String time(int hour, int minute) {
		return Performance.simpleDateFormat.format(new GregorianCalendar(2026, 11, 13, hour, minute).getTime());
	}

	/**
	 * The summary sums the REAL column of the records that Navigator.finishedProcess logs.
	 */
	public void testSummaryColumns() throws Exception {
		TestKernel.start(new String[] { "kernel.run.threads=" });
		try {
			PerformanceLogSummary p = new PerformanceLogSummary(new StringWriter(), new StringWriter(),
				"P,a=1,num_instances:2;x:y,1,1,N:1,D:1");
			p.append("P.0.0,0.1,2.0,3.0,2026-12-12 10:00:00.000,2026-12-12 10:00:00.100,2026-12-12 10:00:02.100,0.5,peer");
			p.append("P.0.1,0.1,2.0,3.0,2026-12-12 10:00:00.000,2026-12-12 10:00:00.100,2026-12-12 10:00:02.100,1.5,peer");
			String summary = p.getSummary();
			assertTrue(summary, summary.trim().endsWith(",2,1.0,1.5,0.5"));
		} finally {
			TestKernel.stop();
		}
	}
}
