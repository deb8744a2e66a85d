/*
 * Exercises selection of the six-row people table from three directions. A SelectionModelAdapter
 * mirrors selected rows between the filter and a Swing DefaultListSelectionModel in both
 * directions. A SelectionIterator renumbers its indices whenever the filter's subset list changes.
 * The DataFilterUtilities helpers select, crop, graph or subset rows by where clause or by ranges
 * of variables.
 */
package com.ralnoro.graphics.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.graphics.applets.statgraph.sgchart.range.ContinuousRange;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.DataRange;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.DiscreteRange;
import com.ralnoro.graphics.silk.data.DataFilterUtilities;
import com.ralnoro.graphics.silk.data.JavaDataFilter;
import com.ralnoro.graphics.silk.data.PeopleTable;
import com.ralnoro.graphics.silk.data.SelectionIterator;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListSelectionModel;

import org.junit.jupiter.api.Test;

/**
 * Selection kept in step between a Swing list and a filter, iterated over a subset, and set
 * through the DataFilterUtilities wrappers.
 */
class SelectionTest {

	/**
	 * JUnit builds a new test instance for each test method, so every test starts from a fresh,
	 * unselected, unsubsetted table.
	 */
	private final JavaDataFilter f = PeopleTable.create();

	@Test
	void adapterKeepsListAndFilterInStep() {
		// Row 2 is selected before the adapter exists, so the first assertion shows that the
		// adapter copies the filter's existing selection into the list when it is built.
		f.setSelected(2L, true);
		DefaultListSelectionModel list = new DefaultListSelectionModel();
		SelectionModelAdapter adapter = new SelectionModelAdapter(f, list);
		List<String> fired = new ArrayList<String>();
		// The listener is attached after construction, so fired.get(0) below can only come from
		// the later change made on the filter side.
		adapter.addPropertyChangeListener(e -> fired.add(e.getPropertyName()));
		assertTrue(list.isSelectedIndex(2));

		f.setSelected(new int[] { 4 }, true);
		assertTrue(list.isSelectedIndex(4));
		assertEquals(SelectionModelAdapter.DATA_MODEL_SELECTION, fired.get(0));

		// setSelectionInterval replaces the list selection with rows 0 and 1, which drops rows 2
		// and 4. Adding row 3 then leaves the filter holding 0, 1 and 3, which the checks below
		// sample from the filter side.
		list.setSelectionInterval(0, 1);
		list.addSelectionInterval(3, 3);
		assertTrue(f.isSelected(0));
		assertTrue(f.isSelected(3));
		assertFalse(f.isSelected(2));
		assertFalse(f.isSelected(4));
	}

	@Test
	void iteratorFollowsTheSubset() {
		// The iterator is taken before the subset is set, so the assertions show that it follows
		// later subset changes rather than a snapshot.
		f.setSelected(new int[] { 1, 3, 4 }, true);
		SelectionIterator it = f.getSelections();
		// With subset {0, 3, 4}, row 1 falls outside. Rows 3 and 4 sit at subset positions 1 and
		// 2, so the cardinality is 2 and the indices come back as 1 then 2, not 3 and 4.
		f.setSubsetList(new int[] { 0, 3, 4 });
		assertEquals(2, it.cardinality());
		assertEquals(1, it.nextSelectedIndex());
		assertEquals(2, it.nextSelectedIndex());
		assertFalse(it.hasMoreSelections());
		// After reset and clearing the subset, all three selections count again and the first
		// index is the raw row 1.
		it.reset();
		f.setSubsetList(null);
		assertEquals(3, it.cardinality());
		assertEquals(1, it.nextSelectedIndex());
	}

	@Test
	void utilitiesSelectByClauseAndBox() {
		// weight >= 60 matches Cy (70), Dee (62.5) and Fay (60). The checks sample Cy and Fay as
		// selected and Ann (55) as not.
		assertTrue(DataFilterUtilities.applyWhereClause(f, "weight >= 60", true, DataFilterUtilities.ACTION_SELECT));
		assertTrue(DataFilterUtilities.isSelected(f, 2, null));
		assertTrue(DataFilterUtilities.isSelected(f, 5, null));
		assertFalse(DataFilterUtilities.isSelected(f, 0, null));
		DataFilterUtilities.unselectAll(f);
		assertFalse(DataFilterUtilities.isSelected(f, 2, null));

		// Both ranges must hold on a row: age in [25, 40] and group A. Ann (30, A) and Eve (38, A)
		// pass, Fay (30) fails on her blank group, and Bob fails on age 45 and group B.
		DataFilterUtilities.setSelected(f, new String[] { "age", "group" },
				new DataRange[] { new ContinuousRange(25, 40), new DiscreteRange(new Object[] { "A" }) }, true, false);
		assertTrue(f.isSelected(0));
		assertTrue(f.isSelected(4));
		assertFalse(f.isSelected(5));
		assertFalse(f.isSelected(1));

		// ACTION_CROPPED takes the rows matching age < 30 out of the graph: Cy (22) stops being
		// graphed while Ann (30) stays.
		assertTrue(DataFilterUtilities.applyWhereClause(f, "age < 30", true, DataFilterUtilities.ACTION_CROPPED));
		assertFalse(DataFilterUtilities.isGraphed(f, 2, null));
		assertTrue(DataFilterUtilities.isGraphed(f, 0, null));
		// ACTION_GRAPHED leaves exactly the matches graphed, so Cy (70) is graphed again and Ann
		// (55) drops out, overriding the earlier crop.
		assertTrue(DataFilterUtilities.applyWhereClause(f, "weight > 60", true, DataFilterUtilities.ACTION_GRAPHED));
		assertTrue(DataFilterUtilities.isGraphed(f, 2, null));
		assertFalse(DataFilterUtilities.isGraphed(f, 0, null));
		DataFilterUtilities.setAllGraphed(f, true);

		// ACTION_WHERE subsets the filter. Ages strictly between 25 and 40 are Ann (30), Eve (38)
		// and Fay (30), hence three observations.
		assertTrue(DataFilterUtilities.applyWhereClause(f, "age > 25 & age < 40", true, DataFilterUtilities.ACTION_WHERE));
		assertEquals(3, f.getNumberObservations("name"));
		assertTrue(Double.isNaN(DataFilterUtilities.getGraphedMinimumValue(f, "age")));
	}
}
