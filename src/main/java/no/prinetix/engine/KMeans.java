/*
 * Clusters documents with k-means in the reduced space of a saved SVD, where each document is a
 * row of Vk loaded from files under dirPath. The constructor reads the sizes, Vk and document
 * paths. createClusters seeds the centroids, and populateClusters alternates assignment and
 * centroid update until every centroid's cosine to its previous value rounds to 1.0000.
 * writeKMeansClustersToFile then writes the result. Row i of Vk, entry i of _documents and
 * document number i all refer to the same document.
 */
package no.prinetix.engine;

import Jama.Matrix;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * @component Cluster space
 * KMeans.java performs traditional KMeans clustering on a document collection.
 */
public class KMeans
{
	/**
	 * _k is the number of kept SVD dimensions and the length of every document and centroid
	 * vector.
	 */
	protected int _numClusters, _numDocs, _numTerms, _k;
	protected ClusterList _arrClusters;
	protected ArrayList<String> _documents;
	protected Matrix _Vk;
	
	/**
	 * Loads the sizes, Vk and the document paths saved under dirPath.
	 */
	public KMeans(int numClusters, String dirPath) throws Exception
	{
		// Used here only to parse the lines of vk.txt into vectors.
		Searcher vkVec = new Searcher(new File(dirPath).getParent() + File.separator);
		_numClusters = numClusters;

		//Sets the values for the matrix size of Matrix _Vk, and the number of documents in the document collection.
		BufferedReader indexInfoReader = new BufferedReader(new FileReader(dirPath+"/indexInfo/indexStats.txt"));
		// indexStats.txt holds three integers on its first lines: term count, document count, then
		// k; a non-numeric line throws NumberFormatException.
		_numTerms = Integer.parseInt(indexInfoReader.readLine());
		_numDocs = Integer.parseInt(indexInfoReader.readLine());
		_k = Integer.parseInt(indexInfoReader.readLine());
		indexInfoReader.close();

		BufferedReader vkReader = new BufferedReader(new FileReader(dirPath+"/SVD/vk.txt"));
		int i = 0;
		String line;
		// Each line of vk.txt fills one row, in file order; the file may hold at most _numDocs
		// lines, each parsing to at least _k values.
		_Vk = new Matrix(_numDocs, _k);
		
		//Loads matrix Vk with saved values from the SVD.
		while((line = vkReader.readLine()) != null)
		{
			double[] vkRow = vkVec.readVector(line);
			
			for(int j = 0; j < _k; j++)
			{
				_Vk.set(i, j, vkRow[j]);
			}
			
			i++;
		}
		
		vkReader.close();

		//Reads an index used for linking the documents and matrix Vk together.
		BufferedReader docReader = new BufferedReader(new FileReader(dirPath+"/indexInfo/docOverview.txt"));
		_documents = new ArrayList<String>();
		
		// Line i is the path of document i, matching row i of Vk.
		while((line = docReader.readLine()) != null)
		{
			_documents.add(line);
		}
		
		docReader.close();
	}
	
	public ClusterList get()
	{
		return _arrClusters;
	}

