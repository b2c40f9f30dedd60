/*
 * Answers a text query against a prebuilt latent-semantic index stored under one directory. The
 * constructor reads the term count, the document count and the rank k. search turns the parsed
 * query into a binary term vector and folds it into k dimensions through the matrices in uk.txt
 * and skinv.txt. It then picks the cluster whose centroid is most cosine-similar and returns that
 * cluster's documents scoring above 0.8. readFile fills the shared _path and _vector lists, and
 * each call overwrites them, so the centroid list must be fully used before the chosen cluster's
 * file is loaded.
 */
package no.prinetix.engine;

import Jama.Matrix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.prinetix.engine.analyzer.OMIMAnalyzer;
import no.prinetix.engine.analyzer.StopWords;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Query;

public class Searcher
{

	private String _srcDirectory;

	private Analyzer _analyzer;
	private Query _query;
	private QueryParser _parser;

	private int _numTerms;
	private int _numDocs;

	private String[] _term; // "radialis ulnaris"
	private int[] _freq;
	private double[] _normFreq;

	private int _k;

	private ArrayList<String> _path;
	private ArrayList<String> _vector;

	private static Logger logger = Logger.getLogger("applogger");

	public Searcher(String strSrcDirectory) throws IOException
	{
		// The argument is joined without a separator, so it must end with one; "/data/" gives
		// "/data/luceneIndex".
		_srcDirectory = strSrcDirectory + "luceneIndex";
		logger.debug("strSrcDirectory: " + _srcDirectory);
		logger.debug("");
		this._analyzer = new OMIMAnalyzer(StopWords.stopTable);
		this._parser = new QueryParser("query", _analyzer);

		// indexStats.txt must hold the term count, the document count and k, one per line; a
		// missing or non-numeric line throws NumberFormatException.
		File src = new File(_srcDirectory + "/indexInfo/indexStats.txt");
		BufferedReader readStats = new BufferedReader(new FileReader(src));
		_numTerms = Integer.parseInt(readStats.readLine());
		_numDocs = Integer.parseInt(readStats.readLine());
		_k = Integer.parseInt(readStats.readLine());
		readStats.close();
	}

	public QueryResultList search(String userQuery, boolean blnTwoStep) throws Exception
	{
		// blnTwoStep benyttes for aa angi om systemet
		// skal bruke Kmeans eller TwoStepKmeans

		String twoStepPath = "/TwoStepKMeans";

		logger.debug("Query: " + userQuery);

		try
		{
			this._query = this._parser.parse(userQuery);
		} catch (Exception e)
		{
			logger.error(e);
			throw e;
		}

		// For plain term queries, printing against the default field "query" drops field prefixes,
		// leaving the analyzed terms separated by spaces.
		String txtTerms = this._query.toString("query");
		_term = txtTerms.split("\\s");
		logger.debug("test: " + _term[0]);

		double[] queryVector = createQueryVec();

		double[] convertedQuery = convertQuery(queryVector);

		if (blnTwoStep)
		{
			this.readFile(_srcDirectory + twoStepPath + "/clusterList/clusterList.txt");
		} else
		{
			this.readFile(_srcDirectory + "/clusterList/clusterList.txt");
		}

		int size = this._path.size();
		logger.debug("size: " + size);

		// Sjekk cluster
		Similarity sim = new Similarity(_k);
		logger.debug("this._k: " + _k);
		double[] simRes = new double[size];

		// Starting at 0 with a strict comparison means ties keep the earliest cluster, and if
		// every similarity is at most 0 or NaN, cluster 0 is chosen.
		double maxSim = 0;
		int position = 0;

		for (int i = 0; i < size; i++)
		{
			double[] cluster = this.readVector(this._vector.get(i));

			simRes[i] = sim.similarity(convertedQuery, cluster);
			logger.debug("simRes: " + simRes[i]);
			logger.debug("");

			if (maxSim < simRes[i])
			{
				maxSim = simRes[i];
				position = i;
			}
		}

		// Finn terminene i klyngen
		if (blnTwoStep)
		{
			// This reload replaces the centroid entries in _path and _vector; the file name uses
			// the zero-based index.
			this.readFile(_srcDirectory + twoStepPath + "/clusterList/cluster" + position + ".txt");
		} else
		{
			this.readFile(_srcDirectory + "/clusterList/cluster" + position + ".txt");
		}

		logger.debug("");
		logger.debug("Klyngenummer: " + position);
		logger.debug("");

		size = this._path.size();

		QueryResultList lstResult = new QueryResultList();
		// Reported one-based, so cluster0.txt becomes cluster 1.
		lstResult.setClusterID(position + 1);

		logger.debug("lstResult opprettet");
		logger.debug("");

		for (int j = 0; j < size; j++)
		{
			double[] doc = this.readVector(this._vector.get(j));

			String path = this._path.get(j);
			int textSize = path.length();

			double tmpSim = sim.similarity(convertedQuery, doc);

			// Each document is compared with the query, not the centroid; a NaN similarity never
			// passes.
			if (tmpSim > 0.8)
			{
				// The id is the six characters before the last four, e.g. ".../123456.txt" gives
				// "123456"; a path shorter than ten characters throws
				// StringIndexOutOfBoundsException.
				QueryResult result = new QueryResult(path.substring(textSize - 10, textSize - 4), path, tmpSim);
				lstResult.addResult(j, result);
			}
		}

		return lstResult;
	}

