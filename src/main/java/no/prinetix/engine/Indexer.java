/*
 * Builds a term-by-document weight matrix from the files of one directory, reduces it with a
 * singular value decomposition of rank 100 (or the document count if smaller), and groups the
 * documents with k-means on the reconstructed matrix. Calls must come in order: the constructor
 * opens an in-memory index writer, setUp adds and commits the files, transferToSVDMatrix reads
 * them back into X and records document paths, and performSVD builds _XRec. createClusters,
 * populateClusters and writeClustersToFile then work on the columns of _XRec. Term and document
 * overviews go under indexInfo and clusters under clusterList, both relative to the working
 * directory.
 */
package no.prinetix.engine;

import Jama.Matrix;
import Jama.SingularValueDecomposition;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import no.prinetix.engine.analyzer.OMIMAnalyzer;
import no.prinetix.engine.analyzer.StopWords;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.demo.FileDocument;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.TermEnum;
import org.apache.lucene.index.TermFreqVector;
import org.apache.lucene.store.RAMDirectory;

/**
 * @component Indexer
 * @file Indexer.java
 * Indexer.java contains methods for indexing of a document collection, and methods for building a cluster space.
 */
public class Indexer
{
	private RAMDirectory _ramDirectory;
	private Analyzer _analyzer;
	private IndexWriter _ramWriter;
	private IndexReader _ramReader;
	/**
	 * X is terms × documents; U, S, V and Vt come from its decomposition, the k suffix marks the
	 * leading k singular triplets, and XRec is their product with the same shape as X.
	 */
	private Matrix _X, _U, _S, _V, _Vt, _Uk, _Sk, _Vtk, _Skinv, _XRec;
	/**
	 * Both counts are set by transferToSVDMatrix; _numTerms is incremented there rather than
	 * reset, so it builds on whatever value it already holds.
	 */
	private int _numTerms, _numDocs;
	/**
	 * Fixed cluster count used by createClusters, populateClusters, recomputeCentroid and
	 * writeClustersToFile alike.
	 */
	private int _numClusters = 5;
	private ClusterList _arrClusters;
	/**
	 * Document paths in index order, so entry i names column i of X and of _XRec.
	 */
	private ArrayList<String> _documents;
	private static Logger logger = Logger.getLogger("applogger");
	
	/**
	 * Default constructor.
	 * Initiates the analyzer and RAMDirectory to be used later on.
	 */
	public Indexer() throws IOException
	{
		_ramDirectory = new RAMDirectory();
		_analyzer = new OMIMAnalyzer(StopWords.stopTable);
		// The third argument true makes the writer create a new, empty index in the RAM
		// directory.
		_ramWriter = new IndexWriter(_ramDirectory, _analyzer, true);
		_numTerms = 0;
		_numDocs = 0;
	}

	/**
	 * Method for adding the documents to be indexed to the IndexWriter.
	 * The creation of Document objects happen by calling Document() from FileDocument.java.
	 *
	 * @param fileDirectory directory specified for files to be indexed.
	 */
	public void setUp(String fileDirectory) throws IOException
	{	
		File collectionFolder = new File(fileDirectory); // get directory for what to index
		// listFiles returns null when the path is not a directory or cannot be read; then
		// nothing is added and the writer stays open.
		File[] contents = collectionFolder.listFiles(); // get content of the directory

		// make sure there are documents to index
		if (contents != null)
		{
			for (int i = 0; i < contents.length; i++)
			{
				// Every entry is passed on, subdirectories included; the order of adding gives
				// each document its number and thus its column in X.
				_ramWriter.addDocument(FileDocument.Document(contents[i]));
			}
			_ramWriter.optimize();
			// Closing commits the added documents so the reader opened in transferToSVDMatrix
			// can see them; the writer cannot be used after this.
			_ramWriter.close();
		}
	}

