package edu.stanford.hiv.servlet.util;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * HttpReader is a tool for reading an InputStream that was received from an HTTP connection. 
 * In particular, it is customized towards reading streams from forms that are sent via the POST 
 * method. It can distinguish between text form elements and file form elements.  
 */
public class HttpReader
{
	/**
	 * Marker that starts each part's header line; each part is located by searching for it.
	 */
	private static final byte[] contentDelimiterBytes = "Content-Disposition: ".getBytes();
	private static final byte[] fileContentMarker = "Content-Type: ".getBytes();
	private byte[] newLineBytes;
	
	/**
	 * Key is the form field name, which can be null. Value is an HttpElement for the first
	 * occurrence and becomes an ArrayList<HttpElement> once the name repeats. The getters test the
	 * exact class.
	 */
	private HashMap <String, Object> myHash;
	private byte[] myByteArray;
	private boolean showData = false;

	/** Private constructor does nothing, and serves only to prevent anyone from trying to use it */
	private HttpReader() {
	}

	/**
	 * Reads the request body, writes a raw copy to outputFile when one is given, then splits the
	 * body into parts keyed by name. Throws Exception on a read failure or when the body has no
	 * LF.
	 */
	public HttpReader( InputStream inInputStream, int inAvailableBytes, String outputFile ) throws Exception
	{
		int bytesToRead;
		
		if ( showData )
			System.out.println( "___ CustomHttpInputStream availableBytes: " + inAvailableBytes );

		myHash = new HashMap<String, Object>( 25 );
	    try { 
	        // A negative count falls back to available(), which reports only what can be read
	        // without blocking.
	        if ( inAvailableBytes >= 0 )
	        	bytesToRead = inAvailableBytes;
	        else
	        	bytesToRead = inInputStream.available();
	        
	        ByteArrayOutputStream byteStream = new ByteArrayOutputStream( Math.min( bytesToRead, 8192 ) );
	        byte[] readBuffer = new byte[8192];
	        int byteCount = 0;
	        // Stops at bytesToRead or at EOF, whichever comes first, so a short stream yields a
	        // shorter array.
	        while ( byteCount < bytesToRead ) {
	        	int readCount = inInputStream.read( readBuffer, 0, Math.min( readBuffer.length, bytesToRead - byteCount ));
	        	if ( readCount != -1 ) {  // i.e. not EOF
	        		byteStream.write( readBuffer, 0, readCount );
	        		byteCount += readCount;
	        	} else {
	        		if ( showData )
	        			System.out.print( "%" );
	        		break;
	        	}
	        }
	        myByteArray = byteStream.toByteArray();
	    } catch (IOException e ) {
	        throw new Exception( "IOException thrown in trying to read from the HTML InputStream. Message: " +
	        		e.getMessage() );
	    }
	    
	    // Write the stream that came in as a binary file.
	    if ( outputFile != null ) {
	    	// Diagnostic copy only; a write failure is printed and parsing continues.
	    	try ( FileOutputStream diagnosticFileStream = new FileOutputStream( outputFile ) ) {
	    		diagnosticFileStream.write( myByteArray );
	    	} catch (IOException ioe) {
	    		System.out.println( "IOException thrown in trying to open outstream. Message: " + ioe.getMessage());
	    	}
	    }
		
		// The first line of the body is the boundary line.
		int searchPoint1 = arrayIndexOf( myByteArray, "\n".getBytes(), 0 );
		if ( searchPoint1 == -1 )  // if not found, then this isn't the expected type of stream
			throw new Exception( "The stream does not contain a newline character, which is usually found in HTML streams of this type." );
		
		// determine two things: 1) the length of the actual new line - 0A or 0D0A - and
		// 2) what the newline bytes are
		final int newLineLength;
		// A CR (13) just before the first LF means CRLF line endings. searchPoint1 steps back so
		// the CR is left out of the delimiter. Example: "--xy\r\n" puts LF at 5, giving a 4-byte
		// delimiter "--xy".
		if ( searchPoint1 > 0 && myByteArray[searchPoint1 - 1] == 13 ) {
			newLineLength = 2;
			--searchPoint1;
			newLineBytes = "\r\n".getBytes();
			if ( showData )
				System.out.println( "-- newline is 0D0A" );
		} else {
			newLineLength = 1;
			newLineBytes = "\n".getBytes();
			if ( showData )
				System.out.println( "-- newline is 0A" );
		}
		
		// now determine the element delimiter sequence
		byte[] elementMarkerBytes = new byte[searchPoint1];
		// The delimiter is the entire first line without its line ending.
		System.arraycopy( myByteArray, 0, elementMarkerBytes, 0, searchPoint1 );
		if ( showData )
			System.out.println( "--- element delimiter: " + new String( elementMarkerBytes) + "$" );
		
		boolean endLoop = false;
		int searchPoint2 = 0;
		while ( ! endLoop ) {  // loop for each element in HTML message
			// The search starts where the previous part's data began, or at 0 for the first part.
			searchPoint1 = arrayIndexOf( myByteArray, contentDelimiterBytes, searchPoint2 );
			if ( searchPoint1 == -1 )  {   // that was the last element
				endLoop = true;
				continue;
			}

			String elementFilename = null;
			String elementContentType = null;
			String elementName = null;
			
			searchPoint1 += contentDelimiterBytes.length;
			
			// read until end of line to get the content descriptor
			searchPoint2 = arrayIndexOf( myByteArray, newLineBytes, searchPoint1 );
			
			// Expected shape is form-data; name="..."[; filename="..."]. Index 1 is read without a
			// length check.
			String[] contentAttrArray = (new String( myByteArray, searchPoint1, searchPoint2 - searchPoint1)).split( "; " );
			if ( ! contentAttrArray[0].equals( "form-data" )) 
				System.out.println( "*** Expected to see form-data but didn't" );

			if ( contentAttrArray[1].startsWith( "name=\"" )) {
				// 6 is the length of name=" and the last char is the closing quote. For example,
				// name="seq" gives seq.
				elementName = contentAttrArray[1].substring( 6, contentAttrArray[1].length() - 1 );
			}
			
			// look at the remaining part of the content descriptor line, if any
			for ( int ii = 2; ii < contentAttrArray.length; ii++ ) {
				if ( contentAttrArray[ii].startsWith( "filename=\"" )) {
					// 10 is the length of filename=" and the closing quote is dropped the same
					// way.
					elementFilename = contentAttrArray[ii].substring( 10, contentAttrArray[ii].length() - 1 );
					if ( showData )
						System.out.println( "... filename: " + elementFilename );
				}
			}
			
			searchPoint2 += newLineBytes.length;

			// if there is additional content descriptor info, look at each line
			if ( elementFilename != null ) {
				// Content-Type must begin exactly on the next line. Otherwise only a message is
				// printed and elementContentType stays null.
				if ( searchPoint2 != arrayIndexOf( myByteArray, fileContentMarker, searchPoint2 ))
					System.out.println( "*** expected to see Content-Type: but did not" );
				else {
					searchPoint1 = searchPoint2;
					searchPoint2 = arrayIndexOf( myByteArray, newLineBytes, searchPoint1 );
					elementContentType = new String( myByteArray, 
							searchPoint1 + fileContentMarker.length,
							searchPoint2 - searchPoint1 - fileContentMarker.length );
					
					if ( showData )
						System.out.println( "... elementContentType: " + elementContentType + "_" );
					
					searchPoint2 += newLineBytes.length;
				}
			}

			// There should now be an empty line
			if ( searchPoint2 != arrayIndexOf( myByteArray, newLineBytes, searchPoint2 ))
				System.out.println( "*** expected to see 2nd newline after content descriptor line(s)" );
			// Steps over the blank line that ends the headers, so searchPoint2 is now the first
			// data byte.
			searchPoint2 += newLineBytes.length;
				
			// keep reading till you find the element delimiter
			searchPoint1 = arrayIndexOf( myByteArray, elementMarkerBytes, searchPoint2 );
			if ( searchPoint1 == -1 )
				System.out.println( "*** expected to find the element delimiter" );

			HttpElement newStreamData = new HttpElement();
			// The element points into the shared request buffer. startPoint and length mark its
			// bytes.
			newStreamData.byteArray = myByteArray;
			newStreamData.startPoint = searchPoint2;
			// Excludes the line ending that comes before the next delimiter. Example: data at 100,
			// next delimiter at 110, CRLF gives length 8.
			newStreamData.length = searchPoint1 - newLineLength - searchPoint2;
			
			if ( elementFilename != null ) {
				// Get the part of the filename after the last backslash
				if ( elementFilename.indexOf( '\\' ) >= 0 )
					elementFilename = elementFilename.substring( elementFilename.lastIndexOf( '\\' ) + 1 );
				// Keeps only the part after the last backslash, so a full client path becomes a
				// bare name.
				newStreamData.filename = elementFilename;
				newStreamData.contentType = elementContentType;
			} else {
				if ( showData )
					System.out.println( "... element name: " + elementName + " value: " +
							new String( newStreamData.byteArray, newStreamData.startPoint, newStreamData.length ));
			}

			if ( elementName == null && showData )
				System.out.println( "*** null element name" );
			
			Object hashObj;
			// A second part with the same name turns the entry into a list, kept in arrival order.
			if (( hashObj = myHash.get( elementName )) == null ) {
				myHash.put( elementName, newStreamData );
				
			} else {
				if ( hashObj.getClass() == HttpElement.class ) {  // found, but only one
					ArrayList<HttpElement> multItemElementAL = new ArrayList<HttpElement>( 10 );
					multItemElementAL.add((HttpElement)hashObj );
					multItemElementAL.add( newStreamData );
					myHash.put( elementName, multItemElementAL );
					
				} else if ( hashObj.getClass() == ArrayList.class ) {
					@SuppressWarnings("unchecked")
					ArrayList<HttpElement> multItemElementAL = (ArrayList<HttpElement>)hashObj;
					multItemElementAL.add( newStreamData );
				}
			}
		} // loop for each element in HTML message
	}

