/*
 * Decides whether the DC service may start by reading two XML files found through the working
 * directory's parent: the module start-stop processor list, which shows whether the server runs in
 * FOS mode, and the DC or UEM persistence configuration, which shows whether the database is
 * internal. fosDCCheck runs isStartedAsFOSService first and consults isDCDbInternal only when that
 * returns true. Both private checks throw on a missing or malformed file, and fosDCCheck turns any
 * such failure into a true result. The shared instance holds no state of its own.
 */
package com.adventnet.me.servicedesk.start;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FOSDCCheck {
 
    /**
     * Created on the first getInstance call.
     */
    private static FOSDCCheck fosDCCheck=null;
    private static Logger logger=Logger.getLogger("FOSDCCheck");
 
    public static FOSDCCheck getInstance(){
            if(fosDCCheck==null){
                fosDCCheck=new FOSDCCheck();
            }
            return fosDCCheck;
        }
      
    private boolean isStartedAsFOSService() throws Exception
    {
        logger.log(Level.FINE,"inside start of isstartedasfosservice()");
        boolean isFOS = false;
       
        // Resolved against user.dir, so the result depends on the directory the JVM started in;
        // this folder is "Persistence" with a capital P, unlike the lowercase "persistence" folder
        // that fosDCCheck reads.
        String fileLocation = System.getProperty("user.dir")+File.separator+".."+File.separator+"conf"+File.separator+"Persistence"+File.separator+"module-startstop-processors.xml";
       
        File file = new File(fileLocation);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // Throws if the file is missing or not well-formed XML.
        Document document = builder.parse(file);
           
        document.getDocumentElement().normalize();
        // Matches elements at any depth, not only direct children of the root.
        NodeList nList = document.getElementsByTagName("ModuleStartStopProcessor");
           
        for(int i = 0; i < nList.getLength(); i++) {
            Node node = nList.item(i);
           
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element eElement = (Element) node;
                 
                // Only the exact, case-sensitive value "HA" counts, and the first match ends the
                // scan.
                if("HA".equals(eElement.getAttribute("PROCESSOR_NAME")))
                {
                    logger.log(Level.FINE,"returning true -> FOS mode");
                    isFOS = true;
                    break;
                }
            }
        }
         
        logger.log(Level.INFO,"returing {0}",isFOS);
        return isFOS;
    }
     
    /**
     * Returns false only when FOS mode is detected and isDCDbInternal returns true for the DC
     * config, or for the UEM config where DC's is missing. Every other outcome returns true so
     * startup proceeds, including an exception from either check.
     */
    public boolean fosDCCheck(Logger logger)
    {
      // The logger parameter shadows the static field, so the SEVERE messages below go to the
      // caller's logger.
      String dcPersistanceConfigPath = System.getProperty("user.dir")+File.separator+".."+File.separator+"DesktopCentral_Server"+File.separator+"conf"+File.separator+"persistence"+File.separator+"persistence-configurations.xml";
      String uemPersistanceConfigPath = System.getProperty("user.dir")+File.separator+".."+File.separator+SDPStartupUtil.UEMS_CENTRAL_SERVER_FOLDER_NAME+File.separator+"conf"+File.separator+"persistence"+File.separator+"persistence-configurations.xml";
      try{
            if(isStartedAsFOSService()) {
            	try {
                    // The DC config decides; the UEM one only where DC's is missing. If neither
                    // exists, the FileNotFoundException ends the check with true.
                    if(isDCDbInternal(new File(dcPersistanceConfigPath).exists() ? dcPersistanceConfigPath : uemPersistanceConfigPath)) {
                        return false;
                     }
                } catch (Exception e) {
                    logger.log(Level.SEVERE,"Exception in DC plugin FOS checks",e);
                    return true;
                }
                 
            }
        } catch (Exception e1) {
            logger.log(Level.SEVERE,"Exception in FOS mode check",e1);
            return true;
        }
        // Reached when FOS mode is off or the configuration reports no internal database.
        return true;
    }
     
    private boolean isDCDbInternal(String confFile) throws Exception
    {
        File file = new File(confFile);
        // Starting at true means a file with no configuration elements counts as internal, which
        // blocks startup in FOS mode.
        boolean isInternalDB = true;
        if(!file.exists())
        {
            throw new FileNotFoundException("File: " + confFile + "doesnt exists");
        }
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities
        docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        docBuilderFactory.setExpandEntityReferences(false);
        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
        Document doc = docBuilder.parse(file);
        Element root = doc.getDocumentElement();
        NodeList connList = root.getElementsByTagName("configuration");
        int length = connList.getLength();
        // Each configuration element overwrites the result with its StartDBServer attribute, until
        // the element named StartDBServer: its value attribute decides, wherever it stands.
        for (int i = 0; i < length; i++)
        {
            Element connectorEl = (Element) connList.item(i);
            // getAttribute returns an empty string for an absent attribute, and that parses as
            // false; for example, a first element with StartDBServer="true" followed by one
            // without that attribute leaves the result false.
            isInternalDB = Boolean.parseBoolean(connectorEl.getAttribute("StartDBServer"));
            String name = connectorEl.getAttribute("name");
            // DOM getAttribute does not return null, so only the equals test decides this branch.
            if(name != null && name.equals("StartDBServer")) {
                isInternalDB = Boolean.parseBoolean(connectorEl.getAttribute("value"));
                break;
            }
        }
        return isInternalDB;
    }
      
}