	/**
	 * Method for transferring term data into a matrix, as a part of the SVD process.
	 * The term data is the stems from the analyzer. Included within this method is also
	 * the computation of weights term x doc, which is then set into the X matrix.
	 */
	public void transferToSVDMatrix() throws Exception
	{
		_ramReader = IndexReader.open(_ramDirectory); // open to read only index
		TermEnum enumTermer = _ramReader.terms(); // enumerate through the terms
		_numDocs = _ramReader.numDocs(); // get number of documents
		int k = 0;
		int maxFreq = 0;
		int termFreqInDoc = 0;
	
		// Terms are counted first because the arrays below need a size; a TermEnum only moves
		// forward, so terms() is called again to collect them.
		while (enumTermer.next())
		{
			_numTerms++;
		}

		// Index k of arr_ni and arr_termer is row k of X, in the index's sorted term order.
		int[] arr_ni = new int[_numTerms]; // holds the document frequency of each term
		String[] arr_termer = new String[_numTerms]; // holds all unique terms
		enumTermer = _ramReader.terms(); // get all terms once again
		
		//Create and initialize directory to write indexInfo
		File termOverviewFile = new File("indexInfo"+File.separator+"termOverview"+".txt");
		// FileWriter throws an IOException if the indexInfo directory does not already exist.
		BufferedWriter termWriter = new BufferedWriter(new FileWriter(termOverviewFile));
	
		// collect terms and their document frequencies
		while (enumTermer.next())
		{
			arr_ni[k] = enumTermer.docFreq(); // n
			arr_termer[k] = enumTermer.term().text(); // all terms
			termWriter.write(enumTermer.term().text());
			termWriter.newLine();
			k++;
		}
		
		termWriter.close();
			
		_X = new Matrix(_numTerms, _numDocs);
		_documents = new ArrayList<String>();
		
		//Create and initialize directory to write indexInfo
		File docOverviewFile = new File("indexInfo"+File.separator+"docOverview"+".txt");
		BufferedWriter docWriter = new BufferedWriter(new FileWriter(docOverviewFile));

		for (int i = 0; i < _numDocs; i++) // each document in index
		{
			// The stored path field is recorded twice, one per line in docOverview.txt and in
			// _documents, so both line i and entry i match column i.
			String docInfo = _ramReader.document(i).get("path"); // document path
			docWriter.write(docInfo);
			docWriter.newLine();
			_documents.add(docInfo);
			
			// One frequency vector per field that stores term vectors; the maximum frequency
			// is taken across all of them.
			TermFreqVector[] termFreqVct = _ramReader.getTermFreqVectors(i);
			maxFreq = findMaxfrequency(termFreqVct);
		
			for (int j = 0; j < arr_ni.length; j++)
			{
				String strTerm = arr_termer[j]; // get term
				double normFreq = 0;
				// Scans every field vector of the document for each term, so filling X costs
				// terms × documents × terms-per-document comparisons.
				termFreqInDoc = findTermFrequencyInDocument(strTerm, termFreqVct); // max freq for term in doc
				// A document without indexed terms has maxFreq 0; its normalised frequencies
				// stay 0 instead of dividing by zero.
				if(maxFreq > 0)
				{
					normFreq = (double) termFreqInDoc/maxFreq; // compute normFreq
				}				
			
				// Weight is (tf / highest tf in the doc) × ln(N / df). Example: a term found 2
				// times in a document whose most frequent term appears 4 times, and present in
				// 2 of 8 documents, gets 0.5 × ln 4 ≈ 0.693. A term present in every document
				// gets ln 1 = 0 across its whole row.
				double idf = Math.log((double) _numDocs/arr_ni[j]); // compute idf
				_X.set(j, i, normFreq*idf); // insert weight
			}
		}
		
		docWriter.close();
	}

	/**
	 * Method that find the highest frequency for all terms in a specific document.
	 *
	 * @param termFreqVct TermFreqVector object for a specific document.
	 * @return highest frequency of all terms for a document.
	 */
	private int findMaxfrequency(TermFreqVector[] termFreqVct) throws Exception
	{
		// Stays 0 when the document has no field vectors or all of them are empty.
		int max = 0;
			
		for(int j = 0; j < termFreqVct.length; j++)
		{
			int[] termFreqs = termFreqVct[j].getTermFrequencies(); // all freqs for terms in specific doc
	
			for(int k = 0; k < termFreqs.length; k++)
			{
				if(termFreqs[k] > max) // is freq greatest so far
				{
					max = termFreqs[k]; // set max freq
				}
			}
		}

		return max;
	}

	/**
	 * Method for retrieval of freqency of a term in a document.
	 *
	 * @param strTerm term to look for
	 * @param termFreqVct TermFreqVector for a document
	 * @return frequency
	 */
	private int findTermFrequencyInDocument(String strTerm, TermFreqVector[] termFreqVct)
	{
		int freq = 0;
		
		for(int i = 0; i < termFreqVct.length; i++)
		{
			TermFreqVector termFreqVector = termFreqVct[i];
			String[] arrTerms = termFreqVector.getTerms(); // all terms in document
			int[] arrFrequencies = termFreqVector.getTermFrequencies(); // frequencies in document
			
			for(int j = 0; j < arrTerms.length; j++)
			{
				String strTermTemp = arrTerms[j]; // get current term
				logger.debug(arrTerms[j]+" - "+arrFrequencies[j]);
				
				// Keeps the highest count when the same term text appears in several field
				// vectors; 0 means the term is absent from this document.
				if (strTermTemp.equals(strTerm) && arrFrequencies[j] > freq)
				{
					freq = arrFrequencies[j]; // number of occurrences of this specific term for in this document
				}					
			}
		}
		
		return freq;
	}