	/**
	 * Searches for the first occurrence of the given search string in the given text, starting at startSearchPoint
	 * 
	 * @param inArray byte[] - the array to search for in
	 * @param searchBytes byte[] - bytes to search for
	 * @param startSearchPoint - beginning point for the search in the array
	 * @return int representating offset that was found, and -1 if search string is not found
     */
	private int arrayIndexOf( byte[] inArray, byte[] searchBytes, int startSearchPoint )
	{
		// If fewer bytes remain than the pattern needs, no match is possible.
		if ( searchBytes.length > inArray.length - startSearchPoint )
			return -1;  // search string is bigger than what is left of the array - no match possible
		
		int ii = startSearchPoint;
		int lastStartPoint = startSearchPoint;
		while ( true ) {
			if ( ii >= inArray.length )
				return -1;  // ran past the end of the array
			boolean innerFoundMatch = true;
			for ( int jj = 0; jj < searchBytes.length && innerFoundMatch; jj++ ) {
				// ii advances even on a mismatch, so it is reset below to one past the last
				// candidate start.
				if ( inArray[ii] != searchBytes[jj] )
					innerFoundMatch = false;
				++ii;
			}
			
			if ( innerFoundMatch )
				return lastStartPoint;
			if ( ii >= inArray.length || searchBytes.length > inArray.length - (++lastStartPoint) )
				return -1;  // search string is bigger than what is left of the array - no match possible
			// Tries the next start position; this is a plain byte-by-byte search.
			ii = lastStartPoint;
		}

	}
	
