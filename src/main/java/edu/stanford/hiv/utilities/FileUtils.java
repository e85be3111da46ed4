package edu.stanford.hiv.utilities;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {

  
  public static String inhaleTextFile ( String fileName ) throws IOException {
    
    File f = new File ( fileName );
    // The check compares the number of chars from one read call to the file length in bytes. A
    // read that returns fewer chars, including a file whose characters take more than one byte
    // each, ends in IOException.
    int fileSize = (int) f.length();
    FileReader fr = new FileReader ( fileName );
    char buf[] = new char [ fileSize ];
    int bytesRead = fr.read( buf );
    fr.close();
    if ( fileSize !=  bytesRead ) {
      throw new IOException( "Bad read on file "+fileName ); 
    }
    return new String( buf );
  }


  public static File createTmpFastaFile ( String data ) throws IOException {
    // The file is created in the default temp directory with prefix "seq" and suffix ".fa". It is
    // not deleted here.
    File fileName = File.createTempFile( "seq", ".fa" );
    FileWriter out = new FileWriter( fileName );
    out.write( data );
    out.close();
    
    return fileName;
  }

}
