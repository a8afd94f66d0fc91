package com.adventnet.start;

import java.awt.Window;

/**
 * Stand-in for the host launcher's window helper.
 */
public class StartupUtil {

	/**
	 * Centres the window on the screen.
	 */
	public static void centerWindow(Window window){
		window.setLocationRelativeTo(null);
	}
}
