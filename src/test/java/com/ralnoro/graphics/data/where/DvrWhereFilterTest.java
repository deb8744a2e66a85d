/*
 * Checks that DvrWhereFilter returns, as Long values, the zero-based numbers of the people-table
 * rows that pass a where clause, optionally only among an earlier list of rows. It returns null
 * when the clause does not parse or compares mismatched types.
 */
package com.ralnoro.graphics.data.where;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralnoro.graphics.silk.data.PeopleTable;

import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * DvrWhereFilter evaluating a where clause per observation of a data filter.
 */
class DvrWhereFilterTest {

	@Test
	void returnsTheObservationsThatPass() {
		DvrWhereFilter w = new DvrWhereFilter(PeopleTable.create());
		assertEquals(Arrays.asList(1L, 4L), w.applyWhereFilter("age > 30 & weight < 60", null));
		assertEquals(Arrays.asList(1L, 4L), w.applyWhereFilter("sqrt(age) > 6", null));
		// ? tests containment. Dee and Eve contain 'e', and Dee also has a missing age, so the
		// result is rows 3 and 4.
		assertEquals(Arrays.asList(3L, 4L), w.applyWhereFilter("name ? 'e' | age = .", null));
		Vector<Integer> prev = new Vector<Integer>(Arrays.asList(0, 1, 2));
		// Only rows 0 to 2 are tried, so Bob (45) is the single match; Eve (38) at row 4 lies
		// outside the list.
		assertEquals(Arrays.asList(1L), w.applyWhereFilter("age > 30", prev));
		assertNull(w.applyWhereFilter("age > )", null));
		assertNull(w.applyWhereFilter("name > 5", null));
	}
}
