/*
 * Starts the server on a background thread and, on older OS versions, shows a splash window whose
 * progress bar runs until the server reports itself running. executeProgram builds the launch
 * arguments, starts SDPStarter.main on "MainThread", then may call showSplashScreen. That method
 * builds the window, runs the database command unless the server is already up, and hands startup
 * messages to showProgress. A polling thread writes the shared isServerAlreadyRunning flag, and
 * the progress loop reads it to decide when to finish.
 */
package com.adventnet.me.servicedesk.start;

import com.adventnet.servicedesk.server.utils.SDClientUtil;
import com.adventnet.servicedesk.server.utils.SDDataManager;
import com.adventnet.start.InvokeClass;
import com.adventnet.start.StartupUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;

public class StartServiceDesk implements InvokeClass{
	
	/**
	 * Created in showSplashScreen, driven by showProgress, and set to null when the progress
	 * display ends.
	 */
	private JProgressBar progressBar;
	private JWindow jw=new JWindow();
	private Properties msgProps= new Properties();
	SDClientUtil sdClientUtil = new SDClientUtil();
	private static Logger logger = Logger.getLogger(StartServiceDesk.class.getName());
	/**
	 * Volatile because the polling thread writes it while the loops in showProgress read it on
	 * another thread.
	 */
	private volatile boolean isServerAlreadyRunning;
	
	public void showSplashScreen(Properties addionalParams){
		
		jw.getContentPane().setLayout(new BorderLayout());
		JLabel imageLabel=new JLabel();
		ImageIcon splashIcon=new ImageIcon(addionalParams.getProperty("SplashImageFileName"));
		Image spImg = splashIcon.getImage();
		int width=spImg.getWidth(splashIcon.getImageObserver());
		int height=spImg.getHeight(splashIcon.getImageObserver());
		imageLabel.setIcon(splashIcon);
		imageLabel.setSize(width,height);
		progressBar=new JProgressBar();
		progressBar.setStringPainted(true);
		progressBar.setBackground(getColor(addionalParams.getProperty("BackgroundColor")));
		progressBar.setForeground(getColor(addionalParams.getProperty("ForegroundColor")));
		// The window is 15 pixels taller than the image so the progress bar fits below it.
		jw.setSize(width,height+15);
		jw.getContentPane().add(imageLabel,BorderLayout.CENTER);
		jw.getContentPane().add(progressBar,BorderLayout.SOUTH);
		StartupUtil.centerWindow(jw);
		jw.setVisible(true);
		// Checked before the database command, so the command is skipped when the server already
		// answers.
		isServerAlreadyRunning = sdClientUtil.isServerAlreadyRunning();
		try{
			if(!isServerAlreadyRunning) {
				String dbcommand = (String) addionalParams.get("dbcommand");
				Runtime.getRuntime().exec(dbcommand);
			}
		}catch(Exception e){
			throw new RuntimeException("Error occured while trying to stop " + SDDataManager.getInstance().getProductName() + " DB",e);
		}finally{
			
			// Runs in finally, so progress is shown even if exec fails; the RuntimeException then
			// propagates once showProgress returns.
			showProgress(getMessageVector(addionalParams.getProperty("StartupMsgsFileName")));
		}
	}
	
	/**
	 * Parses "r-g-b", e.g. "255-128-0" gives Color(255,128,0), and null gives white. Fewer than
	 * three tokens, a non-number or a value outside 0-255 throws.
	 */
	private Color getColor(String colorString){
		
		if(colorString==null)
			return Color.white;
		
		StringTokenizer rgbTokens=new StringTokenizer(colorString,"-");
		int r=Integer.parseInt(rgbTokens.nextToken());
		int g=Integer.parseInt(rgbTokens.nextToken());
		int b=Integer.parseInt(rgbTokens.nextToken());
		return new Color(r, g, b);
	}
	
	/**
	 * Keeps each line's text before its first comma, e.g. "Loading,x" gives "Loading". Lines with
	 * no token are skipped. On a read error it returns whatever was collected, possibly an empty
	 * list.
	 */
	private ArrayList getMessageVector(String fileName){
		ArrayList al=new ArrayList();
		try(RandomAccessFile ram=new RandomAccessFile(fileName,"r")){
			String line=null;
			while((line=ram.readLine())!=null){
				StringTokenizer str=new StringTokenizer(line,",");
				if(str.hasMoreTokens()){
					String msg=str.nextToken();
					al.add(msg);
				}
			}
		}catch(Exception e){
			System.err.println("Exception while reading Startup messages conf file");
			e.printStackTrace();
		}
		return al;
	}
	
