package com.adventnet.start;

import java.util.Properties;

/**
 * Stand-in for the host launcher's entry point type: the launcher creates the class named in its
 * configuration and calls executeProgram with its params and the remaining arguments.
 */
public interface InvokeClass {

	public void executeProgram(Properties additionalParams, String[] args);
}
