/*
 * Analyzer shared by indexing (Garcia, Indexer) and query parsing (Searcher), so query terms come
 * out as the index's terms do: split on non-letters, lower-cased, stop words dropped.
 */
package no.prinetix.engine.analyzer;

import java.io.Reader;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.LowerCaseTokenizer;
import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.TokenStream;

public class OMIMAnalyzer extends Analyzer {

	private Set _stopSet;

	public OMIMAnalyzer(String[] stopTable) {
		_stopSet = StopFilter.makeStopSet(stopTable);
	}

	public TokenStream tokenStream(String fieldName, Reader reader) {
		return new StopFilter(new LowerCaseTokenizer(reader), _stopSet);
	}
}
