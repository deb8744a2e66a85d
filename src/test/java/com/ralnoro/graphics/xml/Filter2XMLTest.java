/*
 * Saves the people table as an XML file in a temporary directory, parses it back with the JDK DOM
 * parser, and compares the attributes and every cell with the filter. It then saves again into a
 * list of text lines and checks two exact lines of that compact form.
 */
package com.ralnoro.graphics.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.graphics.silk.data.JavaDataFilter;
import com.ralnoro.graphics.silk.data.PeopleTable;

import java.io.File;
import java.nio.file.Path;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Filter2XML writing a filter's table, and the file read back.
 */
class Filter2XMLTest {

	@Test
	void writesTheTableAndReadsBackTheSameValues(@TempDir Path dir) throws Exception {
		JavaDataFilter f = PeopleTable.create();
		// A name containing <, > and & checks that markup characters are escaped, since the parsed
		// text must equal the original.
		f.setValue("name", 2, "C<y>&");
		// This format must reappear as the sasFormat attribute of the weight variable, which is
		// checked below.
		f.setFormat("weight", "6.2");
		File file = dir.resolve("people.xml").toFile();
		assertTrue(Filter2XML.saveAsXML(f, file.getPath()));

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		Element data = (Element) doc.getElementsByTagName("IQData").item(0);
		assertEquals(f.getName(), data.getAttribute("name"));
		NodeList vars = doc.getElementsByTagName("Variable");
		assertEquals(4, vars.getLength());
		assertEquals("Age in years", ((Element) vars.item(1)).getAttribute("label"));
		assertEquals("Numeric", ((Element) vars.item(2)).getAttribute("type"));
		assertEquals("6.2", ((Element) vars.item(2)).getAttribute("sasFormat"));
		assertEquals("String", ((Element) vars.item(3)).getAttribute("type"));

		NodeList rows = doc.getElementsByTagName("Values");
		assertEquals(6, rows.getLength());
		for (int row = 0; row < 6; row++) {
			NodeList values = ((Element) rows.item(row)).getElementsByTagName("Value");
			for (int col = 0; col < 4; col++) {
				Element v = (Element) values.item(col);
				Object expected = f.getValue(col, row);
				// Missing cells are written with a missing attribute of ".", numeric cells as text
				// that parses back to the same Double, and text cells unchanged.
				if (f.isMissing(col, expected))
					assertEquals(".", v.getAttribute("missing"));
				else if (f.isNumericVariable(col))
					assertEquals(expected, Double.valueOf(v.getTextContent()));
				else
					assertEquals(expected, v.getTextContent());
			}
		}

		Vector<String> lines = new Vector<String>();
		// The list form uses the shorter tags V and m, with one element per line at a fixed
		// indentation, and the exact lines are matched.
		assertTrue(Filter2XML.saveAsXML(f, lines, true, true));
		assertTrue(lines.contains("          <V m=\".\"></V>"));
		assertTrue(lines.contains("          <V>Bob</V>"));
	}
}
