/*
 * Computes cosine similarity between two vectors over their first k entries.
 */
package no.prinetix.engine;

import org.apache.log4j.Logger;

public class Similarity {

	private int _k;
	private static Logger logger = Logger.getLogger("applogger");

	public Similarity(int size) {
		this._k = size;
	}

	public double similarity(double[] query, double[] doc) {
		double sumDjQ = 0;
		double sumDj = 0;
		double sumQ = 0;

		for (int term = 0; term < this._k; term++) {
			double dj = doc[term];
			double q = query[term];

			sumDjQ += dj * q;
			sumDj += dj * dj;
			sumQ += q * q;
		}

		double sqrtSumDj = Math.sqrt(sumDj);
		double sqrtSumQ = Math.sqrt(sumQ);

		// If either vector is all zero the result is 0/0, which is NaN.
		return sumDjQ / (sqrtSumDj * sqrtSumQ);
	}

}
