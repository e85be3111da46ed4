package edu.stanford.hiv.utilities;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {

  
  public static String inhaleTextFile ( String fileName ) throws IOException {
    
    File f = new File ( fileName );
    // The file length in bytes bounds its number of chars. Reading goes on until the end of the
    // file, because one read may return only part of it, and characters that take more than one
    // byte each leave fewer chars than bytes.
    int fileSize = (int) f.length();
    FileReader fr = new FileReader ( fileName );
    char buf[] = new char [ fileSize ];
    int charsRead = 0;
    int count;
    while ( charsRead < fileSize && ( count = fr.read( buf, charsRead, fileSize - charsRead ) ) != -1 ) {
      charsRead += count;
    }
    fr.close();
    return new String( buf, 0, charsRead );
  }


  public static File createTmpFastaFile ( String data ) throws IOException {
    // The file is created in the default temp directory with prefix "seq" and suffix ".fa". It is
    // not deleted here.
    File tmpFile = File.createTempFile( "seq", ".fa" );
    FileWriter out = new FileWriter( tmpFile );
    out.write( data );
    out.close();
    
    return tmpFile;
  }

}
