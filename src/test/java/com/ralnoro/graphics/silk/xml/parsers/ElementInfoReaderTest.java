/*
 * Checks that ElementInfoReader, given either a properties resource path or a class name, reports
 * an element's attribute names in order, the valid values of each attribute, and property indices.
 * Index lookup ignores case, so XGAP finds xGap, and it gives -1 for unknown names.
 * LabelledHeatmap extends the heat map's four attributes to six, listing the inherited ones first,
 * and supplies a StringBuilder as its XML target. A missing file yields null attribute names.
 */
package com.ralnoro.graphics.silk.xml.parsers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.graphics.silk.interfaces.HeatmapElementPropertyInterface;

import org.junit.jupiter.api.Test;

/**
 * ElementInfoReader reading the heat map element's attribute metadata, and a file that extends
 * it.
 */
class ElementInfoReaderTest {

	@Test
	void readsAttributesIndicesValidValuesAndTarget() {
		ElementInfoReader heatmap = new ElementInfoReader("com/ralnoro/graphics/common/heatmap/HeatmapElement.properties");
		assertEquals("midpoint left right", heatmap.getValidValues("xValues"));
		assertArrayEquals(new String[] { "xValues", "yValues", "xGap", "yGap" }, heatmap.getAttributeNames());
		assertEquals(HeatmapElementPropertyInterface.X_GAP, heatmap.getPropertyIndex("XGAP"));
		assertEquals("midpoint left right", heatmap.getValidValues("yValues"));
		assertEquals(-1, heatmap.getPropertyIndex("nosuch"));

		ElementInfoReader child = new ElementInfoReader("com.ralnoro.graphics.silk.xml.parsers.LabelledHeatmap");
		assertEquals(6, child.getAttributeNames().length);
		assertEquals("xValues", child.getAttributeNames()[0]);
		assertEquals(HeatmapElementPropertyInterface.VALUES_LEFT, child.getPropertyIndex("label"));
		assertEquals(-1, child.getPropertyIndex("broken"));
		assertNull(child.getValidValues("label"));
		assertTrue(child.getXmlTarget() instanceof StringBuilder);
		assertNull(new ElementInfoReader("no/such/file.properties").getAttributeNames());
	}
}
