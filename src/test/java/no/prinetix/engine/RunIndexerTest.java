package no.prinetix.engine;

import static org.junit.Assert.assertEquals;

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

		assertEquals(Arrays.asList("260", "130", "10"), Files.readAllLines(Paths.get(TestCollection.INDEX + "indexInfo/indexStats.txt")));
		assertEquals(130, Files.readAllLines(Paths.get(TestCollection.INDEX + "SVD/vk.txt")).size());
		List<String> files = new ArrayList<String>();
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
}
