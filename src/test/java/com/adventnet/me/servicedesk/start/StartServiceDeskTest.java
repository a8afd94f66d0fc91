package com.adventnet.me.servicedesk.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.adventnet.servicedesk.server.utils.SDClientUtil;
import com.adventnet.servicedesk.server.utils.SDDataManager;

import java.awt.Window;
import java.net.ConnectException;
import java.net.Socket;
import java.util.Locale;
import java.util.Properties;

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
		System.setProperty("os.version", "6.18.44-test");

		new StartServiceDesk().executeProgram(params, new String[0]);

		WaitFor.until(() -> new SDClientUtil().isServerAlreadyRunning());
		assertEquals(new Locale("fr", "CA"), Locale.getDefault());
		assertEquals("ISO-8859-1", System.getProperty("file.encoding"));
		try (Socket socket = new Socket("127.0.0.1", SDDataManager.getInstance().getServerPort())) {
			fail("the server must listen on ipToBind alone");
		} catch (ConnectException expected) {
		}
		for (Window window : Window.getWindows()) {
			assertFalse(window.isVisible());
		}
	}
}
