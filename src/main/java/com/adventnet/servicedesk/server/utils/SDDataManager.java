/*
 * Loads server.properties from the class path once, into a singleton. From it and from the working
 * directory, it answers the server's root directory, product name and port.
 */
package com.adventnet.servicedesk.server.utils;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

/**
 * Holds the server's own data: where it is installed, its name and its port.
 */
public class SDDataManager {

	/**
	 * This is created when the class first loads. If server.properties is missing,
	 * getResourceAsStream returns null and load throws. The class then fails to initialize, and
	 * every later getInstance call fails too.
	 */
	private static SDDataManager sdDataManager = new SDDataManager();
	private final Properties serverProps = new Properties();

	private SDDataManager(){
		try(InputStream is = SDDataManager.class.getResourceAsStream("/server.properties")){
			serverProps.load(is);
		}catch(Exception e){
			throw new RuntimeException("Cannot read server.properties", e);
		}
	}

	public static SDDataManager getInstance(){
		return sdDataManager;
	}

	/**
	 * The server home: the server runs from its bin folder, so this is the parent of the working
	 * directory.
	 */
	public String getRootDir(){
		// getAbsoluteFile resolves a relative user.dir first. A working directory at the file
		// system root has no parent, so this returns null.
		return new File(System.getProperty("user.dir")).getAbsoluteFile().getParent();
	}

	public String getProductName(){
		return "HelpDesk Server";
	}

	/**
	 * The port the server listens on, from server.properties on the class path.
	 */
	public int getServerPort(){
		// The value is parsed on every call. A missing port key or a non-numeric value throws
		// NumberFormatException.
		return Integer.parseInt(serverProps.getProperty("port"));
	}
}