	/**
	 * Main method that controls the SVD process.
	 * Performs the decomposition of matrix X, and then calculates the low rank k approximation.
	 */
	public void performSVD()
	{
		// Each step reads the fields the previous one set, so the order cannot change.
		performMatrixReduction(); // perform traditional SVD

		// perform low rank k approximation (thru LSI)
		performRankK();
		reconstructMatrix();
	}

	/**
	 * Method that calculates the SVD on matrix X.
	 */
	private void performMatrixReduction()
	{		
		// Jama returns the singular values in decreasing order along the diagonal of S, so the
		// leading columns of U and rows of Vt carry the most weight.
		SingularValueDecomposition SVD = new SingularValueDecomposition(_X);
	
		_U = SVD.getU(); // get U
		_S = SVD.getS(); // get S	
		_V = SVD.getV(); // get V
		
		_Vt = _V.transpose(); // get Vt
	}

	/**
	 * Method that calculates the LSI (low rank k approximation).
	 */
	private void performRankK()
	{
		// Rank 100, or the document count if smaller, since U, S and Vt have no more columns or
		// rows than that.
		int k = Math.min(100, _numDocs);
		
		_Uk = _U.getMatrix(0, _numTerms-1, 0, k-1); // get U rank k		
		_Sk = _S.getMatrix(0, k-1, 0, k-1); // get S rank k
		_Vtk = _Vt.getMatrix(0, k-1, 0, _numDocs-1); // get V rank k
		// Sk is diagonal, so its inverse has 1/σ on the diagonal; a zero among the first k
		// singular values makes Sk singular and inverse() throws.
		_Skinv = _Sk.inverse(); // get S.inverse
	}

	/**
	 * Method that reconstructs the matrix X using the Uk, Sk and Vtk matrixes.
	 */
	private void reconstructMatrix()
	{
		// (terms × k)·(k × k)·(k × docs) gives a terms × docs matrix, the least-squares best
		// rank-k approximation of X; its columns are the document vectors that get clustered.
		_XRec = _Uk.times(_Sk.times(_Vtk));
	}

	/**
	 * Method that establishes the number of clusters and its initial cluster vectors.
	 */
	public void createClusters()
	{
		// Centroids have one entry per term, the row count of _XRec, so they compare directly with
		// document columns.
		int size = _XRec.getRowDimension(); // get X row dimension
		_arrClusters = new ClusterList(_numClusters); // create ClusterList object with _numClusters
		
		for(int i = 0; i < _numClusters; i++) // each cluster
		{
			Cluster objCluster = new Cluster("cluster"+i); // create cluster object
			double[] arrClusterVectors = new double[size]; // create array to store cluster vectors
			
			for(int j = 0; j < size; j++) // initialize cluster vectors using a randomizing factor
			{
				// Each entry is positive with probability 0.9, a value in [0,1), and otherwise in
				// (-1,0]; the seeds differ on every run.
				if(Math.random() < 0.9)
				{
					arrClusterVectors[j] = Math.random();
				}
				else
				{
					arrClusterVectors[j] = 0.0 - Math.random();
				}
			}

			objCluster.setClusterVectors(arrClusterVectors); // set the cluster vectors
			_arrClusters.addCluster(i, objCluster); // add the cluster
		}
	}

	/**
	 * Method that establishes which cluster a document should be included in.
	 * Method also does a recomputation of the centroid.
	 */
	public void populateClusters()
	{
		int size = _XRec.getRowDimension();
		
		for(int column = 0; column < _numDocs; column++) // each column in X
		{
			double[] arrDocVec = createDocVector(size, column);
			double[] arrSim = computeDocClusterSim(arrDocVec);
			// closestCluster returns a position, which indexes _arrClusters directly because
			// clusters were added at positions 0 to _numClusters-1.
			Cluster objCluster = _arrClusters.getCluster(closestCluster(arrSim)); // store the most similar cluster object
			objCluster.setClusterDocuments(_documents.get(column), column); // insert current document into this cluster		
		}

		// Another full round runs as a recursive call until no centroid moves, so each round adds
		// one stack frame; the documents are cleared first so that each round assigns them anew.
		boolean repeatPopulation = recomputeCentroid(); // recompute new centroids
			
		if(repeatPopulation)
		{
			for(int i = 0; i < _numClusters; i++)
			{
				_arrClusters.getCluster(i).clearClusterDocuments();
			}
			populateClusters();
		}
	}

