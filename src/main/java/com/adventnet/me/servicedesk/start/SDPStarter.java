/*
 * Boots the server process. It applies the locale and file encoding the launcher passes, then
 * binds the port read from server.properties, on one address when ipToBind is given. It then
 * starts the DC process and registers a hook that shuts it down when the JVM exits. The main
 * thread then accepts and closes connections without end, so the port keeps answering
 * SDClientUtil's probe until the JVM stops.
 */
package com.adventnet.me.servicedesk.start;

import com.adventnet.servicedesk.server.utils.SDDataManager;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Starts the server: binds its port, runs the DC plugin process and serves until the JVM stops, when
 * the plugin process is shut down.
 */
public class SDPStarter {

	private static Logger logger = Logger.getLogger(SDPStarter.class.getName());

	/**
	 * Takes jarInPath, userCountry, userLanguage, [ipToBind], fileEncoding, as
	 * StartServiceDesk.executeProgram builds them.
	 */
	public static void main(String[] args) throws Exception {
		// Locale takes the language first, so args[2] is the language and args[1] the country: en
		// and US give en_US.
		Locale.setDefault(new Locale(args[2], args[1]));
		// The encoding is always the last argument, so it is found whether or not ipToBind was
		// passed.
		System.setProperty("file.encoding", args[args.length-1]);
		InetAddress bindAddress = null;
		// Five arguments means ipToBind sits at args[3]. With four, bindAddress stays null and the
		// socket listens on every local address.
		if(args.length == 5) {
			bindAddress = InetAddress.getByName(args[3]);
			// SDClientUtil reads this property to probe the same address the port was bound to.
			System.setProperty("bindaddress", args[3]);
		}
		int port = SDDataManager.getInstance().getServerPort();
		// The backlog is 50 pending connections. If the port is taken, this throws before the DC
		// process is ever started.
		ServerSocket serverSocket = new ServerSocket(port, 50, bindAddress);
		logger.log(Level.INFO, "{0} started on port {1}", new Object[]{SDDataManager.getInstance().getProductName(), String.valueOf(port)});
		final RunProcessInterface dcProcess = new DesktopCentralProcessImpl();
		dcProcess.initialized();
		dcProcess.start();
		// The hook also runs when the process is ended by a termination signal, such as
		// Process.destroy. DesktopCentralProcessTest relies on this to see shutDown.
		Runtime.getRuntime().addShutdownHook(new Thread("DCShutdownThread"){
			public void run(){
				dcProcess.shutDown();
			}
		});
		// The web application is not part of this build: accepting connections is all it does.
		while(true) {
			serverSocket.accept().close();
		}
	}
}
