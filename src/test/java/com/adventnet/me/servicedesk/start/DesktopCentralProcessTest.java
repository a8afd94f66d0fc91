/*
 * Checks how DesktopCentralProcessImpl runs DCService.bat in the DC or UEM bin folder by reading
 * back the options the script logged: -t for start and -p for shutDown. The tests act as a Windows
 * host by overwriting os.name. One test runs the whole server in a child JVM and expects -p only
 * after that JVM is destroyed, through SDPStarter's shutdown hook. TestHome.clean runs before and
 * after each test, so no installed folder carries over between tests.
 */
package com.adventnet.me.servicedesk.start;

import static com.adventnet.me.servicedesk.start.TestHome.DC;
import static com.adventnet.me.servicedesk.start.TestHome.INTERNAL_DB;
import static com.adventnet.me.servicedesk.start.TestHome.UEM;
import static com.adventnet.me.servicedesk.start.TestHome.install;
import static com.adventnet.me.servicedesk.start.TestHome.serviceLog;
import static org.junit.Assert.assertEquals;

import com.adventnet.servicedesk.server.utils.SDClientUtil;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class DesktopCentralProcessTest {

	/** The server on a Windows host: os.name can only change once the JDK has used processes and sockets. */
	public static class WindowsHost {
		/**
		 * Entry point of the child JVM. It acts as Windows first and then runs the server with
		 * launcher-style arguments.
		 */
		public static void main(String[] args) throws Exception {
			actAsWindowsHost();
			SDPStarter.main(args);
		}
	}

	@BeforeClass
	public static void actAsWindowsHost() throws Exception {
		// Runs a trivial process to completion while os.name still holds its real value.
		new ProcessBuilder("true").start().waitFor();
		// The result is ignored; only the socket use counts, and the connection attempt may well
		// fail.
		new SDClientUtil().isServerAlreadyRunning();
		System.setProperty("os.name", "Windows 10");
	}

	@Before
	@After
	public void clean() throws Exception {
		TestHome.clean();
	}

	@Test
	public void serverStartsDcServiceAndStopsItWhenTheJvmStops() throws Exception {
		install(DC, "isPlugin=true");
		// Four arguments, so the child binds every address and uses the en_US locale. SDPStarter
		// never reads the first argument.
		Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
				WindowsHost.class.getName(), "../target/classes", "US", "en", "UTF-8").inheritIO().start();
		try {
			// Waits for the port first and then for -t, because the service is started only after
			// the port is bound.
			WaitFor.until(() -> new SDClientUtil().isServerAlreadyRunning());
			WaitFor.until(() -> serviceLog(DC).equals("-t\n"));
		} finally {
			// destroy lets the child run its shutdown hooks, and waitFor makes sure the JVM has
			// ended before the last check.
			server.destroy();
			server.waitFor();
		}
		// -p can come only from the shutdown hook, since nothing in this JVM called shutDown.
		WaitFor.until(() -> serviceLog(DC).equals("-t\n-p\n"));
	}

	@Test
	public void startAndStopRunInUemOnlyWhereDcIsAbsent() throws Exception {
		// One instance serves both installs, so the test expects the folder to be chosen on each
		// call, not when the instance is built.
		RunProcessInterface dcProcess = new DesktopCentralProcessImpl();
		// Upper-case TRUE is still expected to count as true.
		install(UEM, "isPlugin=TRUE");
		startAndStop(dcProcess, UEM);
		install(DC, "isPlugin=true");
		startAndStop(dcProcess, DC);
		// UEM's log ends at one start and one stop: once DC is installed, only DC is used.
		assertEquals("-t\n-p\n", serviceLog(UEM));
	}

	@Test
	public void stopNeedsIsPluginTrue() throws Exception {
		install(DC, "isPlugin=false");
		RunProcessInterface dcProcess = new DesktopCentralProcessImpl();
		// shutDown comes first and must log nothing because isPlugin is false; start is then
		// expected to run anyway.
		dcProcess.shutDown();
		dcProcess.start();
		WaitFor.until(() -> serviceLog(DC).contains("-t"));
		// Gives any late write time to appear before asserting that no -p was logged.
		Thread.sleep(500);
		assertEquals("-t\n", serviceLog(DC));
	}

	@Test
	public void startInFosModeNeedsAnExternalizedDb() throws Exception {
		install(DC, "isPlugin=true");
		// The HA processor together with an internal database should make start refuse.
		TestHome.fosMode("HA");
		TestHome.persistence(DC, INTERNAL_DB);
		RunProcessInterface dcProcess = new DesktopCentralProcessImpl();
		dcProcess.start();
		Thread.sleep(500);
		assertEquals("", serviceLog(DC));
		// After the database is externalized, the same instance starts, so the check runs on every
		// start call.
		TestHome.persistence(DC, "<configuration name=\"StartDBServer\" value=\"false\"/>");
		dcProcess.start();
		WaitFor.until(() -> serviceLog(DC).equals("-t\n"));
	}

	/**
	 * Waits for each option in turn, checking start and then shutDown on one folder.
	 */
	private static void startAndStop(RunProcessInterface dcProcess, String folder) throws Exception {
		dcProcess.start();
		WaitFor.until(() -> serviceLog(folder).equals("-t\n"));
		dcProcess.shutDown();
		WaitFor.until(() -> serviceLog(folder).equals("-t\n-p\n"));
	}
}