	/**
	 * Method that recomputes the centroid vectors for each cluster to maximize the intra-cluster similarities.
	 */
	private boolean recomputeCentroid()
	{
		boolean continueRecomp = false;
		for(int i = 0; i < _numClusters; i++) // all clusters
		{
			Cluster objCluster = _arrClusters.getCluster(i); // get current cluster
			// A cluster with no documents would give newCentroid a count of zero and every entry
			// 0/0 = NaN, so it keeps its centroid.
			int[] retrievedDocs = objCluster.getClusterDocuments(); // get all docs for current cluster
			double[] newCentroid = newCentroid(retrievedDocs); // get new centroid
			if(retrievedDocs.length == 0) newCentroid = objCluster.getClusterVectors();
			
			// Convergence needs a cosine that rounds to 1 at 4 decimal places.
			if(Math.round(similarity(newCentroid, objCluster.getClusterVectors()) * 10000) != 10000) // redo recomputation if all centroid values are not the same as the existing i.e. sim != 1
			{
				continueRecomp = true;
			}

			objCluster.setClusterVectors(newCentroid); // set new centroid vector for current cluster
		}

		return continueRecomp;
	}

	/**
	 * Method that helps calculate the newly computed centroid vectors.
	 *
	 * @param retrievedDocs holds all documents for a specific cluster.
	 * @return newCentroid new centroid vectors for a specific cluster.
	 */
	private double[] newCentroid(int[] retrievedDocs)
	{
		// Per term, the mean of the cluster's columns in _XRec; columns (1,2) and (3,4) give
		// centroid (2,3).
		int retDocs = retrievedDocs.length; // number of documents is cluster
		double[] centroid = new double[_numTerms]; // create array to hold all centroid vectors
		
		for(int dim = 0; dim < _numTerms; dim++) // each term, thus dimension
		{
			double value = 0;
			
			for(int doc = 0; doc < retDocs; doc++) // all documents in cluster
			{
				value = value + _XRec.get(dim, retrievedDocs[doc]);
			}

			value = value / retDocs; // divide total value by number of docs in cluster
			centroid[dim] = value; // store new centroid vector value
		}
		
		return centroid;
	}

	/**
	 * Method that calculates similarity between a single document and all clusters.
	 *
	 * @param arrDocVec holds a single documents vector
	 * @return docClusterSim similarity between a document and all clusters.
	 */
	private double[] computeDocClusterSim(double[] arrDocVec)
	{		
		double[] docClusterSim = new double[_numClusters]; // create array to hold similarity values
		
		for(int j = 0; j < _numClusters; j++)
		{
			Cluster objCluster = _arrClusters.getCluster(j); // get the current cluster
			docClusterSim[j] = similarity(objCluster.getClusterVectors(), arrDocVec); // store the similarity value
		}
		
		return docClusterSim;
	}

	/**
	 * Method that retrieves all document vector values and stores them in an array.
	 *
	 * @param vectorSize size to use to array for loading values.
	 * @param doc document number
	 * @return docVector with the vectors
	 */
	public double[] createDocVector(int vectorSize, int doc)
	{
		double[] docVector = new double[vectorSize]; // create array to hold all document vectors
		
		for(int row = 0; row < vectorSize; row++)
		{
			docVector[row] = _XRec.get(row, doc);
		}

		return docVector;
	}

	/**
	 * Method that calculates similarity between documents and clusters, or queries and documents.
	 *
	 * @param query vector of the query, or cluster centroid
	 * @param doc vector of doc, or cluster centroid
	 * @return sim the similarity.
	 */
	public double similarity(double[] query, double[] doc)
	{
		// Vector length comes from _XRec, so both arrays need at least that many entries; any
		// extra entries are ignored.
		int size = _XRec.getRowDimension(); // get row dimension of X
		double sumDjQ = 0; // sum of D * Q
		double sumDj = 0; // sum of D * D
		double sumQ = 0; // sum of Q * Q		

		// loop the dimension
		for (int term = 0; term < size; term++)
		{
			// loading query
			double dj = doc[term];
			double q = query[term];

			// cosine calculation
			sumDjQ = sumDjQ + (dj * q);
			sumDj = sumDj + (dj * dj);
			sumQ = sumQ + (q * q);
		}

		double sqrtSumDj = Math.sqrt(sumDj);
		double sqrtSumQ = Math.sqrt(sumQ);
		// Cosine of the angle, from -1 to 1; (1,0) and (1,1) give 1/(1·√2) ≈ 0.707. An all-zero
		// vector makes the denominator 0 and the result NaN.
		return sumDjQ / (sqrtSumDj * sqrtSumQ);
	}

