/*
 * Runs the whole pipeline from its constructor. It builds three clusters with KMeans and again
 * with TwoStepKMeans over the same index, and writes each result. It then runs one sample query,
 * sorts the hits and logs each document's similarity. Any exception propagates out of the
 * constructor.
 */
package no.prinetix.engine;

import org.apache.log4j.Logger;

/* Kjører klynging og et testsøk mot indexen */

public class IndexStarter {
	
	private String _indexDirectory = "C:/indexDirectory";
	private static Logger logger = Logger.getLogger("applogger");
	
	public IndexStarter() throws Exception{

		int numClusters = 3;
		String dirPath = _indexDirectory+"/luceneIndex";

		logger.debug("Inni performKMeans");
		KMeans kMeans = new KMeans(numClusters, dirPath);
		logger.debug("createClusters");
		kMeans.createClusters();
		logger.debug("populateClusters");
		kMeans.populateClusters();
		logger.debug("writeKMeansClusterToFile");
		// Writes to the index folder, while the TwoStepKMeans run below targets a subfolder of it.
		kMeans.writeKMeansClustersToFile(kMeans.get(), numClusters, dirPath);

		TwoStepKMeans twoStepKMeans = new TwoStepKMeans(numClusters, dirPath);
		twoStepKMeans.createClusters();
		twoStepKMeans.populateClusters();
		twoStepKMeans.writeKMeansClustersToFile(twoStepKMeans.get(), numClusters, dirPath+"/TwoStepKMeans");

		Searcher search = new Searcher(_indexDirectory + "/");

		// Test søk (for demonstrasjon)
		QueryResultList queryList = search.search("character zymogen", false);
		// Sorting before the loop makes index i follow the sorted result order.
		queryList.sortResult();

		
		int numDocs = queryList.getNumberOfRetrievedDocs(); //Henter antall retrieved docs i queryset
		for(int i=0; i<numDocs; i++){
			logger.debug("Dokument "+i+" i resultatlisten med "+queryList.getResult(i).getSimToQuery()+" i likhet");
		}
		

	}
}
