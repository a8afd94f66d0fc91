/*
 * Builds, once when the class loads, the bin folder paths of the DC and UEM servers under the root
 * directory that SDDataManager derives from the working directory.
 */
package com.adventnet.me.servicedesk.start;

import com.adventnet.servicedesk.server.utils.SDDataManager;

import java.io.File;

/**
 * Locations of the bundled DC and UEM servers under the server home.
 */
public class SDPStartupUtil
{
	public static final String UEMS_CENTRAL_SERVER_FOLDER_NAME = "UEMS_Central_Server";
	/**
	 * This is fixed at class load, so a later change of user.dir does not move it. A working
	 * directory of /opt/sd/bin gives /opt/sd/DesktopCentral_Server/bin.
	 */
	public static final String DC_BIN_LOC = SDDataManager.getInstance().getRootDir()+File.separator+"DesktopCentral_Server"+File.separator+"bin";
	public static final String UEM_BIN_LOC = SDDataManager.getInstance().getRootDir()+File.separator+UEMS_CENTRAL_SERVER_FOLDER_NAME+File.separator+"bin";
}
