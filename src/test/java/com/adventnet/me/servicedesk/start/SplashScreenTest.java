/*
 * Drives StartServiceDesk's splash screen with the real launcher.properties from the project's bin
 * folder and watches its Swing windows. It checks the colours, image width, message progress and
 * DB command runs. A launch on a second thread with os.version 5.1 must show its own splash, and
 * both splashes must end on the started message. A final splash call, made while the server
 * answers, must not run the DB command.
 */
package com.adventnet.me.servicedesk.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.adventnet.servicedesk.server.utils.SDDataManager;

import java.awt.Color;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;

import org.junit.Test;

public class SplashScreenTest {

	/**
	 * Holds the windows newSplashBar has already returned, so each search finds a splash not seen
	 * before.
	 */
	private final Set<Window> seen = new HashSet<>();
	/**
	 * Resolved against the working directory. dbRuns counts its lines as DB command runs, so it is
	 * deleted before the test starts.
	 */
	private final File dbLog = new File("startdb.log");

	@Test
	public void splashRunsDbWalksMessagesAndClosesOnceTheServerAnswers() throws Exception {
		File bin = new File(System.getProperty("basedir"), "bin");
		Properties params = new Properties();
		try (InputStream is = new FileInputStream(new File(bin, "launcher.properties"))) {
			params.load(is);
		}
		for (String key : new String[] {"SplashImageFileName", "StartupMsgsFileName", "dbcommand"}) {
			// Resolves the three file params against bin, so they do not depend on the working
			// directory.
			params.setProperty(key, new File(bin, params.getProperty(key)).getPath());
		}
		// Colours are red, green and blue numbers joined by hyphens: 10-20-30 must become
		// Color(10, 20, 30), as asserted below.
		params.setProperty("BackgroundColor", "10-20-30");
		params.setProperty("ForegroundColor", "200-100-50");
		// The wait below reads the bar text as the part of each line before its first comma.
		List<String> msgs = Files.readAllLines(new File(params.getProperty("StartupMsgsFileName")).toPath());
		dbLog.delete();

		// Nothing answers yet: the splash starts the DB and walks the messages.
		Thread splash = start(() -> new StartServiceDesk().showSplashScreen(params));
		JProgressBar bar = WaitFor.until(this::newSplashBar);
		JWindow window = (JWindow) bar.getTopLevelAncestor();
		// Component 0 of the content pane is the image label, expected to be 400 pixels wide.
		assertEquals(400, ((JLabel) window.getContentPane().getComponent(0)).getIcon().getIconWidth());
		assertEquals(new Color(10, 20, 30), bar.getBackground());
		assertEquals(new Color(200, 100, 50), bar.getForeground());
		// Waits for the second message, which shows the splash has moved past the first.
		WaitFor.until(() -> msgs.get(1).split(",")[0].equals(bar.getString()));
		// The DB command must have run exactly once by now.
		assertEquals(1, dbRuns());

		// The launch below version 6 shows its own splash; the server comes up and both close.
		System.setProperty("os.version", "5.1");
		// Runs on its own thread; the join below expects it to return within 30 seconds.
		Thread launch = start(() -> new StartServiceDesk().executeProgram(params, new String[0]));
		JProgressBar launchBar = WaitFor.until(this::newSplashBar);
		// Joins with a timeout, so a hang makes the asserts below fail instead of blocking the
		// test forever.
		splash.join(30000);
		launch.join(30000);
		String started = SDDataManager.getInstance().getProductName() + " Started.";
		assertEquals(started, bar.getString());
		assertEquals(started, launchBar.getString());
		assertFalse(window.isVisible());

		// The server already answers: no DB start.
		int runs = dbRuns();
		// Called on the test thread, so the test waits for it to return before counting DB runs.
		new StartServiceDesk().showSplashScreen(params);
		assertEquals(runs, dbRuns());
	}

	private JProgressBar newSplashBar() {
		for (Window window : Window.getWindows()) {
			// seen.add is false for a window met before, so only a new visible splash is returned;
			// null makes WaitFor keep polling.
			if (window instanceof JWindow && window.isVisible() && seen.add(window)) {
				// Component 1 of the content pane is the progress bar.
				return (JProgressBar) ((JWindow) window).getContentPane().getComponent(1);
			}
		}
		return null;
	}

	private int dbRuns() throws Exception {
		return dbLog.exists() ? Files.readAllLines(dbLog.toPath()).size() : 0;
	}

	private static Thread start(Runnable runnable) {
		Thread thread = new Thread(runnable);
		thread.start();
		return thread;
	}
}
