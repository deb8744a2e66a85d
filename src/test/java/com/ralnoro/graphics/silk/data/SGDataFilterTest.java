/*
 * Checks SGDataFilter over a DataModel built from the people-table columns. Values are read and
 * written in the model itself. Selected and graphed state live in the model's "Obs Selection" and
 * "Obs Graphed" property models, so changes made directly there show up in the filter. A where
 * clause makes the filter read by subset position while those properties stay indexed by raw row.
 * Multi-column writes, index checks and unique-value limits are also covered.
 */
package com.ralnoro.graphics.silk.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.graphics.silk.event.DataFilterListenerInterface;
import com.ralnoro.sg.datamodel.DataModel;
import com.ralnoro.sg.datamodel.impl.SgObsBooleanProp;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * SGDataFilter over the host data model stand-in: read, write, select, graph, colour, subset.
 */
class SGDataFilterTest {

	/**
	 * The column order fixes the model indices used below: age is 1 and weight is 2. The null last
	 * group is what isMissing reports for row 5.
	 */
	static DataModel people() {
		DataModel m = new DataModel();
		m.addVariable("name", "Name", false, PeopleTable.NAMES);
		m.addVariable("age", null, true, PeopleTable.AGES);
		m.addVariable("weight", null, true, PeopleTable.WEIGHTS);
		m.addVariable("group", null, false, new String[] { "A", "B", "A", "B", "A", null });
		return m;
	}

	@Test
	void readsWritesSelectsAndSubsets() {
		DataModel m = people();
		SGDataFilter f = new SGDataFilter(m, null);
		List<Integer> types = new ArrayList<Integer>();
		f.addDataFilterListener((DataFilterListenerInterface) e -> types.add(e.type));

		assertEquals(4, f.getNumberVariables());
		assertEquals(6, f.getNumberObservations("age"));
		assertTrue(f.isNumericVariable("age"));
		assertEquals("Name", f.getVariableDescription("name"));
		assertEquals("Cy", f.getValue("name", 2));
		assertTrue(f.isMissing("age", f.getValue("age", 3)));
		assertTrue(f.isMissing("group", f.getValue("group", 5)));
		// Row 5's null group is not among the values returned.
		assertArrayEquals(new Object[] { "A", "B" }, f.getUniqueValues("group", false, 10, false));

		assertTrue(f.setValue("age", 3, 41.0));
		// Dee's new age lands in the model at variable 1, row 3.
		assertEquals(41.0, m.getDoubleValue(1, 3));
		assertTrue(types.contains(3));
		assertTrue(f.setFormat("weight", "5.1"));
		// Format 5.1 prints 62.5 with one decimal.
		assertEquals("62.5", f.getFormattedValue("weight", 3L, null).trim());

		f.setSelected(new int[] { 1, 4 }, true);
		assertTrue(((SgObsBooleanProp) m.getObsPropertyModel("Obs Selection")).get(4));
		assertTrue(f.isSelected(1));
		((SgObsBooleanProp) m.getObsPropertyModel("Obs Selection")).set(0);
		assertTrue(f.isSelected(0));
		assertTrue(types.contains(2));
		assertEquals(3, f.getSelections().cardinality());

		f.setGraphed(2L, false);
		assertFalse(f.isGraphed(2));
		assertTrue(f.isGraphed(0));
		assertTrue(types.contains(8));
		assertTrue(f.setObservationColor(5L, Color.RED));
		assertEquals(Color.RED, f.getObservationColor(5));
		assertNull(f.getObservationColor(0));

		// age > 35 keeps Bob (45), Dee (now 41) and Eve (38). Selection is read by position:
		// position 0 is Bob, who is selected, and position 1 is Dee, who is not.
		assertTrue(f.applyWhereClause("age > 35", true));
		assertEquals(3, f.getNumberObservations("name"));
		assertEquals("Dee", f.getValue("name", 1));
		assertTrue(f.isSelected(0));
		assertFalse(f.isSelected(1));
		assertEquals(45.0, f.getMaximumValue("age"));
		// Position 1 is raw row 3 (Dee), so ungraphing it clears "Obs Graphed" at row 3. The blue
		// goes to Eve at position 2.
		f.setGraphed(1L, false);
		f.setObservationColor(2L, Color.BLUE);
		assertFalse(f.isGraphed(1));
		assertEquals(Color.BLUE, f.getObservationColor(2));
		assertFalse(((SgObsBooleanProp) m.getObsPropertyModel("Obs Graphed")).get(3));
		// Dee is ungraphed, so the graphed ages left in the subset are Bob's 45 and Eve's 38.
		assertEquals(45.0, DataFilterUtilities.getGraphedMaximumValue(f, "age"));
		assertEquals(38.0, DataFilterUtilities.getGraphedMinimumValue(f, "age"));
		assertTrue(((SgObsBooleanProp) m.getObsPropertyModel("Obs Graphed")).get(1));
	}

	@Test
	void setsSeveralColumnsAtOnceAndRefusesBadIndices() {
		DataModel m = people();
		SGDataFilter f = new SGDataFilter(m, null);
		// Each array fills one column with consecutive values from the given row: ages 39 and 31
		// and weights 49 and 61 go to rows 4 and 5.
		assertTrue(f.setValue(new String[] { "age", "weight" }, 4L,
			new Object[] { new Double[] { 39.0, 31.0 }, new Double[] { 49.0, 61.0 } }));
		assertEquals(31.0, m.getDoubleValue(1, 5));
		assertEquals(49.0, m.getDoubleValue(2, 4));
		// An unknown variable name refuses the whole write.
		assertFalse(f.setValue(new String[] { "age", "height" }, 0L, new Object[] { new Double[] { 1.0 }, new Double[] { 2.0 } }));
		// Starting at row 5, two values would run past the sixth row, so the write is refused.
		assertFalse(f.setValue(new String[] { "age", "weight" }, 5L,
			new Object[] { new Double[] { 1.0, 2.0 }, new Double[] { 3.0, 4.0 } }));
		// With only four variables, index 4 is refused.
		assertFalse(f.setValue(4, 0L, "x"));
	}

	@Test
	void uniqueValuesAreRebuiltForALargerLimitAfterAnOverflow() {
		SGDataFilter f = new SGDataFilter(people(), null);
		// Six distinct names overflow a limit of 3 and give null. The call with limit 10 must
		// build the list anew rather than reuse that overflow.
		assertNull(f.getUniqueValues("name", false, 3, false));
		assertEquals(6, f.getUniqueValues("name", false, 10, false).length);
	}

	@Test
	void valuesAreFormattedAfterAnOverflow() {
		SGDataFilter f = new SGDataFilter(people(), null);
		assertNull(f.getUniqueValues("name", false, 3, false));
		// Formatting still works after an overflowed unique-value request.
		assertEquals("Cy", f.getFormattedValue("name", 2L, null));
	}
}
