package com.adventnet.start;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

/**
 * Stand-in for the host launcher, doing its part and no more: loads the launcher params from the
 * properties file named first on the command line, creates the InvokeClass and calls
 * executeProgram with the params and the remaining arguments.
 */
public class Launcher {

	public static void main(String[] args) throws Exception {
		Properties params = new Properties();
		try(InputStream is = new FileInputStream(args[0])){
			params.load(is);
		}
		InvokeClass invokeClass = (InvokeClass) Class.forName("com.adventnet.me.servicedesk.start.StartServiceDesk").getDeclaredConstructor().newInstance();
		invokeClass.executeProgram(params, Arrays.copyOfRange(args, 1, args.length));
	}
}
