/*
 * Indexes the collection under one fixed directory with Garcia (Lucene index, listings and SVD),
 * then runs plain k-means and the two-step variant, each with 3 clusters, on those index files.
 * Each clustering runs create, populate and write in that order, and the second writes its output
 * under a TwoStepKMeans subdirectory.
 */
package no.prinetix.engine;

import java.io.File;

/**
 * @component External Class
 * @file RunIndexer.java
 * RunIndexer.java is a class for running the processes for Garcia, KMeans and TwoStepKMeans.
 */
public class RunIndexer {

    public static void main(String[] args)
	  throws Exception
	{
		int numClusters = 3;
        String dirPath = "C:/indexDirectory/luceneIndex";
		for (String folder : new String[] {"/indexInfo", "/SVD", "/clusterList", "/TwoStepKMeans/clusterList"})
		{
			new File(dirPath + folder).mkdirs();
		}
		Garcia garcia = new Garcia(dirPath);
		garcia.setUp("C:/indexDirectory/OMIMCollection");
		garcia.transferToSVDMatrix();
		garcia.performSVD();

		System.out.println("Inni performKMeans");
        KMeans kMeans = new KMeans(numClusters, dirPath);
		System.out.println("createClusters");
		kMeans.createClusters();
		System.out.println("populateClusters");
		kMeans.populateClusters();
		System.out.println("writeKMeansClusterToFile");
		kMeans.writeKMeansClustersToFile(kMeans.get(), numClusters, dirPath);
		
		
		TwoStepKMeans twoStepKMeans = new TwoStepKMeans(numClusters, dirPath);
		twoStepKMeans.createClusters();
		twoStepKMeans.populateClusters();
		twoStepKMeans.writeKMeansClustersToFile(twoStepKMeans.get(), numClusters, dirPath+"/TwoStepKMeans");
		System.out.println("SLUTT!");
	}
}
