package edu.stanford.hiv.utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

/**
 * Singleton for storing global properites.
 */
public class Registrar {

   private static final Properties properties = new Properties();
   private static boolean initialized = false;
   private static boolean hastextfiles = false;

   private Registrar() {
   }

   /**
    * This is the guts of the class. When you successfully initialize we
    * read a properties file to get all the information that you need.
    * 
    * We first check to see if we can find a system property named PROPPATH.
    * this will tell us where to look. If not, we assume that we're in ".".
    * The we open the file sierra.properties in that directory, and attempt
    * to load it.
    * 
    * @throws Exception
    */
   private static synchronized void initialize() throws Exception {

      // Without PROPPATH the file is looked for in the working directory, "./".
      String pathToPropsFile = System.getProperty("PROPPATH");
      
      if (!initialized) {
    	  // hastextfiles is set only here, so hasTextFiles returns false until getProperty has
    	  // been called once.
    	  URL myURL = Registrar.class.getResource ( "/hastextfiles" );
    	  if ( myURL != null ) {
    		  hastextfiles = true;
    	  }
         if (pathToPropsFile == null) {
            pathToPropsFile = "." + File.separator;
         }
         // An empty PROPPATH fails here with StringIndexOutOfBoundsException.
         if (pathToPropsFile.charAt(pathToPropsFile.length() - 1) != File.separatorChar) {
            pathToPropsFile += File.separator;
         }

         String propFileName = pathToPropsFile + "sierra.properties";
         File propFile = new File(propFileName);
         if (!propFile.exists()) {
            // initialized stays false after a failure, so the next getProperty call tries again.
            throw new Exception("Could not find properties file: " + propFileName);
         }
         try (FileInputStream propStream = new FileInputStream(propFile)) {
            properties.load(propStream);
         } catch (IOException ioe) {
            throw new Exception("IOException thrown in trying to load properties file: " + propFileName
                  +
                  " message: " + ioe.getMessage());
         }
         initialized = true;
      }
   }

   /**
    * Returns a property.
    * 
    * @param propertyName
    *           the name of the requested property.
    * @return the property
    * @throws Exception
    *            if the properties file cannot be found or loaded.
    */
   public static String getProperty(String propertyName) throws Exception {
      // This check is not synchronized, but initialize is synchronized and checks the flag again,
      // so the file is loaded only once.
      if (!initialized) {
         initialize();
      }
      // Returns null for a property the file does not define.
      return properties.getProperty(propertyName);
   }
   
   public static boolean hasTextFiles () {
	   return hastextfiles;
   }

}
