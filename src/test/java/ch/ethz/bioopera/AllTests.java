/*
 * Gathers the JUnit suites of the ws, api, kernel, dispatcher, performance and common test
 * packages into one suite, added in that order; main runs it in JUnit's AWT runner.
 */
package ch.ethz.bioopera;

import ch.ethz.bioopera.api.test.APITests;
import ch.ethz.bioopera.common.test.CommonTests;
import ch.ethz.bioopera.dispatcher.test.DispatcherTests;
import ch.ethz.bioopera.kernel.test.KernelTests;
import ch.ethz.bioopera.performance.test.PerformanceTests;
import ch.ethz.bioopera.ws.test.WSTests;

import junit.awtui.TestRunner;
import junit.framework.Test;
import junit.framework.TestSuite;

public class AllTests {

    public static String SourceRoot = "/home/developer/jopera";
	
    public static void main (String[] args) {
        TestRunner.run (AllTests.class);
    }

    /**
     * JUnit 3 runners find this static suite() method by name, so its signature must stay the
     * same.
     */
    static public Test suite(){
        TestSuite suite = new TestSuite("Test for ch.ethz.bioopera");
        //$JUnit-BEGIN$
        suite.addTest(WSTests.suite());
        suite.addTest(APITests.suite());
        suite.addTest(KernelTests.suite());
        suite.addTest(DispatcherTests.suite());
        suite.addTest(PerformanceTests.suite());
        suite.addTest(CommonTests.suite());
        //$JUnit-END$
        return suite;
    }
}
