/*
 * Tests the range model. It covers simple, custom and continuous ranges and conversions between
 * them, lists of discrete and ordinal values, a merger that takes the union of its inputs and
 * passes on changes, and printing points through a format. bins builds a simple binned range from
 * its first and last midpoints and a bin size. Source is a small DataRangeInterface holding one x
 * range; it swaps in a new range and tells its listeners, so the merger test can drive changes by
 * hand.
 */
package com.ralnoro.graphics.applets.statgraph.sgchart.range;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.text.SASFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class RangeModelTest {

  static SimpleBinnedRange bins(double first, double last, double size) {
    SimpleBinnedRange sbr = new SimpleBinnedRange();
    sbr.setFirstMidpoint(first);
    sbr.setLastMidpoint(last);
    sbr.setBinSize(size);
    return sbr;
  }

  @Test
  void rangesComputeTheirExtentsBinsAndLookups() {
    // Midpoints 5 to 45 with a bin size of 10 give bins from 0 to 50, half a bin (5) beyond each
    // outer midpoint. The maximum, 50, is contained and 50.5 is not.
    SimpleBinnedRange sbr = bins(5, 45, 10);
    assertEquals(0, sbr.getMin());
    assertEquals(50, sbr.getMax());
    assertTrue(sbr.contains(new ContinuousPoint(50)));
    assertFalse(sbr.contains(new ContinuousPoint(50.5)));

    ContinuousRange cr = new ContinuousRange(sbr);
    assertEquals(new ContinuousRange(0, 50), cr);
    CustomBinnedRange cbr = new CustomBinnedRange(sbr);
    // Five bins give six boundaries, from 0 to 50 in steps of 10, and midpoints 5 to 45.
    assertArrayEquals(new double[] {0, 10, 20, 30, 40, 50}, cbr.getBoundaries());
    assertArrayEquals(new double[] {5, 15, 25, 35, 45}, cbr.getMidpoints());

    // The union with custom bins reaching -10 widens the range to -10..50 and returns true. A
    // discrete range does not merge, and the call returns false.
    assertTrue(cr.union(new CustomBinnedRange(new double[] {-10, 0, 5})));
    assertEquals(new ContinuousRange(-10, 50), cr);
    assertFalse(cr.union(new DiscreteRange(new Object[] {"a"})));

    // a simple binned range grows by whole bins
    assertTrue(sbr.union(new ContinuousRange(-3, 61)));
    assertEquals(-5, sbr.getFirstMidpoint());
    assertEquals(65, sbr.getLastMidpoint());
    assertEquals(new ContinuousRange(-10, 70), sbr.getDual());
    // After updateDual(true), the same union leaves the dual at -10..70.
    sbr.updateDual(true);
    sbr.union(new ContinuousRange(-3, 61));
    assertEquals(new ContinuousRange(-10, 70), sbr.getDual());
    assertEquals(sbr, sbr.cloneRange());
    // custom bins keep their dual on the bins unless asked to stretch it
    CustomBinnedRange custom = new CustomBinnedRange(new double[] {0, 10, 30});
    custom.union(new ContinuousRange(-5, 40));
    assertEquals(new ContinuousRange(0, 30), custom.getDual());

    DiscreteRange dr = new DiscreteRange(new Object[] {"b", "a"});
    // z is given the start position before the range holds it. After the union with c and a, z
    // comes first, b and a keep their order, c is appended, and a is not repeated.
    dr.setValuePosition("z", DiscreteRange.VALUE_POSITION_START);
    dr.union(new DiscreteRange(new Object[] {"c", "a"}));
    assertEquals(Arrays.asList("z", "b", "a", "c"), dr.getValues());
    // start values set on a range that holds only the second of them
    DiscreteRange one = new DiscreteRange(new Object[] {"b"});
    one.setValuePosition("z", DiscreteRange.VALUE_POSITION_START);
    one.setValuePosition("b", DiscreteRange.VALUE_POSITION_START);
    assertEquals(Arrays.asList("b"), one.getValues());
    DiscretePoint p = new DiscretePoint();
    p.setValue("c");
    assertTrue(dr.contains(p));
    assertFalse(dr.contains(new ContinuousPoint(1)));
  }

  @Test
  void anOrdinalRangeIsSortedBeforeItIsMerged() {
    OrdinalRange ordinal = new OrdinalRange();
    // Under the ordinal's starting sort, the values 10, 2 and 33 merge as 2, 10, 33.
    ordinal.getValues().addAll(Arrays.asList(10, 2, 33));
    DiscreteRange dr = new DiscreteRange();
    dr.union(ordinal);
    assertEquals(Arrays.asList(2, 10, 33), dr.getValues());

    ordinal.setSort(DiscreteRange.SORT_DESCENDING);
    assertEquals(Arrays.asList(33, 10, 2), mergedInto(new DiscreteRange(), ordinal));

    ordinal.setSort(DiscreteRange.SORT_DATA);
    ordinal.getValues().add(0, 7);
    // The descending merge left the ordinal's own list as 33, 10, 2. Under SORT_DATA, with 7
    // inserted at index 0, the merge is 7, 33, 10, 2.
    assertEquals(Arrays.asList(7, 33, 10, 2), mergedInto(new DiscreteRange(), ordinal));
    assertTrue(ordinal.cloneRange() instanceof OrdinalRange);
  }

  static Object mergedInto(DiscreteRange target, DataRange source) {
    target.union(source);
    return target.getValues();
  }

  /** A source of one x range that tells its listeners when the range is replaced. */
  static class Source implements DataRangeInterface {
    DataRange range;
    List<RangeChangeListener> listeners = new ArrayList<>();

    Source(double min, double max) { range = new ContinuousRange(min, max); }

    /**
     * Only dimension 1 has a range; every other dimension returns null.
     */
    public DataRange getDataRange(byte dim) { return dim == 1 ? range : null; }
    public void addRangeChangeListener(RangeChangeListener l) { listeners.add(l); }
    public void removeRangeChangeListener(RangeChangeListener l) { listeners.remove(l); }

    /**
     * Replaces the range, then sends each listener an event with the old and new ranges. The
     * listener list is walked directly, so a listener that adds or removes itself during the loop
     * would make the loop throw.
     */
    void set(byte dim, double min, double max) {
      DataRange old = range;
      range = new ContinuousRange(min, max);
      for (RangeChangeListener l : listeners)
        l.rangeChanged(new RangeChangedEvent(this, dim, old, range));
    }
  }

  @Test
  void aRangeMergerJoinsItsInputsAndTellsItsListenersOfChanges() {
    Source a = new Source(0, 10), b = new Source(5, 20);
    RangeMerger merger = new RangeMerger();
    merger.setDimension((byte) 1);
    merger.addInputRange(a.getDataRange((byte) 1));
    merger.addInputRange(b.getDataRange((byte) 1));
    // An empty ContinuousRange is also an input. The expected output of 0..20 shows that it adds
    // nothing to the union.
    merger.addInputRange(new ContinuousRange());
    a.addRangeChangeListener(merger);
    b.addRangeChangeListener(merger);
    List<RangeChangedEvent> told = new ArrayList<>();
    merger.addRangeChangeListener(told::add);
    assertEquals(new ContinuousRange(0, 20), merger.getOutputRange());

    // a's new range of -5..10 widens the output to -5..20 and produces one event, whose source is
    // the merger itself.
    a.set((byte) 1, -5, 10);
    assertEquals(1, told.size());
    assertSame(merger, told.get(0).getSource());
    assertEquals(new ContinuousRange(-5, 20), merger.getOutputRange());

    b.set((byte) 1, 6, 19);
    // The event for dimension 2 is not the merger's dimension. The count and output stay as b's
    // change to 6..19 left them.
    merger.rangeChanged(new RangeChangedEvent(a, (byte) 2, a.range, new ContinuousRange(-50, 50)));
    assertEquals(2, told.size());
    assertEquals(new ContinuousRange(-5, 19), merger.getOutputRange());

    merger.removeInputRange(a.getDataRange((byte) 1));
    // Removing a's current range, which replaced the one added first, leaves b's 6..19.
    assertEquals(new ContinuousRange(6, 19), merger.getOutputRange());
    b.set((byte) 1, 6, 19);
    // The count reaches 3 only when b reports the same 6..19 again, so removing a sent no event.
    assertEquals(3, told.size());

    merger.removeInputRange(b.getDataRange((byte) 1));
    // Once b is removed only the empty range is left. The output is then null, and the removal
    // sends the fourth event.
    assertNull(merger.getOutputRange());
    assertEquals(4, told.size());
  }

  @Test
  void pointsPrintThroughTheirFormat() {
    DiscretePoint p = new DiscretePoint("abc");
    // The $2. format prints only the first two characters, so abc prints as ab.
    p.setFormat(SASFormat.getInstance("$2."));
    assertEquals("ab", p.toString());
    ContinuousPoint c = new ContinuousPoint(2.5);
    // With no format set, the continuous point prints 2.5.
    assertEquals("2.5", c.toString());
  }
}