	/**
	 * Returns the String value of an element that was found in the HttpReader. If the element appears more than once,
	 * then NULL is returned. If the element is a file, then this will return it as a String, without 
	 * regard for how binary it might be.
	 * @param inName The name of the element (i.e., the HTML name) whose value you are seeking
	 * @return String - representing the value of the element, or NULL if no single value existed
	 */
	public String getStringValue( String inName )
	{
		Object httpElementObj = myHash.get( inName );
		
		// A repeated name returns null; use getStringValues for those.
		if ( httpElementObj != null && httpElementObj.getClass() == HttpElement.class )
			return getStringValueFromHttpElement( (HttpElement) httpElementObj );
		else
			return null;
	}
	
	/**
	 * Returns as a String array all of the values found in elements whose name is inName. If none, returns NULL.
	 * If 1 is found, returns 1. If more than 1 is found, returns all (in the order in which they were found)
	 * @param inName The name of the element whose values you are seeking
	 * @return String[] - the values of the element, or NULL if none existed
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public String [] getStringValues( String inName )
	{
		Object httpElementObj = myHash.get( inName );
		
		if ( httpElementObj == null )
			return null;
		
		if ( httpElementObj.getClass() == HttpElement.class ) {
			String[] retArray = new String[1];
			retArray[0]= getStringValueFromHttpElement( (HttpElement) httpElementObj );
			return retArray;
		} else if ( httpElementObj.getClass() == ArrayList.class ) {
			ArrayList httpElementAL = (ArrayList)httpElementObj;
			if ( httpElementAL.size() == 0 )
				return null;
			
			String[] retArray = new String[httpElementAL.size()];
			for ( int ii = 0; ii < httpElementAL.size(); ii++ ) {
				retArray[ii] = getStringValueFromHttpElement( (HttpElement) httpElementAL.get( ii ));
			}
			return retArray;
		} else {
			return null;
		}
	}
	

	/**
	 * Converts a single HttpElement into a String value that reflects its contents
	 * @param inHttpElement The element to convert
	 * @return String representation of the inHttpElement
	 */
	private String getStringValueFromHttpElement( HttpElement inHttpElement )
	{
		if ( inHttpElement == null )
			return null;
		// Returns early because the decode loop always consumes at least one byte.
		if ( inHttpElement.length == 0 )
			return "";
		
		StringBuffer retSB = new StringBuffer( inHttpElement.length );
		boolean doLoop = true;
		int holdPtr = inHttpElement.startPoint;
		while ( doLoop ) {
			// Each call consumes 1 to 4 bytes. The loop ends once the pointer reaches or passes
			// the element's end.
			holdPtr = utf8Translate( inHttpElement.byteArray, holdPtr, retSB );
			if ( holdPtr >= inHttpElement.startPoint + inHttpElement.length )
				doLoop = false;
		}
		
		return retSB.toString();
	}

