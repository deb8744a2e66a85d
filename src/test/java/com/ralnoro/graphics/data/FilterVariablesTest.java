/*
 * Checks two adapters over one column of a people table filter. One answers the ODS data variable
 * calls for a numeric column. The other connects a toolkit string variable to a column by name or
 * by index and tracks missing rows, unique values, later edits and the column's format.
 */
package com.ralnoro.graphics.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.graphics.silk.data.JavaDataFilter;
import com.ralnoro.graphics.silk.data.PeopleTable;
import com.ralnoro.graphics.util.gtk.MissingValueException;
import com.ralnoro.graphics.util.gtk.Variable;

import org.junit.jupiter.api.Test;

/**
 * A filter column presented as an ODS data variable and as a toolkit string variable.
 */
class FilterVariablesTest {

	private final JavaDataFilter f = PeopleTable.create();

	@Test
	void filterDataVariablePresentsAColumn() {
		// Format 6.2 means width 6 with two decimals, so 48 prints as a padded 48.00.
		f.setFormat("weight", "6.2");
		FilterDataVariable v = new FilterDataVariable(f, "weight");
		assertEquals("weight", v.GetName());
		assertEquals(6, v.GetNumberValues());
		assertEquals(62.5, v.GetValue(3));
		assertEquals(Double.class, v.GetObjectClass());
		assertEquals("6.2", v.GetFormat());
		assertEquals("48.00", v.GetFormattedValue(48.0).trim());
		assertEquals(48.0, v.GetMinimumValue());
		assertEquals(70.0, v.GetMaximumValue());
		assertEquals(1, v.GetNumberMissing());
		// The adapter is expected to refuse the write and return false.
		assertFalse(v.SetValue(0, 1.0));
	}

	@Test
	void gtkStringVariableReadsAFilterColumn() throws MissingValueException {
		GTKStringDataFilterVariable v = new GTKStringDataFilterVariable();
		// The cast to Object binds the call to the overload that takes the column as an Object,
		// here its name.
		v.connectFrom(f, (Object) "group");
		assertTrue(v.isConnected());
		assertEquals("group", v.getName());
		assertEquals(6, v.getValueCount());
		assertEquals("B", v.value.getValue(1));
		assertTrue(v.isMissing(5));
		assertThrows(MissingValueException.class, () -> v.value.getValue(5));
		assertEquals(2, v.getUniqueValueCount());
		assertEquals(1, v.getFirstOccurringValueIndex(1));

		f.setValue("group", 0, "C");
		assertEquals("C", Variable.getValue(v, 0, false));
		// Changing row 0 to C adds a third distinct value.
		assertEquals(3, v.getUniqueValueCount());

		GTKStringDataFilterVariable names = new GTKStringDataFilterVariable();
		// Format $2. keeps two characters, so formattedValue shows An while value keeps Ann.
		f.setFormat("name", "$2.");
		names.connectFrom(f, 0);
		assertEquals("Ann", names.value.getValue(0));
		assertEquals("An", names.formattedValue.getValue(0));
		names.disconnect();
		assertEquals(0, names.getValueCount());
	}
}