	public void showProgress(ArrayList msgs){
		Iterator msgIte=msgs.iterator();
		int percentage=0,count=0;
		startIsServerAlreadyRunningCheck();
		// Percentage climbs one step per 1.2 s sleep, about 108 s to reach 90. Count cycles 0 to
		// 4, so the message changes every fifth step. Once the flag is set, percentage jumps to 90
		// and the loop ends after one more sleep.
		while(percentage<90){
			if(isServerAlreadyRunning) {
				percentage = 90;
			}
			if(count==0){
				if(msgIte.hasNext()){
					progressBar.setString(msgIte.next()+"");
				}
			}
			progressBar.setValue(percentage);
			try{
				Thread.sleep(1200);
				if(count<4){
					count++;
				}else{
					count=0;
				}
			}catch(Exception e){}
			percentage++;
		}
		// Past 90 percent, appends a dot every 0.5 s until the poller sees the server running.
		while(!isServerAlreadyRunning){
			try{
				Thread.sleep(500);
			}catch(Exception e){}
			progressBar.setString(progressBar.getString()+".");
		}
		progressBar.setString("" + SDDataManager.getInstance().getProductName() + " Started.");
		progressBar.setValue(100);
		progressBar.setString("" + SDDataManager.getInstance().getProductName() + " Started.");
		jw.setVisible(false);
		progressBar = null;
		jw = null;
		
		
	}
	
	// Polls in the background until the server reports that it is running
	private void startIsServerAlreadyRunningCheck() {
			Thread serverRunningCheckThread = new Thread("ServerRunningCheckThread"){
				public void run() {
					do {
						try {
							Thread.sleep(2000);
						} catch (Exception e) {
							
						}
						isServerAlreadyRunning = sdClientUtil.isServerAlreadyRunning();
					}while(!isServerAlreadyRunning);
				}
			};
			serverRunningCheckThread.start();
	}

	public void executeProgram(Properties addionalParams,String[] args) {
		// With no arguments, builds them from properties: jarInPath, userCountry, userLanguage,
		// then ipToBind only if present, then fileEncoding. With ipToBind set the array has five
		// elements, otherwise four. Missing properties become null elements.
		if(args.length==0){
			String fileEncoding = (String) addionalParams.get("fileEncoding");
			String userCountry = (String) addionalParams.get("userCountry");
			String userLanguage =(String) addionalParams.get("userLanguage");
			String jarInPath = (String) addionalParams.get("jarInPath");
			String ipToBind = (String) addionalParams.get("ipToBind");
			logger.log(Level.FINE,"fileEncoding : {0}",fileEncoding);
			logger.log(Level.FINE,"userLanguage : {0}",userLanguage);
			logger.log(Level.FINE,"userCountry : {0}",userCountry);
			if(ipToBind != null) {
				args = new String[5];
				args[0] = jarInPath;
				args[1] = userCountry;
				args[2] = userLanguage;
				args[3] = ipToBind;
				args[4] = fileEncoding;
			} else {
				args = new String[4];
				args[0] = jarInPath;
				args[1] = userCountry;
				args[2] = userLanguage;
				args[3] = fileEncoding;
			}
			
		}
		// A final copy is needed so the anonymous thread can capture the array.
		final String[] params = args;
		Thread mainThread = new Thread("MainThread"){
			public void run(){
				try{
					SDPStarter.main(params);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		mainThread.start();
		// If os.version does not start with digits, the regex leaves it unchanged and parseFloat
		// throws NumberFormatException.
		String osVersion = System.getProperty("os.version");
		// The splash screen is shown only when os.version parses below 6, e.g. "5.1" shows it and
		// "6.1" does not. Only the leading major.minor number is compared, so "6.18.44-x" is 6.18.
		if(Float.parseFloat(osVersion.replaceFirst("^(\\d+(\\.\\d+)?).*$", "$1")) < 6) {
			showSplashScreen(addionalParams);
		}
	}
	
		
}
