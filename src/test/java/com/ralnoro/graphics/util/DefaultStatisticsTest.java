/*
 * Checks DefaultStatistics against the shared people table: per-column statistics are looked up by
 * name, and grouped and box statistics by numeric code. Each test builds its own statistics
 * objects over the filter field. The first test also changes a value in the filter and disposes
 * the object.
 */
package com.ralnoro.graphics.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.graphics.silk.data.JavaDataFilter;
import com.ralnoro.graphics.silk.data.PeopleTable;

import org.junit.jupiter.api.Test;

/**
 * DefaultStatistics over a data filter: column, grouped and box statistics.
 */
class DefaultStatisticsTest {

	/**
	 * JUnit Jupiter creates a new test instance for each method by default, so the value changed
	 * in the first test does not reach the second.
	 */
	private final JavaDataFilter f = PeopleTable.create();

	/**
	 * Reads a named statistic as a double, so any Number result can be compared with one
	 * assertEquals; a text result such as the group mode would throw ClassCastException here.
	 */
	private double stat(DefaultStatistics s, String name, String var) {
		return ((Number) s.getStatistic(name, var)).doubleValue();
	}

	@Test
	void columnStatisticsLeaveMissingValuesOut() {
		DefaultStatistics s = new DefaultStatistics(f);
		// With SUM 165 and MEAN 33, the mean divides by 5, one less than N, which matches the one
		// missing age.
		assertEquals(6, stat(s, "N", "age"));
		assertEquals(1, stat(s, "NMISS", "age"));
		assertEquals(165, stat(s, "SUM", "age"));
		assertEquals(33, stat(s, "MEAN", "age"));
		assertEquals(30, stat(s, "MEDIAN", "age"));
		assertEquals(30.0, s.getStatistic("MODE", "age"));
		assertEquals(Math.sqrt(77), stat(s, "STD", "age"), 1e-12);
		assertEquals(22, stat(s, "MIN", "age"));
		// The lower-case name max resolves just like the upper-case names.
		assertEquals(45, stat(s, "max", "age"));
		// RANGE is MAX minus MIN: 45 - 22 = 23.
		assertEquals(23, stat(s, "RANGE", "age"));
		assertEquals(1, stat(s, "NMISS", "group"));
		// The MODE of a text column is the string itself, which is why this check skips the stat
		// helper.
		assertEquals("A", s.getStatistic("MODE", "group"));
		// Asking for the mean of the text column gives NaN rather than an error.
		assertTrue(Double.isNaN(stat(s, "MEAN", "name")));

		// Row 0 is set to 60 after the statistics were first read, so MAX must follow the filter's
		// current values rather than a result held from before.
		f.setValue("age", 0, 60.0);
		assertEquals(60, stat(s, "MAX", "age"));
		// dispose leaves the filter itself intact: it still has its 4 variables.
		s.dispose();
		assertEquals(4, f.getNumberVariables());
	}

	@Test
	void groupedAndBoxStatistics() {
		DefaultStatistics s = new DefaultStatistics(f);
		Object[] byGroup = { "group" };
		// Grouped lookups take the grouping variables, the response, the group values in matching
		// order, and a numeric statistic code.
		assertEquals(173, s.getSummaryStatistic(byGroup, "weight", new Object[] { "A" }, 1));
		assertEquals(62.5, s.getSummaryStatistic(byGroup, "weight", new Object[] { "B" }, 2));
		assertEquals(1, s.getSummaryStatistic(byGroup, "weight", new Object[] { "B" }, 12));
		assertEquals(60, s.getSummaryStatistic(byGroup, "weight", new Object[] { "A" }, 11));
		// Code 3 is NaN for the default object, while the box-statistics object below returns 55
		// for the same group.
		assertTrue(Double.isNaN(s.getSummaryStatistic(byGroup, "weight", new Object[] { "A" }, 3)));
		assertEquals(3, s.getSummaryVarsTuples(byGroup, "weight").size());

		// With BOX_STATISTICS, null groupings and group values ask for a statistic over all rows;
		// for age, codes 3 and 15 both give 30, the same value as MEDIAN in the first test.
		DefaultStatistics box = new DefaultStatistics(f, DefaultStatistics.BOX_STATISTICS);
		assertEquals(30, box.getSummaryStatistic(null, "age", null, 3));
		assertEquals(30, box.getSummaryStatistic(null, "age", null, 15));
		assertEquals(38, box.getSummaryStatistic(null, "age", null, 16));
		assertEquals(22, box.getSummaryStatistic(null, "age", null, 13));
		assertEquals(45, box.getSummaryStatistic(null, "age", null, 14));
		// No outliers are reported for age, and the result is null rather than an empty
		// collection.
		assertNull(box.getSummaryOutliers(null, "age", null, false));
		// The overall statistics of one response stay when another one is asked for.
		assertEquals(100, box.getSummaryStatistic(null, "weight", null, 11));
		assertEquals(30, box.getSummaryStatistic(null, "age", null, 3));
		assertEquals(55.0, box.getSummaryStatistic(new Object[] { "group" }, "weight", new Object[] { "A" }, 3));
	}
}
