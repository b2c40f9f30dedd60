/*
 * Compares lists of hit IDs from a Searcher on the index built once for the class. Each query
 * variant is checked against a plain search for word 28, which TestCollection places in files 11
 * to 14.
 */
package no.prinetix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class SearcherTest {

	@BeforeClass
	public static void indexCollection() throws Exception {
		TestCollection.index();
	}

	private static List<String> hits(String query) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (QueryResult result : new Searcher("C:/indexDirectory/").search(query, false).getResultCol()) {
			ids.add(result.getID());
		}
		return ids;
	}

	@Test
	public void queryTermsAreLowerCasedAndStopWordsDroppedAsInTheIndex() throws Exception {
		List<String> expected = hits(TestCollection.word(28));
		assertFalse(expected.isEmpty());
		// "The" and "and" must be dropped as stop words and the upper-cased term lower-cased, so
		// both the IDs and their order must match.
		assertEquals(expected, hits("The " + TestCollection.word(28).toUpperCase() + ", and"));
	}

	@Test
	public void aOneLetterTermThatNoIndexTermHoldsLeavesTheHitsAsTheyAre() throws Exception {
		assertEquals(hits(TestCollection.word(28)), hits(TestCollection.word(28) + " \u00f8"));
	}

	@Test
	public void searchLeavesNoIndexFileOpen() throws Exception {
		// Counting entries of /proc/self/fd gives this process's open descriptors; the search must
		// not leave more than were open before it.
		int open = new File("/proc/self/fd").list().length;
		hits(TestCollection.word(28));
		assertTrue(new File("/proc/self/fd").list().length <= open);
	}
}