	/**
	 * Computes the 1×k row queryVector × (uk × skinv), rereading both matrices from disk on every
	 * call.
	 */
	private double[] convertQuery(double[] queryVector) throws Exception
	{
		Matrix uk = new Matrix(_numTerms, _k);
		Matrix skinv = new Matrix(_k, _k);
		// Jama packs the array column-wise into one row, giving a 1×_numTerms matrix.
		Matrix queryT = new Matrix(queryVector, 1);

		double[] tmpVec;
		double[] convertedQuery = new double[_k];
		int x = 0;

		BufferedReader ukReader = new BufferedReader(new FileReader(_srcDirectory + "/SVD/uk.txt"));
		BufferedReader skinvReader = new BufferedReader(new FileReader(_srcDirectory + "/SVD/skinv.txt"));

		String line;
		// Line x fills row x; only the first _k numbers are used, a shorter line or more than
		// _numTerms lines throws ArrayIndexOutOfBoundsException, and rows the file lacks stay
		// zero.
		while ((line = ukReader.readLine()) != null)
		{
			tmpVec = this.readVector(line);
			for (int j = 0; j < _k; j++)
			{
				uk.set(x, j, tmpVec[j]);
			}
			x++;
		}

		ukReader.close();
		x = 0;

		while ((line = skinvReader.readLine()) != null)
		{
			tmpVec = this.readVector(line);
			for (int j = 0; j < _k; j++)
			{
				skinv.set(x, j, tmpVec[j]);
			}
			x++;
		}

		skinvReader.close();

		// Jama throws IllegalArgumentException if the inner dimensions disagree.
		Matrix conQuery = queryT.times(uk.times(skinv));

		for (int i = 0; i < _k; i++)
		{
			convertedQuery[i] = conQuery.get(0, i);
		}

		return convertedQuery;
	}

	/**
	 * Splits on single whitespace characters, so adjacent spaces yield an empty token and
	 * NumberFormatException; the length is the token count, not _k.
	 */
	public double[] readVector(String docVector)
	{
		String[] tmp = docVector.split("\\s");

		int vectorSize = tmp.length;
		double[] vector = new double[vectorSize];

		for (int i = 0; i < vectorSize; i++)
		{
			vector[i] = Double.parseDouble(tmp[i]);
		}

		return vector;
	}

	/**
	 * The file must have an even number of lines, or the last path has no vector and search throws
	 * IndexOutOfBoundsException on reaching it.
	 */
	private void readFile(String filePath) throws Exception
	{
		File file = new File(filePath);
		int lineNumber = 0;

		BufferedReader fileReader = new BufferedReader(new FileReader(file));
		this._path = new ArrayList<String>();
		this._vector = new ArrayList<String>();

		String line;

		while ((line = fileReader.readLine()) != null)
		{
			// linje 0, 2, 4, 6 osv. inneholder filsti (path)
			// linje 1, 3, 5, 7 osv. inneholder vektor til det
			// foregaaende dokumentet
			if (lineNumber % 2 == 0)
			{
				this._path.add(line);
			} else
			{
				this._vector.add(line);
			}
			lineNumber++;
		}
		fileReader.close();

	}

	private double[] createQueryVector() throws Exception
	{
		// Ville dette gitt en normalisert vektor eller ikke?

		// finnes det en/flere termer i query?
		int size = _term.length;

		double[] queryVector = new double[_numTerms];

		// koble query opp i indeksen
		for (int i = 0; i < size; i++)
		{
			int pos = findTermInIndex(_term[i]);
			logger.debug("POSISJON: " + pos);
			logger.debug("");
			if (pos != -1)
			{
				queryVector[pos] = 1;
			}
		}

		return queryVector;
	}

