package edu.stanford.hiv.webservices;

import edu.stanford.hiv.utilities.Location;

import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Calendar;

public final class Logger {
	public static Logger instance = null;
	private final String logDir;
	
	private Logger() {
		this.logDir = Location.joinFileNames(Location.projectRootDirectory(),"08_Environment/webservices/logs");
	}
	
	public static synchronized Logger getInstance() {
		if (Logger.instance == null) {
			Logger.instance = new Logger();
		}
		return Logger.instance;
	}
	
	/*
	 * Logs an entry to a file.
	 * @param key the user's key
	 * @param method the name of the web service being called
	 * @param msg additional params for logging, formatted as XML
	 */
	public synchronized void log(String key, String method, String msg) {
		if (key == null) {
			key = "(null)";
		}
		if (method == null) {
			method = "(null)";
		}
		if (msg == null) {
			msg = "";
		}
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;	// month is zero based 
		// One file per calendar month, e.g. "webservices.2024-3.log"; the month is not
		// zero-padded.
		String logFile = new StringBuilder("webservices.").append(year).append("-").append(month).append(".log").toString();
		String fileName = Location.joinFileNames(logDir, logFile);
		try (FileOutputStream file = new FileOutputStream(fileName, true)) {
			// Get a Java FileChannel...
			FileChannel channel = file.getChannel();
			// Now lock the entire file...
			FileLock lock = channel.lock();
			String logMsg = new StringBuilder("<entry>\n    <time>")
				.append(cal.getTime().toString())
				.append("</time>\n")
				.append("    <method>")
				.append(method).append("</method>\n    <key>")
				.append(key).append("</key>\n")
				.append(msg).append("</entry>\n\n").toString();
			// Uses the platform default charset; the entry is not escaped, so key, method and msg
			// go into the XML as given.
			file.write(logMsg.getBytes());
			lock.release();
			channel.close();
		}
		catch (Exception e) {
			// Do nothing
		}
	}
}
