/*
 * Checks two views over a people table filter. A FilterFilter shows a subset of source rows in
 * source order and passes value and selection changes through in both directions. It also narrows
 * itself with where clauses, which it reapplies when the source changes. A MovingWindowDataFilter
 * shows the last rows of its source, moves as rows are appended or edited, and can be locked
 * against resizing; it works whether it is sized before or after its source is set.
 */
package com.ralnoro.graphics.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.graphics.silk.data.JavaDataFilter;
import com.ralnoro.graphics.silk.data.PeopleTable;
import com.ralnoro.graphics.silk.event.DataFilterListenerInterface;
import com.ralnoro.graphics.silk.event.DvrDataFilterEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * FilterFilter as a subset view of another filter, and MovingWindowDataFilter as a window over
 * one.
 */
class FilterViewsTest {

	private final JavaDataFilter source = PeopleTable.create();

	@Test
	void filterFilterIsASubsetViewThatChangesPassThrough() {
		FilterFilter view = new FilterFilter(source);
		List<DvrDataFilterEvent> events = new ArrayList<DvrDataFilterEvent>();
		// Each event is copied as it arrives, so later assertions can read the type of the last
		// one.
		view.addDataFilterListener((DataFilterListenerInterface) e -> events.add(new DvrDataFilterEvent(e)));
		// The subset is expected in source order 1, 3, 4: view row 0 is source row 1, and view row
		// 2 is source row 4.
		assertTrue(view.setSubsetList(new int[] { 4, 1, 3 }));
		assertEquals(3, view.getNumberObservations("name"));
		assertEquals("Bob", view.getValue("name", 0));
		assertEquals(38.0, view.getNumericValue("age", 2));
		assertEquals(4, view.getObservationNumber(2));

		// Source row 3 is view row 1, so the new name shows through at once.
		source.setValue("name", 3, "Dora");
		assertEquals("Dora", view.getValue("name", 1));
		assertEquals(3, events.get(events.size() - 1).type);

		source.setSelected(new int[] { 0, 3 }, true);
		assertEquals(2, events.get(events.size() - 1).type);
		// View row 1 is source row 3, which is selected; view row 0 is source row 1, which is not.
		assertTrue(view.isSelected(1));
		assertFalse(view.isSelected(0));
		view.setSelected(0L, true);
		// Selecting view row 0 selects source row 1.
		assertTrue(source.isSelected(1));

		assertTrue(view.applyWhereClause("age > 30", true));
		assertEquals(2, view.getNumberObservations("name"));
		assertEquals("Eve", view.getValue("name", 1));
		// A clause that does not parse is rejected, and the earlier clause stays in place.
		assertFalse(view.applyWhereClause("age >", true));
		assertEquals("(age > 30)", view.getWhereClause());
	}

	@Test
	void filterFilterReappliesItsWhereClausesWhenTheSourceChanges() {
		FilterFilter view = new FilterFilter(source);
		assertTrue(view.applyWhereClause("age > 30", true));
		// The false flag adds this clause to the earlier one, as the joined where clause below
		// shows.
		assertTrue(view.applyWhereClause("weight < 65", false));
		source.setValue("age", 0, 50.0);
		source.setValue("age", 2, 40.0);
		source.setValue("age", 4, 20.0);
		// The ages change after the clauses were applied, and the view is expected to refilter.
		assertEquals(2, view.getNumberObservations("name"));
		assertEquals("Ann", view.getValue("name", 0));
		assertEquals("Bob", view.getValue("name", 1));
		assertEquals("(age > 30) & (weight < 65)", view.getWhereClause());
	}

	@Test
	void movingWindowShowsTheLastObservations() {
		MovingWindowDataFilter window = new MovingWindowDataFilter();
		assertTrue(window.setSource(source));
		window.setWindowSize(4);
		// With six source rows, a window of 4 covers rows 2 through 5.
		assertEquals(4, window.getNumberObservations("name"));
		assertEquals("Cy", window.getValue("name", 0));
		assertEquals("Fay", window.getValue("name", 3));
		assertEquals(38.0, window.getMaximumValue("age"));

		for (int col = 0; col < source.getNumberVariables(); col++)
			source.setValue(col, -1, col == 0 ? "Gus" : col == 3 ? "B" : (Object) 61.0);
		assertEquals("Dee", window.getValue("name", 0));
		assertEquals("Gus", window.getValue("name", 3));
		assertEquals(61.0, window.getMaximumValue("age"));
		// Editing the newest row leaves the window where it is.
		source.setValue("age", 6, 62.0);
		assertEquals("Gus", window.getValue("name", 3));
		source.setValue("age", 1, 46.0);
		assertEquals("Fay", window.getValue("name", 0));
		assertEquals("Bob", window.getValue("name", 3));

		// While the window is locked, a size change is ignored; after release, the new size of 3
		// applies.
		window.lockMovingWindow();
		window.setWindowSize(2);
		assertEquals(4, window.getNumberObservations("name"));
		window.releaseMovingWindowLock();
		window.setWindowSize(3);
		assertEquals("Eve", window.getValue("name", 0));
	}

	@Test
	void movingWindowSizedBeforeItsSourceShowsTheLastObservations() {
		MovingWindowDataFilter window = new MovingWindowDataFilter();
		window.setWindowSize(2);
		assertTrue(window.setSource(source));
		// Size 2, set before the source, still shows the last two of six rows, starting at row 4.
		assertEquals("Eve", window.getValue("name", 0));
	}
}
