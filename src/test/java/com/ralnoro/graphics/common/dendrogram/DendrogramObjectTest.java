package com.ralnoro.graphics.common.dendrogram;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.graphics.applets.statgraph.sgchart.range.DiscreteRange;
import com.ralnoro.graphics.util.gl.Channel;
import com.ralnoro.graphics.util.gtk.AInitAction;
import com.ralnoro.graphics.util.gtk.ContinuousRangeToNumericMap;
import com.ralnoro.graphics.util.gtk.NumericVectorVariable;
import com.ralnoro.graphics.util.gtk.StringToNumericMap;
import com.ralnoro.graphics.util.gtk.StringVector;
import com.ralnoro.graphics.util.gtk.StringVectorVariable;
import com.ralnoro.graphics.util.gtk.gl.Dendrogram;
import com.ralnoro.graphics.util.gtk.gl.DrawnValue;
import com.ralnoro.graphics.util.gtk.gl.NetworkRoot;
import com.ralnoro.graphics.util.gtk.gl.Rectangle;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class DendrogramObjectTest
{
  private static StringVectorVariable strings(String... values)
  {
    StringVectorVariable v = new StringVectorVariable();
    v.connectFrom(values);
    return v;
  }

  private static NumericVectorVariable numbers(double... values)
  {
    NumericVectorVariable v = new NumericVectorVariable();
    v.connectFrom(values);
    return v;
  }

  private static List<DrawnValue> of(NetworkRoot root, Class<?> type)
  {
    List<DrawnValue> list = new ArrayList<DrawnValue>();
    for (DrawnValue d : root.getDrawn())
      if (type.isInstance(d.element))
        list.add(d);
    return list;
  }

  /** Root R joins C1 (which joins leaves A and B at height 2) and leaf D at height 3. */
  private static DendrogramObject tree(double cutHeight, int cutClusters)
  {
    DendrogramObject d = new DendrogramObject();
    d.setNumClustersVar(numbers(1, 2, 3, 3, 3));
    if (cutClusters > 0)
      d.setCutClusters(cutClusters);
    else
      d.setCutHeight(cutHeight);
    d.setNodeVar(strings("R", "C1", "A", "B", "D"));
    d.setParentVar(strings(null, "R", "C1", "C1", "R"));
    d.setHeightVar(numbers(3, 2, 0, 0, 0));
    return d;
  }

  private static NetworkRoot draw(DendrogramObject d)
  {
    StringVector leaves = new StringVector();
    for (Object leaf : ((DiscreteRange) d.getLeafOrder()).getValues())
      leaves.addValue(leaf.toString());
    StringToNumericMap leafAxis = new StringToNumericMap(50, 250);
    leafAxis.addStringPipe(leaves);
    leafAxis.init(new AInitAction());
    NetworkRoot root = new NetworkRoot(new Channel());
    assertTrue(d.connectNetwork(root, new ContinuousRangeToNumericMap(0, 3, 0, 300), leafAxis, null, false, false));
    root.draw();
    return root;
  }

  @Test
  void buildsDrawsAndCutsTheTree()
  {
    DendrogramObject d = tree(1.0, 0);
    assertEquals(3, ((DiscreteRange) d.getLeafOrder()).getValuesSize());
    NetworkRoot root = draw(d);

    // one link per node but the root: (height, leaf position) to its parent's
    List<DrawnValue> links = of(root, Dendrogram.class);
    assertEquals(4, links.size());
    DrawnValue c1 = links.get(0);
    assertEquals(1, c1.index);
    assertEquals(200.0, c1.getNumber("coordX"), 1e-9);
    assertEquals(100.0, c1.getNumber("coordY"), 1e-9);
    assertEquals(300.0, c1.getNumber("parentX"), 1e-9);
    assertEquals(175.0, c1.getNumber("parentY"), 1e-9);
    DrawnValue a = links.get(1);
    assertEquals(0.0, a.getNumber("coordX"), 1e-9);
    assertEquals(50.0, a.getNumber("coordY"), 1e-9);
    // a cut at height 1 leaves every leaf its own cluster
    assertEquals(3, of(root, Rectangle.class).size());

    // selecting rows 2 and 4 (A and D) draws just their links
    NetworkRoot selection = new NetworkRoot(new Channel());
    assertTrue(d.connectSelectionNetwork(selection));
    d.setSelected(new int[] { 2, 4 });
    selection.draw();
    assertEquals(2, selection.getDrawn().size());
    assertEquals(250.0, selection.getDrawn().get(1).getNumber("coordY"), 1e-9);

    assertEquals(null, d.validateData());
    // rows whose parents are not in the data never reach the root
    DendrogramObject orphans = new DendrogramObject();
    orphans.setNodeVar(strings("R", "A"));
    orphans.setParentVar(strings(null, "X"));
    orphans.setHeightVar(numbers(1, 0));
    assertEquals("Nodes without valid parent nodes have been dropped", orphans.validateData());
    // a row whose node id is missing is left out of the tree
    DendrogramObject missing = new DendrogramObject();
    missing.setNodeVar(strings("R", "A", null, "B"));
    missing.setParentVar(strings(null, "R", "R", "R"));
    missing.setHeightVar(numbers(1, 0, 0, 0));
    assertEquals(2, ((DiscreteRange) missing.getLeafOrder()).getValuesSize());

    // a cut by two clusters cuts at the height of the join that makes two
    assertEquals(2, of(draw(tree(Double.NaN, 2)), Rectangle.class).size());
    assertEquals(2, of(draw(tree(2.5, 0)), Rectangle.class).size());
  }
}
