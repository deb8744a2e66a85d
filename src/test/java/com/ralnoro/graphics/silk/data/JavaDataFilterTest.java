/*
 * Exercises JavaDataFilter on the six-row people table. It covers variable metadata and formats,
 * where clauses and subset lists, sort contexts that reorder reads without moving data, unique
 * values and ranges, and selected, graphed and colour state with the events each change fires.
 * Indices passed to reads are positions within the current subset, and getObservationNumber maps a
 * position back to its raw row. Recorder turns each event into type:start-end text so that
 * sequences can be compared as strings.
 */
package com.ralnoro.graphics.silk.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.graphics.data.sort.SortContext;
import com.ralnoro.graphics.data.sort.SortContextFactory;
import com.ralnoro.graphics.silk.event.DataFilterListenerInterface;
import com.ralnoro.graphics.silk.event.DvrDataFilterEvent;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * JavaDataFilter over in-memory columns.
 */
class JavaDataFilterTest {

	private final JavaDataFilter f = PeopleTable.create();

	/** Records the type and observation range of every event. */
	static class Recorder implements DataFilterListenerInterface {
		final List<String> events = new ArrayList<String>();

		public void dataFilterChanged(DvrDataFilterEvent e) {
			events.add(e.type + ":" + e.obsStartIndex + "-" + e.obsEndIndex);
		}
	}

	@Test
	void valuesTypesAndFormattedValues() {
		assertEquals(4, f.getNumberVariables());
		assertEquals(6, f.getNumberObservations("age"));
		assertEquals(Double.class, f.getVariableClass("age"));
		assertTrue(f.isNumericVariable("weight"));
		assertFalse(f.isNumericVariable("name"));
		assertEquals("Age in years", f.getVariableDescription("age"));
		// weight was defined with a null description, so its name is returned in its place.
		assertEquals("weight", f.getVariableDescription("weight"));
		assertEquals("Bob", f.getValue("name", 1));
		assertEquals(22.0, f.getNumericValue("age", 2));
		assertTrue(f.isMissing("age", f.getValue("age", 3)));
		// Fay's group was set to the blank marker, so it counts as missing even in a character
		// column.
		assertTrue(f.isMissing("group", f.getValue("group", 5)));
		assertFalse(f.isMissing("group", f.getValue("group", 4)));

		assertEquals("30", f.getFormattedValue("age", 0L, null).trim());
		// Format 6.2 gives two decimals, so Dee's 62.5 prints as 62.50.
		assertTrue(f.setFormat("weight", "6.2"));
		assertEquals("62.50", f.getFormattedValue("weight", 3L, null).trim());
		assertEquals("6.2", f.getFormat("weight", String.class));
		// $2. cuts Eve to the two characters Ev. An unknown format name is refused with false.
		assertTrue(f.setFormat("name", "$2."));
		assertEquals("Ev", f.getFormattedValue("name", 4L, null).trim());
		assertFalse(f.setFormat("name", "NOSUCHFORMAT"));
	}

	@Test
	void whereClauseAndSubsetList() {
		Recorder r = new Recorder();
		f.addDataFilterListener(r);
		// Bob (45, weight missing) and Eve (38, 48) pass, because a missing weight compares below
		// 60. The stored clause is wrapped in parentheses.
		assertTrue(f.applyWhereClause("age > 30 & weight < 60", true));
		assertEquals("(age > 30 & weight < 60)", f.getWhereClause());
		assertEquals(2, f.getNumberObservations("name"));
		assertEquals("Bob", f.getValue("name", 0));
		// Subset position 1 maps back to raw row 4, which is Eve.
		assertEquals(4, f.getObservationNumber(1));
		assertArrayEquals(new Object[] { "Eve", 38.0, 48.0, "A" }, f.getRowValues(1));
		assertTrue(r.events.contains("3:0-1"));

		// A malformed clause returns false and leaves both the subset and the stored clause as
		// they were.
		assertFalse(f.applyWhereClause("age >", false));
		assertEquals(2, f.getNumberObservations("name"));
		assertEquals("(age > 30 & weight < 60)", f.getWhereClause());

		// The list is put into row order: {5, 0} reads back as Ann at position 0 and Fay at
		// position 1.
		assertTrue(f.setSubsetList(new int[] { 5, 0 }));
		assertEquals("Ann", f.getValue("name", 0));
		assertEquals("Fay", f.getValue("name", 1));
		// isIndexInCurrentSubset takes raw row numbers, not positions.
		assertTrue(f.isIndexInCurrentSubset(5));
		assertFalse(f.isIndexInCurrentSubset(1));
		// The new variable holds all six raw values, so position 1, which is raw row 5, reads 6.
		assertTrue(f.defineVariable("score", null, new double[] { 1, 2, 3, 4, 5, 6 }));
		assertEquals(6.0, f.getValue("score", 1));
		// A null clause clears both the subset and the stored clause text.
		assertTrue(f.applyWhereClause(null, true));
		assertEquals(6, f.getNumberObservations("name"));
		assertEquals("", f.getWhereClause());
	}

