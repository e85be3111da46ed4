/*
 * Runs the web app in an embedded Jetty server on a free port, serving src/main/webapp, and sends
 * real HTTP requests to it. Before the server starts, start reaches Registrar's static properties
 * by reflection and points JSierraHttpSubmitFile at a temporary file. The servlet then writes each
 * multipart request it reads to that file. The tests post multipart and url-encoded forms, then
 * check the HTML, the saved request bytes and the PNG chart. stop shuts the server down and undoes
 * the property change.
 */
package edu.stanford.hiv.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.stanford.hiv.TestSequences;
import edu.stanford.hiv.servlet.util.HttpReader;
import edu.stanford.hiv.utilities.Registrar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web app as its web.xml maps it: the form page, the two analyses through the XSL, and the
 * chart image.
 */
public class WebAppTest {

	/**
	 * All tests share these. settings is the object Registrar itself holds, so a property set here
	 * is seen by the servlet.
	 */
	private static Server server;
	private static String base;
	private static Properties settings;
	private static File submitFile;

	@BeforeClass
	public static void start() throws Exception {
		// The servlet saves each multipart request it reads to the file JSierraHttpSubmitFile names.
		Field field = Registrar.class.getDeclaredField("properties");
		// setAccessible lets the test read the field whatever its declared access.
		field.setAccessible(true);
		settings = (Properties) field.get(null);
		// createTempFile creates the file now, so the path exists before the servlet first writes
		// to it.
		submitFile = File.createTempFile("submit", ".bin");
		settings.setProperty("JSierraHttpSubmitFile", submitFile.getPath());
		// Port 0 lets the system pick a free port. The real port can only be read from the
		// connector after start.
		server = new Server(0);
		server.setHandler(new WebAppContext("src/main/webapp", "/"));
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		// Removing the property keeps later code in the same JVM from writing to the deleted file.
		settings.remove("JSierraHttpSubmitFile");
		submitFile.delete();
	}

	/**
	 * Sends a GET when body is null and a POST otherwise, since setDoOutput switches
	 * HttpURLConnection to POST. getInputStream throws on an error status, so a failing servlet
	 * fails the test.
	 */
	private static byte[] request(String path, String contentType, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body);
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(bytes);
		}
		return bytes.toByteArray();
	}

	/**
	 * Builds one multipart section for boundary XyZ. Callers append the closing "--XyZ--" line
	 * themselves.
	 */
	private static String part(String name, String value) {
		return "--XyZ\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n" + value + "\r\n";
	}

	@Test
	public void formPageAnalyzesSequences() throws Exception {
		assertTrue(new String(request("", null, null)).contains("name=\"sequence_data\""));
		// OutputAnalysis is repeated once per requested analysis, and Date is sent empty.
		String body = part("action", "ANALYZE") + part("sequence_data", ">web1\n" + TestSequences.pr("30:AAT")
				+ TestSequences.rt("184:GTG")) + part("Name", "from the form") + part("Date", "") + part("OutputAnalysis", "QAAnalysis")
				+ part("OutputAnalysis", "MutationScores") + part("OutputAnalysis", "Mutation Comments") + "--XyZ--\r\n";
		String html = new String(request("JSierraServlet", "multipart/form-data; boundary=XyZ", body.getBytes()));
		assertTrue(html.contains("<html"));
		assertTrue(html.contains("from the form"));
		assertTrue(html.contains("web1"));
		assertTrue(html.contains("D30N"));
		assertTrue(html.contains("High-level resistance"));
		// Uses the same chart encoding as GeneTest: only the major position 30 ("be") appears,
		// with no Q part, because D30N is not flagged as an anomaly.
		assertTrue(html.contains("src=\"ChartMakerServlet?ed=PR.Dbe\""));
		assertTrue(html.contains("RT_POS184VI_NRTI"));
	}

	@Test
	public void formPageAnalyzesMutations() throws Exception {
		// The PR list is comma-separated and the RT list is space-separated. pos_RT103=N adds
		// K103N, while pos_RT41=--- must add nothing, as the check for M41 shows.
		String form = "action=ANALYZEM&PR_mutation_text=" + URLEncoder.encode("D30N, L90M", StandardCharsets.UTF_8)
				+ "&RT_mutation_text=" + URLEncoder.encode("M184V T69ins", StandardCharsets.UTF_8) + "&pos_RT103=N&pos_RT41=---"
				+ "&OutputAnalysis=MutationScores";
		String html = new String(request("JSierraServlet", "application/x-www-form-urlencoded", form.getBytes()));
		assertTrue(html.contains("L90M"));
		assertTrue(html.contains("T69i"));
		assertTrue(html.contains("K103N"));
		assertTrue(!html.contains("M41"));
		assertTrue(html.contains("Intermediate resistance"));
		// The same action also works as a GET with its parameters in the query string.
		assertTrue(new String(request("JSierraServlet?action=ANALYZEM&PR_mutation_text=L90M", null, null)).contains("L90M"));
	}

	@Test
	public void everyMultipartRequestIsSaved() throws Exception {
		// body is kept after the loop so HttpReader can parse the last request below.
		byte[] body = null;
		for (String name : new String[] {"first", "second"}) {
			body = (part("action", "ANALYZE") + part("sequence_data", "") + part("Name", name) + "--XyZ--\r\n").getBytes();
			request("JSierraServlet", "multipart/form-data; boundary=XyZ", body);
			// The file holds exactly the latest request, so the second request replaces the first
			// rather than adding to it.
			assertArrayEquals(body, Files.readAllBytes(submitFile.toPath()));
		}
		// The body has no uploaded_file part, so HttpReader returns null for it.
		assertNull(new HttpReader(new ByteArrayInputStream(body), body.length, null).getHttpElements("uploaded_file"));
	}

	@Test
	public void chartImage() throws Exception {
		// A PNG file starts with one non-text byte followed by "PNG", so bytes 1 to 3 identify the
		// image. Without the ed parameter the servlet answers with a "No data" page.
		byte[] png = request("ChartMakerServlet?ed=RT.Qhc.Dbpdz", null, null);
		assertEquals("PNG", new String(png, 1, 3));
		assertEquals("<HTML>No data</HTML>", new String(request("ChartMakerServlet", null, null)));
	}
}
