/*
 * Starts and stops a Windows service by running DCService.bat from one of two install folders
 * under the data manager's root directory, checking the DesktopCentral_Server folder before the
 * UEMS folder named by SDPStartupUtil. start() skips Linux hosts, stops early when neither service
 * script exists and the plugin flag is set, and asks FOSDCCheck for approval before launching the
 * script with -t. shutDown() launches the same script with -p only when plugin_properties.conf
 * exists and its isPlugin entry is true. Each isPlugin() call reloads that conf file through
 * getPluginProperties.
 */
package com.adventnet.me.servicedesk.start;

import com.adventnet.servicedesk.server.utils.SDDataManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DesktopCentralProcessImpl implements RunProcessInterface
{
    private static Logger logger = Logger.getLogger("DesktopCentralProcessImpl");
	 /**
	  * These four paths are fixed once, at class load, from the root directory.
	  */
	 private static final String DC_INSTALLED_LOCATION = SDDataManager.getInstance().getRootDir()+File.separator+"DesktopCentral_Server";
	private static final String UEM_INSTALLED_LOCATION=SDDataManager.getInstance().getRootDir()+File.separator+SDPStartupUtil.UEMS_CENTRAL_SERVER_FOLDER_NAME;
	private static final String DC_CONF_LOC=SDDataManager.getInstance().getRootDir()+File.separator+"DesktopCentral_Server"+File.separator+"conf";
	private static final String UEM_CONF_LOC=SDDataManager.getInstance().getRootDir()+File.separator+SDPStartupUtil.UEMS_CENTRAL_SERVER_FOLDER_NAME+File.separator+"conf";
	
    public void initialized() {
    }
    
    public void start() {
    	
    	String osName = System.getProperty("os.name");
    	// Any OS name not starting with "Linux", macOS included, takes this branch and runs the
    	// script through cmd.
    	if (!osName.startsWith("Linux" )) {
    		File dcServiceFile = new File(SDPStartupUtil.DC_BIN_LOC + File.separator + "DCService.bat");
    		File uemServiceFile = new File(SDPStartupUtil.UEM_BIN_LOC + File.separator + "DCService.bat");

    		// The early return needs both scripts absent and isPlugin() true, so a false or
    		// unreadable flag lets startup continue to the FOS check.
    		if (!(dcServiceFile.exists())&&(!(uemServiceFile.exists())) && isPlugin()) {
    			logger.log(Level.INFO,"============================================");
    			logger.log(Level.INFO," Desktopcentral Plugin is not Installed ... ");
    			logger.log(Level.INFO,"============================================");
    			return;   			
    		}
    		
    		// False only when the server runs in FOS mode and the persistence config reports an
    		// internal database.
    		boolean isFOSDCCheck = FOSDCCheck.getInstance().fosDCCheck(logger);
    		
    		if(!isFOSDCCheck) {
    			logger.log(Level.INFO,"========================================================================== ");
    			logger.log(Level.INFO," Desktopcentral Plugin DB not Externalized, Failed to Start DC service ... ");
    			logger.log(Level.INFO,"========================================================================== ");
    			return;
    		}
    		
    		logger.log(Level.INFO," Desktopcentral Plugin going to start ");
    		Runtime rn = Runtime.getRuntime();
    		String cmd = "cmd /c DCService.bat -t";
    		try {
    			File binFile = null;
    			// If neither install folder exists, binFile stays null and Runtime.exec falls back
    			// to this process's working directory.
    			if(new File(DC_INSTALLED_LOCATION).exists())
    			{
    				binFile = new File(SDPStartupUtil.DC_BIN_LOC);
    			}
    			else if(new File(UEM_INSTALLED_LOCATION).exists())
    			{
    				binFile = new File(SDPStartupUtil.UEM_BIN_LOC);
    			}
    			// exec does not wait for the script, so the log line below means launched, not
    			// running.
    			rn.exec(cmd, null, binFile);	
    			logger.log(Level.INFO," Desktopcentral Plugin STARTUP invoked ");    		
    		}
    		catch (Exception e) {
    			logger.log(Level.WARNING, "start() exception : {0}",new Object[]{e});
    		}
    	} else { 
    		logger.log(Level.INFO," Desktopcentral plugin startup not support for Linux ");
    	}
    }

    public void shutDown() {
    	File serviceFile = null;
    	if (new File(DC_INSTALLED_LOCATION).exists()) {
    		serviceFile = new File(DC_CONF_LOC + File.separator + "plugin_properties.conf");
    	} else if (new File(UEM_INSTALLED_LOCATION).exists()) {
    		serviceFile = new File(UEM_CONF_LOC + File.separator + "plugin_properties.conf");
    	} 
    	// With neither install folder, serviceFile stays null and shutdown does nothing.
    	if(serviceFile != null && serviceFile.exists() && isPlugin())
   		{
    		Runtime rn = Runtime.getRuntime();
    		String cmd =  "cmd /c DCService.bat -p";
    		try
    		{
    			File binFile = null;
    			if(new File(DC_INSTALLED_LOCATION).exists())
    			{
    				binFile = new File(SDPStartupUtil.DC_BIN_LOC);
    			}
    			else if(new File(UEM_INSTALLED_LOCATION).exists())
    			{
    				binFile = new File(SDPStartupUtil.UEM_BIN_LOC);
    			}
    			
    			rn.exec(cmd, null, binFile); 
    			logger.log(Level.INFO," Desktopcentral Server SHUTDOWN invoked  ");    	
    		}
    		catch (Exception e) {
    			logger.log(Level.WARNING, "shutDown exception : {0}",new Object[]{e});    				
    		}
    	}
    }
	
	/**
	 * Returns null when the key is absent or the file cannot be read; with no install folder fname
	 * stays null, opening it throws, and the catch returns null.
	 */
	private String getPluginProperties(String key) {
		String value = null;
		try {
			String fname = null;
			if(new File(DC_INSTALLED_LOCATION).exists()) {
				fname=DC_CONF_LOC+File.separator+"plugin_properties.conf";
			} else if(new File(UEM_INSTALLED_LOCATION).exists()) {
				fname=UEM_CONF_LOC+File.separator+"plugin_properties.conf";
			} 
			Properties props = new Properties();
			InputStream is = new FileInputStream(fname);
			props.load(is);
			is.close();
			logger.log(Level.WARNING,"plugin_properties === {0} ", props);
			value=props.getProperty(key);
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Caught exception while getting property from plugin_properties file : {0}", new Object[]{ex});
		}
		return value;
	}
	
	public boolean isPlugin(){
        String val = getPluginProperties("isPlugin");
        // Boolean.valueOf gives true only for "true" in any case, so "TRUE" yields true while
        // "yes", "1" or null yield false.
        boolean isDCPlugin = Boolean.valueOf(val).booleanValue();
        logger.log(Level.WARNING," plugin_properties file and set the value isDCPlugin {0}",new Object[]{isDCPlugin});
		return isDCPlugin;
	}

}
