/*
 * Checks that JTableDataFilter reads and writes a JTable's model directly and follows the table's
 * selection model in both directions. Listeners are expected to see event type 3 after a value
 * write and type 2 after a selection change. A where clause subsets rows without altering the
 * model. removeSource leaves no variables and sends exactly one event, of type 1, with a null
 * newValue.
 */
package com.ralnoro.graphics.silk.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.MissingValues;
import com.ralnoro.graphics.silk.event.DataFilterListenerInterface;
import com.ralnoro.graphics.silk.event.DvrDataFilterEvent;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

/**
 * JTableDataFilter over the model and selection of a JTable.
 */
class JTableDataFilterTest {

	@Test
	void readsWritesAndFollowsTheTable() {
		DefaultTableModel model = new DefaultTableModel(new Object[][] {
			{ "Ann", 30.0 }, { "Bob", 45.0 }, { "Cy", Double.NaN } }, new Object[] { "name", "age" });
		JTable table = new JTable(model);
		JTableDataFilter f = new JTableDataFilter(table, null);
		List<Integer> types = new ArrayList<Integer>();
		// The cast gives the lambda its target type.
		f.addDataFilterListener((com.ralnoro.graphics.silk.event.DataFilterListenerInterface) e -> types.add(e.type));

		assertEquals(2, f.getNumberVariables());
		assertEquals(3, f.getNumberObservations("age"));
		assertTrue(f.isNumericVariable("age"));
		assertFalse(f.isNumericVariable("name"));
		assertEquals("Bob", f.getValue("name", 1));
		// Cy's NaN age counts as missing.
		assertTrue(f.isMissing("age", f.getValue("age", 2)));
		assertEquals(45.0, f.getMaximumValue("age"));

		// The write reaches the table model, and the maximum age rises from 45 to 50.
		assertTrue(f.setValue("age", 0, 50.0));
		assertEquals(50.0, model.getValueAt(0, 1));
		assertEquals(50.0, f.getMaximumValue("age"));
		assertTrue(types.contains(3));

		// Selecting rows 1 and 2 in the table reaches the filter. Selecting row 0 through the
		// filter then reaches the table, so three rows are selected.
		table.getSelectionModel().setSelectionInterval(1, 2);
		assertTrue(f.isSelected(1));
		assertTrue(types.contains(2));
		f.setSelected(0L, true);
		assertTrue(table.isRowSelected(0));
		assertEquals(3, f.getSelections().cardinality());

		// After the write Ann is 50, so Ann and Bob pass and Cy's missing age fails. Bob is at
		// subset position 1.
		assertTrue(f.applyWhereClause("age >= 45", true));
		assertEquals(2, f.getNumberObservations("name"));
		assertEquals("Bob", f.getValue("name", 1));
	}

	@Test
	void aMissingValueMarkerInANumericColumnIsLeftOutOfItsRange() {
		// The column mixes Double values with the MissingValues.Dot marker. The range must skip
		// the marker, giving 30 to 45.
		JTableDataFilter f = new JTableDataFilter(new DefaultTableModel(new Object[][] {
			{ 30.0 }, { MissingValues.Dot }, { 45.0 } }, new Object[] { "age" }), null);
		assertEquals(45.0, f.getMaximumValue("age"));
		assertEquals(30.0, f.getMinimumValue("age", false));
	}

	@Test
	void removingTheSourceTellsTheListeners() {
		JTableDataFilter f = new JTableDataFilter(new JTable(new DefaultTableModel(2, 2)), null);
		List<DvrDataFilterEvent> events = new ArrayList<DvrDataFilterEvent>();
		f.addDataFilterListener((DataFilterListenerInterface) e -> events.add(new DvrDataFilterEvent(e)));
		assertTrue(f.removeSource());
		assertEquals(0, f.getNumberVariables());
		assertEquals(1, events.size());
		assertEquals(1, events.get(0).type);
		assertNull(events.get(0).newValue);
	}
}