	public void createClusters()
	{
		_arrClusters = new ClusterList(_numClusters);
		
		for(int i = 0; i < _numClusters; i++) // each cluster
		{
			Cluster objCluster = new Cluster("cluster"+i); // create cluster object
			double[] arrClusterVectors = new double[_k]; // create array to store cluster vectors
			for(int j = 0; j < _k; j++) // initialize cluster vectors
			{
				// Clusters 0, 1 and 2 copy Vk rows 121, 7 and 52, and clusters from index 3 on row i;
				// a collection with fewer rows counts them modulo its document count.
				switch(i)
				{
					case 0 : arrClusterVectors[j]=_Vk.get(121 % _numDocs, j);
						break;
					case 1 : arrClusterVectors[j]=_Vk.get(7 % _numDocs, j);
						break;
					case 2 : arrClusterVectors[j]=_Vk.get(52 % _numDocs, j);
						break;
					default : arrClusterVectors[j]=_Vk.get(i % _numDocs, j);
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
		// Each Vk row goes to the centroid with the highest cosine similarity.
		for(int row = 0; row < _numDocs; row++) // each row in _Vk
		{
			double[] arrDocVec = createDocVector(_k, row);
			double[] arrSim = computeDocClusterSim(arrDocVec);
			Cluster objCluster = _arrClusters.getCluster(closestCluster(arrSim)); // store the most similar cluster object
			objCluster.setClusterDocuments(_documents.get(row), row); // insert current document into this cluster
		}

		boolean repeatPopulation = recomputeCentroid(); // recompute new centroids
			
		// Document lists are cleared only when another round follows, so the last round's
		// assignment is what remains; each round is a recursive call.
		if(repeatPopulation)
		{
			for(int i = 0; i < _numClusters; i++)
			{
				Cluster objCluster = _arrClusters.getCluster(i);
				objCluster.clearClusterDocuments();
			}
			
			populateClusters();
		}
	}

	/**
	 * Method that recomputes the centroid vectors for each cluster to maximize the intra-cluster similarities.
	 */
	protected boolean recomputeCentroid()
	{
		boolean continueRecomp = false;
		Similarity sim = new Similarity(_k);
		
		for(int i = 0; i < _numClusters; i++) // all clusters
		{
			Cluster objCluster = _arrClusters.getCluster(i); // get current cluster
			int[] retrievedDocs = objCluster.getClusterDocuments(); // get all docs for current cluster
			double[] newCentroid = newCentroid(retrievedDocs); // get new centroid
			// A cluster that received no documents keeps its centroid.
			if(retrievedDocs.length == 0) newCentroid = objCluster.getClusterVectors();
			
			double tmpSim = sim.similarity(newCentroid, objCluster.getClusterVectors());
			
			//Round to 4 decimal places (half up).
			int decimals = 4;
			// Rounding to 4 places decides convergence: 0.99996 becomes 1.0 and counts as
			// unchanged, while 0.99994 becomes 0.9999 and forces another round.
			BigDecimal bd = new BigDecimal(tmpSim);
			bd = bd.setScale(decimals, BigDecimal.ROUND_HALF_UP);
			tmpSim = bd.doubleValue();
			
			if(tmpSim < 1.0) // redo recomputation if all centroid values are not the same as the existing i.e. sim != 1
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
	protected double[] newCentroid(int[] retrievedDocs)
	{
		// Per dimension, the mean of the member rows of Vk; with no members every entry is 0/0 =
		// NaN.
		int retDocs = retrievedDocs.length; // number of documents is cluster
		double[] centroid = new double[_k]; // create array to hold all centroid vectors
		
		for(int dim = 0; dim < _k; dim++) // each dimension
		{
			double value = 0;
			
			for(int doc = 0; doc < retDocs; doc++) // all documents in cluster
			{
				value = value + _Vk.get(retrievedDocs[doc], dim);
			}

			value = value / retDocs; // divide total value by number of docs in cluster
			centroid[dim] = value; // store new centroid vector value
		}
		
		return centroid;
	}

	/**
	 * Method that retrieves all document vector values and stores them in an array.
	 *
	 * @param vectorSize size to use to array for loading values.
	 * @param doc document number
	 * @return docVector with the vectors
	 */
	protected double[] createDocVector(int vectorSize, int doc)
	{
		double[] docVector = new double[vectorSize]; // create array to hold all document vectors
		
		// Copies row doc of Vk, the document's coordinates in the k-dimensional space.
		for(int column = 0; column < vectorSize; column++)
		{
			docVector[column] = _Vk.get(doc, column);
		}

		return docVector;
	}

	/**
	 * Method that calculates similarity between a single document and all clusters.
	 *
	 * @param arrDocVec holds a single documents vector
	 * @return docClusterSim similarity between a document and all clusters.
	 */
	protected double[] computeDocClusterSim(double[] arrDocVec)
	{		
		double[] docClusterSim = new double[_numClusters]; // create array to hold similarity values
		Similarity sim = new Similarity(_k);
		
		for(int j = 0; j < _numClusters; j++)
		{
			Cluster objCluster = _arrClusters.getCluster(j); // get the current cluster
			docClusterSim[j] = sim.similarity(objCluster.getClusterVectors(), arrDocVec); // store the similarity value
		}
		
		return docClusterSim;
	}

	/**
	 * Method that finds the cluster most similar to a document.
	 *
	 * @param arrSim Array of document similarities to each cluster
	 * @return number of the most similar cluster
	 */
	protected int closestCluster(double[] arrSim)
	{
		int clusterNumber = 0; // variable holding the cluster number
		int size = arrSim.length; // get number of clusters
		// Only a strictly larger similarity replaces the maximum, so ties go to the lower cluster
		// index.
		double maxSimValue = arrSim[0]; // holds the max similarity between doc and cluster
		
		for(int i = 1; i < size; i++) // each coordinate (cluster) for a single document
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
	public void writeKMeansClustersToFile(ClusterList arrClusters, int numClusters, String dirPath) throws Exception
	{
		// Create directory for cluster file, and create a BufferedWriter object to later write to this file.
		File clusterListFile = new File(dirPath+"/clusterList/clusterList.txt");
		// clusterList.txt alternates a cluster file path line and a centroid line, and each
		// cluster file alternates a document path line and its Vk row. Values end with a space
		// each and no newline follows either file's last line. dirPath/clusterList must exist.
		BufferedWriter clusterOut = new BufferedWriter(new FileWriter(clusterListFile));
		
		for(int clusters = 0; clusters < numClusters; clusters++)
		{
			Cluster objCluster = arrClusters.getCluster(clusters); // get the current cluster
			int[] clusterDocuments = objCluster.getClusterDocuments(); // load retrievedDocs[] with values
			
			// Create each cluster directory and create a BufferedWriter object to write to this particular file.
			File clusterFile = new File(dirPath+"/clusterList/"+objCluster.getClusterID()+".txt"); 
			BufferedWriter docOut = new BufferedWriter(new FileWriter(clusterFile));
			int clusterDocs = clusterDocuments.length;
					
			for(int doc = 0; doc < clusterDocs; doc++)
			{
				// Paths and vectors come from this instance's _documents and _Vk, so the
				// arrClusters argument must index the same collection.
				docOut.write(_documents.get(clusterDocuments[doc])); // writing doc name to cluster file
				docOut.newLine();
		
				String strVector = ""; // string that holds the formatted string used when writing to file

				for(int docVec = 0; docVec < _k; docVec++)
				{
					String dblToStr = Double.toString(_Vk.get(clusterDocuments[doc], docVec));
					strVector = strVector+dblToStr+" ";
				}
				
				docOut.write(strVector); // writing term values
				
				if(doc != clusterDocs-1)
				{
					docOut.newLine();
				}
			}
			
			docOut.close(); // close the docOut writer
			clusterOut.write(clusterFile.getPath());
			clusterOut.newLine();
			
			String strCentroid = ""; // string that holds the formatted string used when writing to file
			double[] centroid = objCluster.getClusterVectors(); // load value for the single cluster

			for(int centroidVec = 0; centroidVec < _k; centroidVec++)
			{
				String centroidDblToString = Double.toString(centroid[centroidVec]);
				strCentroid = strCentroid+centroidDblToString+" ";
			}
			
			clusterOut.write(strCentroid); // writing centroid vector to file
			
			if(clusters != numClusters-1)
			{
				clusterOut.newLine();	
			}
		}
		
		clusterOut.close(); // close clusterOut writer
	}
}
