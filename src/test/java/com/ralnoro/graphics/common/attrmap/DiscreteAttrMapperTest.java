/*
 * Checks that a discrete attribute mapper, fed the formatted values of a string group variable,
 * gives each row the fill, marker, line and text attributes of its group's map entry. Values are
 * trimmed before lookup. Rows whose group has no entry take their fill from a separate
 * string-to-color mapper connected to the same formatted values, and named marker-size and
 * line-thickness pipes supply defaults there. The fill pipe is initialized before any of its
 * values are read.
 */
package com.ralnoro.graphics.common.attrmap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.FillAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.LineAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.MarkerAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.TextAttrs;
import com.ralnoro.graphics.util.SASLinePatterns;
import com.ralnoro.graphics.util.attrmap.DiscreteAttributeMap;
import com.ralnoro.graphics.util.gtk.AInitAction;
import com.ralnoro.graphics.util.gtk.IntegerPipe;
import com.ralnoro.graphics.util.gtk.StringToColorMap;
import com.ralnoro.graphics.util.gtk.StringToColorMapper;
import com.ralnoro.graphics.util.gtk.StringVectorVariable;

import java.awt.Color;
import java.awt.Font;
import org.junit.jupiter.api.Test;

class DiscreteAttrMapperTest
{
  @Test
  void givesEachGroupValueItsAttributes() throws Exception
  {
    LineAttrs dashed = new LineAttrs();
    dashed.setColor(Color.green);
    dashed.setWidth(3);
    dashed.setPatternName("Dash2");
    DiscreteAttributeMap map = new DiscreteAttributeMap();
    // The 0.5 fill transparency is expected back as alpha 128, which is 0.5 times 255 (127.5)
    // rounded up; the marker attrs give symbol 4 and size 12.
    map.put("A", new DiscreteAttributeMap.Entry(new FillAttrs(Color.red, 0.5), new MarkerAttrs(Color.blue, 4, 12),
        dashed, new TextAttrs(Color.black, new Font("Serif", Font.BOLD, 9))));
    // An entry with only a fill; the test expects its -1 transparency to leave yellow fully
    // opaque.
    map.put(" ", new DiscreteAttributeMap.Entry(new FillAttrs(Color.yellow, -1), null, null, null));

    StringVectorVariable group = new StringVectorVariable();
    group.connectFrom(new String[] { "B", "A ", "  " });
    StringToColorMap fallback = new StringToColorMap();
    fallback.add("B", Color.magenta);
    StringToColorMapper fallbackMapper = new StringToColorMapper();
    fallbackMapper.input.connectFrom(group.formattedValue);
    fallbackMapper.setMap(fallback);

    DiscreteAttrMapper mapper = new DiscreteAttrMapper(map);
    mapper.variable = group.formattedValue;
    mapper.setTrimOn(true);
    // Used only for rows whose trimmed group has no map entry, which here is row 0.
    mapper.fillColorMapper = fallbackMapper;
    // The 7 and the 1 are defaults, so row 0, which has no entry, is expected to get marker size
    // 7.
    mapper.addMarkerSizePipe("marker", 7);
    mapper.addLineThicknessPipe("outline", 1);
    AInitAction init = new AInitAction();
    mapper.fillColor.init(init);

    assertEquals(3, init.getValueCount());
    // the raw values report their count too
    AInitAction raw = new AInitAction();
    group.value.init(raw);
    assertEquals(3, raw.getValueCount());
    // "B" has no entry and falls back to the mapper; "A " is trimmed to "A"; blanks map to " "
    assertEquals(Color.magenta, mapper.fillColor.getValue(0));
    assertEquals(new Color(255, 0, 0, 128), mapper.fillColor.getValue(1));
    assertEquals(Color.yellow, mapper.fillColor.getValue(2));
    assertEquals(Color.green, mapper.lineColor.getValue(1));
    // Row 1 takes symbol 4 from entry A, while row 0 falls back to -1.
    assertEquals(4, ((IntegerPipe) mapper.markerSymbol).getValue(1));
    assertEquals(-1, ((IntegerPipe) mapper.markerSymbol).getValue(0));
    assertEquals(12, mapper.markerSize.get("marker").getValue(1));
    assertEquals(7, mapper.markerSize.get("marker").getValue(0));
    assertEquals(3, mapper.lineThickness.get("outline").getValue(1));
    assertEquals(SASLinePatterns.getPattern("Dash2"), ((IntegerPipe) mapper.linePattern).getValue(1));
    // The expected stipple is the one SASLinePatterns gives for 3, the same number as the dashed
    // line's width.
    assertEquals(SASLinePatterns.getStipplePattern(3), ((IntegerPipe) mapper.lineStipplePattern).getValue(1));
    assertEquals(Font.BOLD, ((IntegerPipe) mapper.textStyle).getValue(1));
    assertNull(mapper.textColor.getValue(0));
    // The expected maximum is 12, the size in entry A, rather than the marker pipe's default of 7.
    assertEquals(12, mapper.getMaxMarkerSize());
  }
}
