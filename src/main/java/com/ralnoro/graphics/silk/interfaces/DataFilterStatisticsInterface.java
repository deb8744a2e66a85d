package com.ralnoro.graphics.silk.interfaces;

/**
 * Statistics of the variables of a data filter.
 */
public interface DataFilterStatisticsInterface {

	/**
	 * @param statistic the name (N, SUM, MEAN, ...) or index of the statistic
	 * @return the statistic of <code>variable</code>, a Number, or the mode's value
	 */
	public Object getStatistic(Object statistic, Object variable);

	public String getStatisticName(int stat);

	/** Releases the data filter. */
	public void dispose();
}
