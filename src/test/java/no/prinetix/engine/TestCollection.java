/*
 * Test data: writes a made-up collection of 130 files to C:/indexDirectory/OMIMCollection/ under
 * the tests' working directory (target/) and indexes it with the real indexer command. File d
 * holds words 2d to 2d+7 of 260, so neighbouring files share words: word 28 stands in files 11 to
 * 14, and words 10 and 11 are those of IndexStarter's sample search.
 */
package no.prinetix.engine;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class TestCollection {

	public static final String INDEX = "C:/indexDirectory/luceneIndex/";

	public static String word(int i) {
		if (i == 10) return "character";
		if (i == 11) return "zymogen";
		return "wor" + (char) ('a' + i / 676) + (char) ('a' + i / 26 % 26) + (char) ('a' + i % 26) + "um";
	}

	public static String path(int file) {
		return "C:/indexDirectory/OMIMCollection/" + (100000 + file) + ".txt";
	}

	public static void index() throws Exception {
		new File(path(0)).getParentFile().mkdirs();
		for (int file = 0; file < 130; file++) {
			StringBuilder text = new StringBuilder("The");
			for (int w = 0; w < 8; w++) {
				text.append(w == 0 ? " " : " and ").append(word((2 * file + w) % 260));
			}
			Files.write(Paths.get(path(file)), (text + ".\n").getBytes(StandardCharsets.UTF_8));
		}
		RunIndexer.main(new String[0]);
	}

	/** The document paths of cluster file clusterN.txt under the given clustering folder. */
	public static List<String> clusterPaths(String clustering, int cluster) throws Exception {
		List<String> lines = Files.readAllLines(Paths.get(clustering + "clusterList/cluster" + cluster + ".txt"));
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < lines.size(); i += 2) {
			paths.add(lines.get(i));
		}
		return paths;
	}
}
