/*
 * Probes whether a server is listening on this machine at the configured port.
 */
package com.adventnet.servicedesk.server.utils;

import java.net.Socket;

/**
 * Client side checks against the server on this machine.
 */
public class SDClientUtil {

	/**
	 * True when the server answers on its port: on the address it was bound to (the bindaddress
	 * property that SDPStarter sets), else on the loopback address.
	 */
	public boolean isServerAlreadyRunning(){
		// A null host makes Socket connect to the loopback address. Any failure, such as a refused
		// connection or a port value that does not parse, gives false.
		try(Socket socket = new Socket(System.getProperty("bindaddress"), SDDataManager.getInstance().getServerPort())){
			return true;
		}catch(Exception e){
			return false;
		}
	}
}
