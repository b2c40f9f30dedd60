/*
 * The stop table handed to OMIMAnalyzer: the English stop-word list that Lucene ships.
 */
package no.prinetix.engine.analyzer;

import org.apache.lucene.analysis.StopAnalyzer;

public class StopWords {

	public static final String[] stopTable = StopAnalyzer.ENGLISH_STOP_WORDS;
}
