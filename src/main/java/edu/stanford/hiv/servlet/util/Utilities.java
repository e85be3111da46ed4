/*
 * Builds the fixed HTML text that wraps an error message: a prologue with the page head and site
 * masthead, and an epilogue with the bottom navigation and footer. Each getter builds its string
 * on the first call, stores it in a static field and returns that same string on later calls. A
 * caller writes the prologue, then its own message markup, then the epilogue, because the body and
 * html elements opened by the first string are closed only by the second.
 */
package edu.stanford.hiv.servlet.util;

public class Utilities
{

	/**
	 * Holds the built prologue. Null means it has not been built yet. Because the field is public,
	 * any non-null value assigned from outside is returned as it stands and is never rebuilt.
	 */
	public static String errorPrologue;
	public static String errorEpilogue;

	/**
	 * Returns the text that opens the document and body through the end of the masthead. Page
	 * content goes after it.
	 */
	public static String getErrorPrologue()
	{
		// Only a null field triggers a build, so later calls cost one field read.
		if ( errorPrologue == null ) {
			// 1000 is only a starting capacity. The builder grows if the text is longer.
			StringBuilder outSB = new StringBuilder( 1000 );
			outSB.append( "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3c.org/TR/1999/REC-html401-19991224/loose.dtd\">\n" );
			outSB.append( "<html>\n" );
			outSB.append( "<head>\n" );
			outSB.append( "  <title>HIV Drug Resistance Database</title>\n" );
			outSB.append( "  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n" );
			outSB.append( "  <meta content=\"MSHTML 6.00.2900.2604\" name=\"GENERATOR\">\n" );
			outSB.append( "<link href=\"http://resistdb.example/css/hivdb.css\" type=\"text/css\" rel=\"stylesheet\" />\n" );
			outSB.append( "</head>\n" );
			outSB.append( "<body>\n" );
			outSB.append( "<a name=\"top\"></a>\n" );
			outSB.append( "<div id=\"masthead\"><a href=\"http://resistdb.example\"><img alt=\"Sample Institute HIV Drug Resistance Database - A curated public database designed to represent, store, and analyze the divergent forms of data underlying HIV drug resistance.\" src=\"http://resistdb.example/images/header.gif\" border=\"0\" width=680 height=53>\n" );
			outSB.append( "<h1>A curated public database designed to represent, store, and analyze the divergent forms of data underlying HIV drug resistance.</h1></a></div>\n" );

			errorPrologue = outSB.toString();
		}
		
		return errorPrologue;
	}
	
	/**
	 * Returns the text that finishes the page: the navigation table, the footer, and the closing
	 * body and html tags that the prologue leaves open.
	 */
	public static String getErrorEpilogue()
	{
		// Built lazily and cached in the same way as the prologue.
		if ( errorEpilogue == null ) {
			StringBuilder outSB = new StringBuilder( 1500 );
			outSB.append( "<div class=\"dotted\"></div>\n" );
			outSB.append( "<table id=\"botnav\">\n" );
			outSB.append( "    <tr><td valign=\"top\">\n" );
			outSB.append( "        <h4>The Team</h4>\n" );
			outSB.append( "        <ul>\n" );
			outSB.append( "           <li><a href=\"http://resistdb.example/pages/contactUs.html\">Who We Are & How to Contact Us</a></li>\n" );
			outSB.append( "           <li><a href=\"http://resistdb.example/pages/publications.html\">Publications</a></li>\n" );
			outSB.append( "           <li><a href=\"http://resistdb.example/pages/acknowledgements.html\">Acknowledgements</a></li>\n" );
			outSB.append( "\t   <li><a href=\"http://resistdb.example/pages/news/index.html\">News</a></li>\n" );
			outSB.append( "\t   <li><a href=\"http://resistdb.example/pages/FAQ/FAQ.html\">Terms of Use / FAQs</a></li>\n" );
			outSB.append( "        </ul>\n" );
			outSB.append( "        </td>\n" );
			outSB.append( "        <td class=\"spacer\"> </td>\n" );
			outSB.append( "        <td valign=\"top\">\n" );
			outSB.append( "        <h4>The Data</h4>\n" );
			outSB.append( "        <ul>\n" );
			outSB.append( "           <li><a href=\"http://resistdb.example/pages/documents.html\">User Guide & Database Documents</a></li>\n" );
			outSB.append( "           <li><a href=\"http://resistdb.example/cgi-bin/Summary.cgi\">Database Statistics</a></li>\n" );
			outSB.append( "           <li><a href=\"http://resistdb.example/pages/links.html\">HIV Treatment Websites</a></li>\n" );
			outSB.append( "           <li><a href=\"http://resistdb.example/pages/resources.html\">Additional Resources</a></li>\n" );
			outSB.append( "       </ul>\n" );
			outSB.append( "       </td>\n" );
			outSB.append( "   </tr>\n" );
			outSB.append( "</table>\n" );
			outSB.append( "</div>\n" );
			outSB.append( "<!-- FOOTER -->\n" );
			outSB.append( "<div id=\"footer\">&copy; 1998-2008. All Rights Reserved. Questions?\n" );
			outSB.append( "Contact <a href=\"mailto:curator1@resistdb.example, curator2@resistdb.example, curator3@resistdb.example, curator4@resistdb.example\">HIVDB</a>\n" );
			outSB.append( "</div>\n" );
			outSB.append( "</body>\n" );
			outSB.append( "</html>\n" );

			errorEpilogue = outSB.toString();
		}
		
		return errorEpilogue;
	}
}
