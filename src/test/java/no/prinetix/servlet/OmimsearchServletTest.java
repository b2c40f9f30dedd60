/*
 * Starts an embedded Jetty server on a free port with the web application, over the index that
 * TestCollection builds, and drives it over HTTP. request opens a connection and, when a form
 * string is given, sends it as the body, which makes the request a POST. body requires status 200
 * before reading. A default cookie manager keeps any cookie the application sets across requests.
 * Search pages are checked against the cluster files the indexer wrote, so a hit counts only if it
 * belongs to the cluster the page names.
 */
package no.prinetix.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.prinetix.engine.TestCollection;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Deploys src/main/webapp, web.xml and searchform.jsp included, on an index the real indexer builds. */
public class OmimsearchServletTest {

	private static Server server;
	private static String base;

	@BeforeClass
	public static void deploy() throws Exception {
		TestCollection.index();
		CookieHandler.setDefault(new CookieManager());
		// Port 0 lets the system pick a free port; the port actually bound is read from the first
		// connector once the server has started.
		server = new Server(0);
		// Adds annotation processing to the server's default configuration list, ahead of the
		// jetty-web.xml step, so servlet annotations in the application are read as well as
		// web.xml.
		Configuration.ClassList.setServerDefault(server).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
				"org.eclipse.jetty.annotations.AnnotationConfiguration");
		// The relative path is resolved against the working directory, which TestCollection
		// describes as target/.
		server.setHandler(new WebAppContext("../src/main/webapp", "/"));
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/omimsearch/";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static HttpURLConnection request(String path, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		if (form != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				// The form is sent as given, without URL encoding, so tests pass only values that
				// need none, such as the letter-only test words.
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		return connection;
	}

	private static byte[] body(HttpURLConnection connection) throws Exception {
		assertEquals(200, connection.getResponseCode());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			byte[] buffer = new byte[4096];
			for (int read; (read = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, read);
			}
		}
		return bytes.toByteArray();
	}

	private static String page(String path, String form) throws Exception {
		return new String(body(request(path, form)), StandardCharsets.UTF_8);
	}

	/** The page shows a cluster and hits; each hit is a document of that cluster's file. */
	private static void assertHitsOfShownCluster(String page, String clustering) throws Exception {
		Matcher cluster = Pattern.compile("Cluster (\\d+)").matcher(page);
		assertTrue(page, cluster.find());
		// The page numbers clusters from 1 while the files start at cluster0, hence the minus one.
		List<String> members = TestCollection.clusterPaths(clustering, Integer.parseInt(cluster.group(1)) - 1);
		// Each hit link carries only a six-digit file name, so it is prefixed with the collection
		// folder before it is looked up among the cluster's full paths.
		Matcher hit = Pattern.compile("href=\"OMIMCollection\\?docID=(\\d{6}\\.txt)\"").matcher(page);
		int hits = 0;
		for (; hit.find(); hits++) {
			assertTrue(hit.group(1), members.contains("C:/indexDirectory/OMIMCollection/" + hit.group(1)));
		}
		assertTrue(page, hits > 0);
	}

	@Test
	public void searchPageShowsTheForm() throws Exception {
		String page = page("", null);
		assertTrue(page, page.contains("<form method=\"post\" action=\"Search\">"));
		assertTrue(page, page.contains("name=\"txtTerm\""));
		assertTrue(page, page.contains("<select name=\"algorithm\">"));
	}

	@Test
	public void servletPathWithoutTheClosingSlashLeadsToTheForm() throws Exception {
		// Requesting the address without the closing slash must end on the form page.
		// HttpURLConnection follows the redirect, so getURL afterwards gives the final address,
		// which must equal base.
		HttpURLConnection connection = (HttpURLConnection) new URL(base.substring(0, base.length() - 1)).openConnection();
		String page = new String(body(connection), StandardCharsets.UTF_8);
		assertTrue(page, page.contains("<form method=\"post\" action=\"Search\">"));
		assertEquals(base, connection.getURL().toString());
	}

	@Test
	public void unknownActionIsNotFound() throws Exception {
		assertEquals(404, request("Unknown", null).getResponseCode());
	}

	@Test
	public void plainSearchShowsHitsOfTheKMeansCluster() throws Exception {
		String page = page("Search", "txtTerm=" + TestCollection.word(28) + "&algorithm=kmeans");
		assertTrue(page, page.contains("value=\"" + TestCollection.word(28) + "\""));
		assertHitsOfShownCluster(page, TestCollection.INDEX);
	}

	@Test
	public void twoStepSearchShowsHitsOfTheTwoStepCluster() throws Exception {
		String page = page("Search", "txtTerm=" + TestCollection.word(28) + "&algorithm=twostep");
		// The chosen algorithm must stay selected in the form shown with the results.
		assertTrue(page, page.contains("<option value=\"twostep\" selected>"));
		assertHitsOfShownCluster(page, TestCollection.INDEX + "TwoStepKMeans/");
	}

	@Test
	public void emptyTermShowsTheFormWithNoHits() throws Exception {
		String page = page("Search", "txtTerm=&algorithm=kmeans");
		// An empty term must yield the no-result message and no download link at all.
		assertTrue(page, page.contains("No document was found."));
		assertTrue(page, !page.contains("docID="));
	}

	@Test
	public void downloadSendsTheDocumentAsAnAttachment() throws Exception {
		HttpURLConnection connection = request("OMIMCollection?docID=100012.txt", null);
		byte[] expected = Files.readAllBytes(Paths.get(TestCollection.path(12)));
		assertEquals(new String(expected, StandardCharsets.UTF_8), new String(body(connection), StandardCharsets.UTF_8));
		// The body must equal file 12 of the collection, and the response must be sent as plain
		// text with the bare file name as the attachment name.
		assertTrue(connection.getContentType().startsWith("text/plain"));
		assertEquals("attachment; filename=\"100012.txt\"", connection.getHeaderField("Content-Disposition"));
	}

	@Test
	public void downloadRefusesAPathOutOfTheCollection() throws Exception {
		// A docID that climbs out of the collection folder with .. must be answered with 400
		// instead of serving the file.
		assertEquals(400, request("OMIMCollection?docID=../luceneIndex/indexInfo/indexStats.txt", null).getResponseCode());
	}
}
