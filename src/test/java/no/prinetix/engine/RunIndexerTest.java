/*
 * Runs the indexer and both k-means clusterings end to end and checks only the files they leave on
 * disk: index statistics, the SVD document rows and the cluster lists. A clustering passes when
 * the first lines of its cluster files, taken together, name every document exactly once. The
 * third test writes those input files by hand and drives both clusterings directly, calling
 * createClusters, populateClusters and then writeKMeansClustersToFile.
 */
package no.prinetix.engine;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class RunIndexerTest {

	@Test
	public void indexesTheCollectionAndPutsEveryFileInExactlyOneClusterOfEachClustering() throws Exception {
		TestCollection.index();

		// The first two lines, 260 and 130, match the collection's 260 distinct words and 130
		// files. vk.txt must hold one row per file.
		assertEquals(Arrays.asList("260", "130", "10"), Files.readAllLines(Paths.get(TestCollection.INDEX + "indexInfo/indexStats.txt")));
		assertEquals(130, Files.readAllLines(Paths.get(TestCollection.INDEX + "SVD/vk.txt")).size());
		List<String> files = new ArrayList<String>();
		// files is built in ascending order. All names carry six-digit numbers from 100000, so
		// string sorting the clustered paths gives the same order when each file appears once.
		for (int file = 0; file < 130; file++) {
			files.add(TestCollection.path(file));
		}
		for (String clustering : new String[] {TestCollection.INDEX, TestCollection.INDEX + "TwoStepKMeans/"}) {
			assertEquals(6, Files.readAllLines(Paths.get(clustering + "clusterList/clusterList.txt")).size());
			List<String> clustered = new ArrayList<String>();
			for (int cluster = 0; cluster < 3; cluster++) {
				clustered.addAll(TestCollection.clusterPaths(clustering, cluster));
			}
			Collections.sort(clustered);
			assertEquals(files, clustered);
		}
	}

	@Test
	public void garciaReadsBackTheIndexInTheDirectoryItWasGiven() throws Exception {
		// Twelve files of three consecutive words each use words 0 to 35, giving the 36 and 12
		// expected below. The stats are read back under TestCollection.INDEX, so its indexInfo and
		// SVD folders are created beforehand.
		new File("garcia/collection").mkdirs();
		new File(TestCollection.INDEX + "indexInfo").mkdirs();
		new File(TestCollection.INDEX + "SVD").mkdirs();
		for (int file = 0; file < 12; file++) {
			String text = TestCollection.word(3 * file) + " " + TestCollection.word(3 * file + 1) + " " + TestCollection.word(3 * file + 2);
			Files.write(Paths.get("garcia/collection/" + file + ".txt"), text.getBytes(StandardCharsets.UTF_8));
		}
		Garcia garcia = new Garcia("garcia/index");
		garcia.setUp("garcia/collection");
		garcia.transferToSVDMatrix();
		garcia.performSVD();

		assertEquals(Arrays.asList("36", "12", "10"), Files.readAllLines(Paths.get(TestCollection.INDEX + "indexInfo/indexStats.txt")));
	}

	/** Twelve documents in two directions: fewer than 122, and three clusters seeded on two distinct vectors. */
	@Test
	public void bothClusteringsPutEveryDocumentOfASmallCollectionWithDuplicatesInExactlyOneCluster() throws Exception {
		// The files are written by hand: stats for 12 documents, vk.txt rows that alternate
		// between a unit vector on the first axis and one on the second, and docOverview paths
		// 100000 to 100011. Even documents are therefore identical, and so are odd ones.
		String dirPath = "kmeans/luceneIndex";
		new File(dirPath + "/indexInfo").mkdirs();
		new File(dirPath + "/SVD").mkdirs();
		new File(dirPath + "/TwoStepKMeans/clusterList").mkdirs();
		new File(dirPath + "/clusterList").mkdirs();
		List<String> rows = new ArrayList<String>();
		List<String> documents = new ArrayList<String>();
		for (int doc = 0; doc < 12; doc++) {
			rows.add(doc % 2 == 0 ? "1.0 0.0 0.0 0.0 0.0 0.0 0.0 0.0 0.0 0.0 " : "0.0 1.0 0.0 0.0 0.0 0.0 0.0 0.0 0.0 0.0 ");
			documents.add("C:/collection/" + (100000 + doc) + ".txt");
		}
		Files.write(Paths.get(dirPath + "/indexInfo/indexStats.txt"), Arrays.asList("24", "12", "10"));
		Files.write(Paths.get(dirPath + "/SVD/vk.txt"), rows);
		Files.write(Paths.get(dirPath + "/indexInfo/docOverview.txt"), documents);

		// Both clusterings run the same three calls; the two-step one writes under TwoStepKMeans.
		// With three clusters but only two distinct vectors, all twelve paths must still appear
		// exactly once across cluster0 to cluster2.
		for (KMeans kMeans : new KMeans[] {new KMeans(3, dirPath), new TwoStepKMeans(3, dirPath)}) {
			String output = kMeans instanceof TwoStepKMeans ? dirPath + "/TwoStepKMeans" : dirPath;
			kMeans.createClusters();
			kMeans.populateClusters();
			kMeans.writeKMeansClustersToFile(kMeans.get(), 3, output);
			List<String> clustered = new ArrayList<String>();
			for (int cluster = 0; cluster < 3; cluster++) {
				clustered.addAll(TestCollection.clusterPaths(output + "/", cluster));
			}
			Collections.sort(clustered);
			assertEquals(documents, clustered);
		}
	}
}