	private double[] createQueryVec() throws Exception
	{

		// Ville dette gitt en normalisert vektor eller ikke?

		double[] queryVector = new double[_numTerms];

		ArrayList<Integer> pos = findTermsInIndex(_term);

		int size = pos.size();

		for (int i = 0; i < size; i++)
		{
			logger.debug("POSISJON: " + pos.get(i));
			logger.debug("");
			// Positions are distinct, and setting 1 keeps the vector binary.
			queryVector[pos.get(i)] = 1;
		}

		return queryVector;

	}

	private void normQueryFreq(String[] queryTerms)
	{

		ArrayList<String> queryFreq = reduceQuery(queryTerms);

		// freq for term[i] = freq[i]
		int querySize = queryFreq.size();

		_freq = new int[querySize];
		_term = new String[querySize];

		for (int query = 0; query < querySize; query++)
		{
			String[] splitRes = queryFreq.get(query).split("\\s");
			_term[query] = splitRes[0];
			_freq[query] = Integer.parseInt(splitRes[1]);
		}

		int maxFreq = findMaxFreq();

		_normFreq = new double[querySize];

		for (int freqNumber = 0; freqNumber < querySize; freqNumber++)
		{
			_normFreq[freqNumber] = 0.5 + 0.5 * _freq[freqNumber] / maxFreq;
		}

	}

	private int findMaxFreq()
	{
		// finner storste forekomst i query til en eller flere terme
		int maxFreq = _freq[0];
		int size = _freq.length;

		for (int query = 1; query < size; query++)
		{
			int tmpFreq = _freq[query];
			if (maxFreq < tmpFreq)
			{
				maxFreq = tmpFreq;
			}
		}
		return maxFreq;
	}

	private ArrayList<String> reduceQuery(String[] queryTerms)
	{
		// freuencyted of the query terms
		ArrayList<String> reducedQuery = new ArrayList<String>();

		int numQueryTerms = queryTerms.length;

		for (int term = 0; term < numQueryTerms; term++)
		{
			int numTerms = 1;
			String tmpTerm = queryTerms[term];

			if (!reducedQuery.contains(tmpTerm))
			{
				for (int nextTerms = 1; nextTerms < numQueryTerms; nextTerms++)
				{
					if (queryTerms[term].equals(queryTerms[nextTerms]))
					{
						numTerms++;
					}
				}

				tmpTerm = tmpTerm + " " + numTerms;
				reducedQuery.add(tmpTerm);
			}
		}
		return reducedQuery;
	}

	// Drops the last character of the term and makes the one before it
	// optional; the term text itself is matched literally. A term of one or
	// two characters would leave nothing required, so it is matched whole
	private String termPattern(String term)
	{
		// For "radialis" the stem is "radiali", so any text containing "radial" matches; an empty
		// term throws StringIndexOutOfBoundsException.
		String stem = term.substring(0, (term.length() - 1));
		if (stem.length() < 2) return Pattern.quote(term);
		int last = stem.length() - 1;
		return Pattern.quote(stem.substring(0, last)) + Pattern.quote(stem.substring(last)) + "?";
	}

	private int findTermInIndex(String term) throws Exception
	{
		int termPos = 0;
		boolean found = false;

		BufferedReader termReader = new BufferedReader(new FileReader(_srcDirectory + "/indexInfo/termOverview.txt"));

		String text;

		while ((text = termReader.readLine()) != null)
		{
			// termer i indeksen kan ha ending pa etterhvert
			// trenger derfor kun soke etter de ti-femten
			// forste tigennene
			if (findSubstring(termPattern(term), text))
			{
				found = true;
				break;
			}
			termPos++;
		}

		termReader.close();
		if (!found)
		{
			termPos = -1;
		}

		return termPos;
	}

	/**
	 * Each line's zero-based position in termOverview.txt is its term row; one query term can mark
	 * several rows, positions come out ascending, and each must be below _numTerms.
	 */
	private ArrayList<Integer> findTermsInIndex(String[] terms) throws Exception
	{
		BufferedReader termReader = new BufferedReader(new FileReader(_srcDirectory + "/indexInfo/termOverview.txt"));

		ArrayList<Integer> arrTermPos = new ArrayList<Integer>();

		String text;

		int termPos = 0;

		while ((text = termReader.readLine()) != null)
		{

			for (int i = 0; i < terms.length; i++)
			{
				String term = terms[i];

				// termer i indeksen kan ha ending pa etterhvert
				// trenger derfor kun soke etter de ti-femten
				// forste tigennene
				if (findSubstring(termPattern(term), text))
				{
					arrTermPos.add(termPos);
					break;
				}

			}

			termPos++;
		}
		termReader.close();

		return arrTermPos;

	}

	private boolean findSubstring(String strPattern, CharSequence input)
	{
		Pattern pattern = Pattern.compile(strPattern);
		Matcher matcher = pattern.matcher(input);

		return matcher.find();
	}

}
