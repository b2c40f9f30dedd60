/*
 * Runs IndexStarter's constructor over the freshly indexed test collection and checks the hit
 * lines it logs to applogger. A temporary appender, printing only the message and a line break,
 * captures those lines, and the finally block removes it even if the constructor throws.
 */
package no.prinetix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class IndexStarterTest {

	@Test
	public void logsEachHitOfTheSampleSearchWithItsSimilarityBestFirst() throws Exception {
		TestCollection.index();
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), log);
		Logger.getLogger("applogger").addAppender(appender);
		try {
			new IndexStarter();
		} finally {
			Logger.getLogger("applogger").removeAppender(appender);
		}

		Matcher hit = Pattern.compile("Dokument (\\d+) i resultatlisten med (\\S+) i likhet").matcher(log.toString());
		int hits = 0;
		double previous = 1.0;
		while (hit.find()) {
			// Hits must be numbered 0, 1, 2 in turn. Each similarity must exceed 0.8 and never
			// rise above the one before, so starting at 1.0 caps the first.
			assertEquals(hits++, Integer.parseInt(hit.group(1)));
			double similarity = Double.parseDouble(hit.group(2));
			assertTrue(similarity > 0.8 && similarity <= previous);
			previous = similarity;
		}
		assertTrue(hits > 0);
	}
}
