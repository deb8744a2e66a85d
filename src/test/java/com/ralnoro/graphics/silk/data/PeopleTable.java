package com.ralnoro.graphics.silk.data;

import com.ralnoro.MissingValues;

/**
 * The table the data filter tests share: a character, two numeric and a grouping variable, with
 * missing values.
 *
 * <pre>
 *   name  age  weight  group
 *   Ann   30   55.0    A
 *   Bob   45   .       B
 *   Cy    22   70.0    A
 *   Dee   .    62.5    B
 *   Eve   38   48.0    A
 *   Fay   30   60.0    (missing)
 * </pre>
 */
public class PeopleTable {

	public static final String[] NAMES = { "Ann", "Bob", "Cy", "Dee", "Eve", "Fay" };
	public static final Double[] AGES = { 30.0, 45.0, 22.0, Double.NaN, 38.0, 30.0 };
	public static final Double[] WEIGHTS = { 55.0, Double.NaN, 70.0, 62.5, 48.0, 60.0 };

	public static JavaDataFilter create() {
		JavaDataFilter f = new JavaDataFilter();
		f.defineVariable("name", "Name", NAMES);
		f.defineVariable("age", "Age in years", AGES);
		f.defineVariable("weight", null, WEIGHTS);
		f.defineVariable("group", null, new String[] { "A", "B", "A", "B", "A", "A" });
		f.setValue("group", 5, MissingValues._BLANK_);
		return f;
	}
}