	/**
	 * Method that finds the cluster most similar to a document.
	 *
	 * @param arrSim Array of document similarities to each cluster
	 * @return number of the most similar cluster
	 */
	private int closestCluster(double[] arrSim)
	{
		int clusterNumber = 0; // variable holding the cluster number
		// Only a strictly greater value replaces the maximum, so ties keep the lower index, and a
		// later NaN never wins because comparisons with NaN are false.
		double maxSimValue = arrSim[0]; // holds the max similarity between doc and cluster
		
		for(int i = 1; i < arrSim.length; i++) // each coordinate (cluster) for a single document
		{
			double arrSimValue = arrSim[i];

			if(arrSimValue > maxSimValue) // more similar than max (similarity between doc and cluster)
			{
				maxSimValue = arrSimValue; // assign new max similarity between document and a cluster
				clusterNumber = i;
			}
		}

		return clusterNumber;
	}

	/**
	 * Method writing all found clusters and cluster values to file.
	 */
	public void writeClustersToFile() throws Exception
	{
		// Create directory for cluster file, and create a BufferedWriter object to later write to this file.
		File clusterListFile = new File("clusterList"+File.separator+"clusterList.txt");
		// Needs a clusterList directory, plus one directory per cluster named clusterList followed
		// by its index, such as clusterList0 for the first cluster.
		BufferedWriter clusterOut = new BufferedWriter(new FileWriter(clusterListFile));
		
		for(int clusters = 0; clusters < _numClusters; clusters++)
		{
			Cluster objCluster = _arrClusters.getCluster(clusters); // get the current cluster
			int[] clusterDocuments = objCluster.getClusterDocuments(); // get cluster docs
			
			// Create each cluster directory and create a BufferedWriter object to write to this particular file.
			File clusterFile = new File("clusterList"+clusters+File.separator+objCluster.getClusterID()+".txt"); 
			BufferedWriter docOut = new BufferedWriter(new FileWriter(clusterFile));
					
			for(int doc = 0; doc < clusterDocuments.length; doc++)
			{
				// Paths are read through the open index reader, so transferToSVDMatrix must have
				// run before this.
				docOut.write(_ramReader.document(clusterDocuments[doc]).get("path")); // writing doc name to cluster file
				docOut.newLine();
		
				// Values sit between square brackets, separated by semicolons, as in
				// [0.1;0.2;0.3].
				String strVector = "["; // string that holds the formatted string used when writing to file

				for(int docVec = 0; docVec < _numTerms; docVec++)
				{
					String dblToStr = Double.toString(_XRec.get(docVec, clusterDocuments[doc]));
					
					if(docVec == (_numTerms-1)) // is the last one?
					{
						strVector = strVector+dblToStr+"]";
					}
					else
					{
						strVector = strVector+dblToStr+";"; // gives a ; in between numbers
					}
				}
				
				docOut.write(strVector); // writing term values
				docOut.newLine();
			}
			
			docOut.close(); // close the docOut writer
			// The cluster file path and the centroid that follows share one line with nothing
			// between them.
			clusterOut.write(clusterFile.getPath());		
			String strCentroid = "["; // string that holds the formatted string used when writing to file
			double[] centroid = objCluster.getClusterVectors(); // load value for the single cluster
			
			for(int centroidVec = 0; centroidVec < _numTerms; centroidVec++)
			{
				String centroidDblToString = Double.toString(centroid[centroidVec]);
				
				if(centroidVec == (_numTerms-1)) // is the last one?
				{
					strCentroid= strCentroid+centroidDblToString+"]";				
				}
				else
				{
					strCentroid= strCentroid+centroidDblToString+";"; // gives a ; in between numbers
				}
			}
			
			clusterOut.write(strCentroid); // writing centroid vector to file
			clusterOut.newLine();
		}		
		
		clusterOut.close(); // close clusterOut writer
	}
}