	@Test
	void aKeptWhereClauseNarrowsTheEarlierOnes() {
		assertTrue(f.applyWhereClause("age > 25", true));
		// With false, the new clause is joined to the current one by &. Ages over 25 give Ann,
		// Bob, Eve and Fay, and all four also have weight under 65 or missing, so Fay is at
		// position 3.
		assertTrue(f.applyWhereClause("weight < 65", false));
		assertEquals("(age > 25) & (weight < 65)", f.getWhereClause());
		assertEquals(4, f.getNumberObservations("name"));
		assertEquals("Fay", f.getValue("name", 3));
		// With true, the clause replaces the earlier ones. Weight < 65 alone keeps everyone but Cy
		// (70), so Dee is at position 2.
		assertTrue(f.applyWhereClause("weight < 65", true));
		assertEquals(5, f.getNumberObservations("name"));
		assertEquals("Dee", f.getValue("name", 2));
	}

	@Test
	void sortingByAVariable() {
		// Ascending age puts Dee's missing age first, and the tie at 30 reads Ann before Fay.
		SortContext up = SortContextFactory.getSortContext(f, "age", true);
		String[] order = new String[6];
		for (int i = 0; i < 6; i++)
			order[i] = (String) f.getValue("name", i, up);
		assertArrayEquals(new String[] { "Dee", "Cy", "Ann", "Fay", "Eve", "Bob" }, order);
		// Descending by name reads Fay first, then Eve, whose age is 38.
		SortContext down = SortContextFactory.getSortContext(f, "name", false);
		assertEquals("Fay", f.getValue("name", 0, down));
		assertEquals(38.0, f.getNumericValue("age", 1, down));
		// Asking again for the same variable and direction gives an equal context.
		assertEquals(up, SortContextFactory.getSortContext(f, "age", true));
	}

	@Test
	void uniqueValuesMinimumAndMaximum() {
		// Groups come back in order of first appearance, with Fay's blank marker last as " ".
		assertArrayEquals(new Object[] { "A", "B", " " }, f.getUniqueValues("group", false));
		f.setSubsetList(new int[] { 1, 3 });
		// With true, only the values inside the subset {1, 3} count, and both Bob and Dee are B.
		assertArrayEquals(new Object[] { "B" }, f.getUniqueValues("group", true));
		// Six distinct names do not fit a limit of 3, so null is returned.
		assertNull(f.getUniqueValues("name", false, 3));
		// Within Bob and Dee, the missing values are skipped: the maximum age is Bob's 45 and the
		// minimum weight is Dee's 62.5.
		assertEquals(45.0, f.getMaximumValue("age"));
		assertEquals(62.5, f.getMinimumValue("weight"));
		f.setSubsetList(null);
		// Raising Cy from 22 to 50 moves both ends: the maximum becomes 50 and the minimum becomes
		// the 30 of Ann and Fay.
		f.setValue("age", 2, 50.0);
		assertEquals(50.0, f.getMaximumValue("age"));
		assertEquals(30.0, f.getMinimumValue("age"));
	}

	@Test
	void selectedGraphedAndColourStatesAndEvents() {
		Recorder r = new Recorder();
		f.addDataFilterListener(r);
		// Rows given out of order produce one event per run of consecutive rows, in ascending
		// order: 1-2, then 4-4.
		f.setSelected(new int[] { 4, 1, 2 }, true);
		assertTrue(f.isSelected(1));
		assertFalse(f.isSelected(3));
		assertEquals("[2:1-2, 2:4-4]", r.events.toString());
		SelectionIterator it = f.getSelections();
		assertEquals(3, it.cardinality());
		assertEquals(1, it.nextSelectedIndex());
		// The iterator taken earlier reports nothing after unselectAll.
		f.setSelected(2L, false);
		f.unselectAll();
		assertFalse(f.isSelected(4));
		assertFalse(it.hasMoreSelections());

		f.setGraphed(new int[] { 0, 3 }, false);
		assertFalse(f.isGraphed(3));
		assertTrue(f.isGraphed(1));
		// Under subset {2, 3}, position 1 is raw row 3, which was ungraphed. The colour set at
		// position 1 therefore lands on row 3.
		f.setSubsetList(new int[] { 2, 3 });
		assertFalse(f.isGraphed(1));
		assertTrue(f.setObservationColor(1L, Color.RED));
		f.setSubsetList(null);
		assertEquals(Color.RED, f.getObservationColor(3));
		assertNull(f.getObservationColor(2));
		f.setAllGraphed(true);
		assertTrue(f.isGraphed(0));
		// Expects events of types 8 and 9 with -1 for both bounds.
		assertTrue(r.events.containsAll(java.util.Arrays.asList("8:-1--1", "9:-1--1")));

		r.events.clear();
		// The expected sequence records everything these three calls fire, in order: one type 4
		// event, two single-row type 3 events, then types 6 and 5.
		f.defineVariable("height", null, new double[] { 1.7, 1.8 });
		f.setFormat("height", "4.1");
		f.removeVariable("height");
		assertEquals("[4:-1--1, 3:0-0, 3:1-1, 6:-1--1, 5:-1--1]", r.events.toString());
	}
}
