package edu.stanford.hiv.utilities;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Location {

  /**
   * Find out the location of the code. The environment variable
   * STANFORD_CODE_ROOT is used when it is defined, otherwise the current
   * working directory.
   * 
   * @return the location of the code
   */
  public static String projectRootDirectory() {

    // The environment variable takes precedence over the working directory.
    String root = System.getenv( "STANFORD_CODE_ROOT");
    if (root == null) {
      return System.getProperty( "user.dir" );
    }
    return root;
  }

  /**
   * Joins a directory and a file name using the default separator of the
   * platform.
   * 
   * Both strings are scrubbed first so that they only use the platform
   * separator, then the pieces are put together.
   * 
   * @param dir1 path piece
   * @param name2 file piece
   * @return joined path
   */
  public static String joinFileNames (String dir1, String name2) {
    
    String sep = File.separator;

    /*
     * Convert both pieces to the separator of the platform.
     */
    dir1 = scrub( dir1 );
    name2 = scrub( name2 );

    /*
     * Only add a separator if neither piece already has one at the join.
     */
    if (! ( dir1.endsWith( sep ) || name2.startsWith( sep )))
      return dir1 + sep + name2;
    else
      return dir1 + name2;
  }

  /**
   * Replaces every separator of the other platform (\ or /) with the separator
   * of this platform. This handles things like "../dir1/..\dir2\foo.ext"
   * 
   * @param name path to scrub
   * @return the scrubbed path
   */
  private static String scrub( String name ) {
    String goodSep = File.separator;
    String pat;
    String replacePat;
    
    if (goodSep.equals( "/")) {
      // "\\\\" is the regex for one backslash. On Windows the replacement needs the same escaping,
      // because replaceAll gives a backslash special meaning in replacement strings.
      pat = "\\\\"; replacePat = "/";
    }
    else {
      pat = "/"; replacePat = "\\\\";
    }
    
    Pattern p = Pattern.compile( pat );
    Matcher m = p.matcher( name );
    return m.replaceAll( replacePat );
  }
}
