/*
 * Checks that a bubble object draws one ellipse per row and one trimmed label per row. Each bubble
 * is placed by its x and y variables through a map from 0–10 to 0–100 and sized from a size
 * variable. The test then picks a bubble with a screen rectangle, redraws with the selection
 * variable's highlights, and repeats the drawing with radius scaling instead of area scaling.
 */
package com.ralnoro.graphics.common.bubble;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.graphics.util.gl.Channel;
import com.ralnoro.graphics.util.gtk.ContinuousRangeToNumericMap;
import com.ralnoro.graphics.util.gtk.NumericVectorVariable;
import com.ralnoro.graphics.util.gtk.StringVectorVariable;
import com.ralnoro.graphics.util.gtk.gl.DrawnValue;
import com.ralnoro.graphics.util.gtk.gl.Ellipse;
import com.ralnoro.graphics.util.gtk.gl.SelectResult;

import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class BubbleObjectTest
{
  /**
   * Wraps the given values in a connected numeric vector variable.
   */
  private static NumericVectorVariable numbers(double... values)
  {
    NumericVectorVariable v = new NumericVectorVariable();
    v.connectFrom(values);
    return v;
  }

  @Test
  void drawsBubblesSizedByAVariableWithLabelsAndSelection()
  {
    BubbleObject bubbles = new BubbleObject();
    bubbles.setXVar(numbers(0, 5, 10));
    bubbles.setYVar(numbers(0, 5, 10));
    bubbles.setSizeVar(numbers(0, 50, 100));
    bubbles.setSizeMin(0);
    bubbles.setSizeMax(100);
    StringVectorVariable names = new StringVectorVariable();
    names.connectFrom(new String[] { "a ", "b", "c" });
    bubbles.setDataLabelVar(names);
    bubbles.setSelectionVar(numbers(0, 1, 0));
    Channel channel = new Channel();
    bubbles.setChannel(channel);
    ContinuousRangeToNumericMap axis = new ContinuousRangeToNumericMap(0, 10, 0, 100);

    // Only the x and y maps are given; the other seven slots are null.
    assertTrue(bubbles.connectNetwork(axis, axis, null, null, null, null, null, null, null));
    bubbles.draw();
    List<DrawnValue> drawn = bubbles.getNetworkRoot().getDrawn();
    // Three ellipses come first and three labels follow, so index 3 is the first label.
    assertEquals(6, drawn.size());
    // area scale: radius^2 runs linearly from 7^2 to 21^2, so size 50 gives sqrt(245)
    DrawnValue middle = drawn.get(1);
    assertEquals(50.0, middle.getNumber("transform.translateX"));
    // Size 50 is half way from 0 to 100, so radius squared is 49 + 0.5 × (441 − 49) = 245.
    assertEquals(Math.sqrt(245), middle.getNumber("transform.scaleX"), 1e-9);
    assertEquals(7.0, drawn.get(0).getNumber("transform.scaleY"), 1e-9);
    // labels at the top right of each bubble, trimmed
    DrawnValue label = drawn.get(3);
    assertEquals("a", label.get("string"));
    // Bubble a sits at x 0 with radius 7, so its label starts at 0 + 7.
    assertEquals(7.0, label.getNumber("coordX"), 1e-9);

    // A 2 by 2 box at 95,95 lies inside only the last bubble, which is centered at 100,100 with
    // radius 21.
    Vector<SelectResult> picked = bubbles.getNetworkRoot().select(95, 95, 2, 2, true, true);
    assertEquals(1, picked.size());
    assertTrue(picked.get(0).getElement() instanceof Ellipse);
    assertEquals(2, picked.get(0).getValueIndex());

    bubbles.drawSelections();
    drawn = bubbles.getNetworkRoot().getDrawn();
    assertEquals(Boolean.FALSE, drawn.get(0).get("highlightOn"));
    // The selection variable 0, 1, 0 turns highlighting on for row 1 only.
    assertEquals(Boolean.TRUE, drawn.get(1).get("highlightOn"));

    // radius scale: the radius runs linearly from 7 to 21
    BubbleObject radius = new BubbleObject();
    radius.setScale(BubbleObject.SCALE_RADIUS);
    radius.setXVar(numbers(0, 5, 10));
    radius.setYVar(numbers(0, 5, 10));
    radius.setSizeVar(numbers(0, 50, 100));
    radius.setSizeMax(100);
    radius.setChannel(channel);
    assertTrue(radius.connectNetwork(axis, axis, null, null, null, null, null, null, null));
    radius.draw();
    // Half way between radius 7 and radius 21 is 14.
    assertEquals(14.0, radius.getNetworkRoot().getDrawn().get(1).getNumber("transform.scaleX"), 1e-9);
  }
}