	/** Bytes in messages containing HTML are encoded in some version of UTF-8. The method translates one or more of 
	 * those bytes (as appropriate) into a single char.
	 * @param byteArray The byte array containing the bytes to translate
	 * @param startPoint The point in the array at which to begin the translation
	 * @param inSB StringBuffer into which the char will be appended
	 * @return int representing the point in byteArray, in case it needs to be called again
	 */
	private int utf8Translate(byte[] byteArray, int startPoint, StringBuffer inSB) 
	{
	    // Java bytes are signed, so values of 0 or more are ASCII (0x00 to 0x7F).
	    if (byteArray[startPoint] >= 0) {  // i.e., high bit is 0 - 1-byte sequence
	        inSB.append( (char) byteArray[startPoint++] );

	    } else if (byteArray[startPoint] < (byte) 0xe0) {  // 2-byte sequence
	        // Bytes 0x80 to 0xDF, which are below (byte)0xe0 = -32, are taken as 2-byte leads.
	        // Example: C3 A9 gives 3*64 + 41 = 233, which is é.
	        int holdInt = byteArray[startPoint];
	        holdInt &= 0x1f;
			holdInt *= 64;
			char holdChar = (char)holdInt;

			holdInt = byteArray[startPoint + 1];
			holdInt &= 0x3f;
			holdChar += (char)holdInt;

			inSB.append( holdChar );
			startPoint += 2;

	    } else if (byteArray[startPoint] < (byte) 0xf0) {  // 3-byte sequence
			// Example: E2 82 AC gives 2*4096 + 2*64 + 44 = 8364 (0x20AC).
			int holdInt = byteArray[startPoint];
			holdInt &= 0x0f;
			holdInt *= 4096;
			char holdChar = (char)holdInt;

			holdInt = byteArray[startPoint+1];
			holdInt &= 0x3f;
			holdInt *= 64;
			holdChar += (char)holdInt;

			holdInt = byteArray[startPoint + 2];
			holdInt &= 0x3f;
			holdChar += (char)holdInt;

			inSB.append( holdChar );
			startPoint += 3;

	    } else {  // 4 byte sequence (skipped)
			// A 4-byte sequence is consumed but appends nothing, so characters outside the 16-bit
			// char range are dropped.
			startPoint += 4;
	    }
	    
		return startPoint;
	}

    /**
     * Returns an array of HttpElements that are associated with the given key in the HttpReader
     * @param inKey The name of the element
     * @return HttpElement[] - array of HttpElements
     */
	@SuppressWarnings("unchecked")
	public HttpElement[] getHttpElements( String inKey )
	{
		if ( myHash == null )
			return null;
		
		Object httpElementObj = myHash.get( inKey );
		if ( httpElementObj == null )
			return null;
		
		if ( httpElementObj.getClass() == HttpElement.class ) {
	        HttpElement[] elements = new HttpElement[1];
	        elements[0] = (HttpElement)httpElementObj;
	        return elements;
		} else if ( httpElementObj.getClass() == ArrayList.class ) {
			ArrayList<HttpElement> elementsAL= (ArrayList<HttpElement>)httpElementObj;
	        // Returns a new array. The stored list is not exposed through it.
	        return elementsAL.toArray( new HttpElement[0] );
		} else
			return null;
	}
	
	/**
	 * Reports whether inKey is attached to a single element, or to more than one
	 * @param inKey The name of the element
	 * @return boolean - true if it has multiple, false if it has only one (or less)
	 */
	public boolean hasMultipleElements( String inKey )
	{
		Object httpElementObj = myHash.get( inKey );
		if ( httpElementObj == null )
			return false;

		// Any stored value other than a single HttpElement counts as multiple.
		return httpElementObj.getClass() == HttpElement.class ? false : true;
	}
	
	/**
	 * Encapsulates all of the information needed to fully describe one element that was read from the input.
	 * If this is a file, it will also contain the bytes making up that file, as well as the
	 * filename and content type.
	 */
	public class HttpElement 
	{
	    public String filename;
	    public String contentType;
	    /**
	     * This is the whole request buffer, not just this element's bytes.
	     */
	    public byte[] byteArray;
	    public int length;
	    /**
	     * Offset of the first data byte in byteArray.
	     */
	    public int startPoint;
	}
}
