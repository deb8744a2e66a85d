package com.ralnoro.graphics.util;

/**
 * The statistics of one variable that DefaultStatistics computes in one pass and caches. The
 * statistic indices are those of DefaultStatistics.getStatisticIndex.
 */
public class ColumnStats {
	public boolean statisticsValid = false;
	public long n;
	public long nmiss;
	public double sum;
	public double max;
	public double min;
	public double mean;
	public double variance;
	public double std;
	public double median;
	public Object mode;

	/** Clears the statistics before a new pass; min and max start at the far ends. */
	public void reset() {
		statisticsValid = false;
		n = 0;
		nmiss = 0;
		sum = 0.0;
		max = Double.NEGATIVE_INFINITY;
		min = Double.POSITIVE_INFINITY;
		mean = Double.NaN;
		variance = Double.NaN;
		std = Double.NaN;
		median = Double.NaN;
		mode = null;
	}

	/**
	 * @param stat 0 N, 1 SUM, 2 MEAN, 3 MEDIAN, 4 MODE, 5 STD, 6 MIN, 7 MAX, 8 NMISS, 9 RANGE,
	 *        10 VARIANCE
	 * @return the statistic, a Double, a Long for the counts, the mode's value, or null for an
	 *         index that a column does not keep
	 */
	public Object retrieveStatistic(int stat) {
		switch (stat) {
			case 0: return Long.valueOf(n);
			case 1: return Double.valueOf(sum);
			case 2: return Double.valueOf(mean);
			case 3: return Double.valueOf(median);
			case 4: return mode;
			case 5: return Double.valueOf(std);
			case 6: return Double.valueOf(min);
			case 7: return Double.valueOf(max);
			case 8: return Long.valueOf(nmiss);
			case 9: return Double.valueOf(max - min);
			case 10: return Double.valueOf(variance);
			default: return null;
		}
	}
}
