/*
 * Collects a stream's text on a background thread. The caller sets the stream, starts the thread,
 * calls stopReading when done, polls isDone, then reads getString and getException. run polls
 * every 10 ms and quits only once stopReading is set and no input is ready, so buffered text is
 * drained first.
 */
package edu.stanford.hiv.utilities;

import java.io.InputStream;
import java.io.InputStreamReader;

public class ProcInputStreamReader extends Thread {
  
  InputStream myIS;
  /**
   * Holds the exception that ended run early; isDone is set then too.
   */
  Exception except;
  String procString = null;
  StringBuilder outSB = null;
  volatile boolean stopReading = false;
  volatile boolean isDone = false;

  
  public void run() {
    boolean firstLoop = true;
    boolean doLoop = true;
    
    if ( myIS == null ) {
      isDone = true;
      System.out.println( "*** input stream is null" );
      return;
    }
    // One reader decodes the whole stream, so a character split between two chunks stays whole.
    InputStreamReader myReader = new InputStreamReader( myIS );
    
    while ( doLoop ) {
      
      try {
        // ready also counts bytes the reader holds but has not decoded yet
        if ( myReader.ready() ) {
          char[] myChars=new char[5000];
          // The first chunk stays only in procString; the builder is made on the second chunk and
          // seeded with the first.
          if ( ! firstLoop && outSB == null  ) {
            outSB = new StringBuilder( 5000 );
            outSB.append( procString );
          }
          int charsRead = myReader.read( myChars );
          // Only the chars this read returned are kept.
          procString = new String ( myChars, 0, charsRead );  
          if ( ! firstLoop ) {
            outSB.append( procString );
          }
          else {
            firstLoop = false;
          }
        }
        else {
          if ( stopReading ) {
            doLoop = false;
          }
        }
        sleep( 10 );
      } catch ( Exception e ) {
        System.out.println( "*** exception thrown in thread" );
        e.printStackTrace();
        except = e;
        isDone = true;
        return;
      }
    }

    isDone = true;
  }
  
  /**
   * Returns the builder after two or more chunks, the lone chunk after one, and an empty string
   * after none.
   */
  public String getString () {   
    if ( outSB != null ) {
      return outSB.toString();
    }
    else  if ( procString == null ) {
      return "";
    }
    return procString;
  }
  
  public void stopReading () {
    stopReading = true;
  }
  
  public Exception getException() {
    return except;
  }
  
  public void setInputStream ( InputStream is ) {
    this.myIS = is;
  }
  
  public boolean isDone() {
    return isDone;
  }
}
