/*
 * Launches the server with launcher-like params and checks the result from outside. It checks the
 * locale and encoding, that the port is bound only on ipToBind, that DesktopCentralProcessImpl
 * logs that it does not start on Linux, and that no window is shown. A handler on that class's
 * logger collects the messages for the log check.
 */
package com.adventnet.me.servicedesk.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.adventnet.servicedesk.server.utils.SDClientUtil;
import com.adventnet.servicedesk.server.utils.SDDataManager;

import java.awt.Window;
import java.net.ConnectException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class StartServiceDeskTest {

	@Test
	public void launchOnThisKernelStartsTheServerOnIpToBindWithoutSplash() throws Exception {
		Properties params = new Properties();
		params.setProperty("jarInPath", "../target/classes");
		params.setProperty("userCountry", "CA");
		params.setProperty("userLanguage", "fr");
		params.setProperty("ipToBind", "127.0.0.2");
		params.setProperty("fileEncoding", "ISO-8859-1");
		// A Linux-kernel-style version, unlike the 5.1 in SplashScreenTest, so no splash should
		// appear.
		System.setProperty("os.version", "6.18.44-test");
		// Synchronized because the handler adds from the server's thread while the test thread
		// reads.
		List<String> dcLog = Collections.synchronizedList(new ArrayList<>());
		Logger dcLogger = Logger.getLogger("DesktopCentralProcessImpl");
		dcLogger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				dcLog.add(record.getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		});

		new StartServiceDesk().executeProgram(params, new String[0]);

		// isServerAlreadyRunning probes the bindaddress property, so this passes only once
		// SDPStarter has set that property in this JVM.
		WaitFor.until(() -> new SDClientUtil().isServerAlreadyRunning());
		assertEquals(new Locale("fr", "CA"), Locale.getDefault());
		assertEquals("ISO-8859-1", System.getProperty("file.encoding"));
		try (Socket socket = new Socket("127.0.0.1", SDDataManager.getInstance().getServerPort())) {
			fail("the server must listen on ipToBind alone");
		} catch (ConnectException expected) {
		}
		// The server logs this just after it binds its port, on its own thread.
		WaitFor.until(() -> dcLog.contains(" Desktopcentral plugin startup not support for Linux "));
		// No window may be visible, which shows no splash was shown.
		for (Window window : Window.getWindows()) {
			assertFalse(window.isVisible());
		}
	}
}
