package com.ralnoro.graphics.common.dendrogram;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The tree of a dendrogram and the order of its leaves. Leaf i of the leaf order sits at position
 * i; an inner node sits midway between its first and last child. Sort order 0 keeps the children
 * in the order they were added, 1 puts lower children first and 2 higher children first.
 */
public class DendrogramTreeModel
{
  public static final int SORT_NONE = 0;
  public static final int SORT_ASCENDING = 1;
  public static final int SORT_DESCENDING = 2;

  private final DendrogramTreeNode root;
  private final HashMap<Object, DendrogramTreeNode> nodes = new HashMap<Object, DendrogramTreeNode>();
  private final HashMap<Object, Double> positions = new HashMap<Object, Double>();
  private final HashMap<Object, double[]> leafRanges = new HashMap<Object, double[]>();
  private DendrogramTreeNode[] leafOrder = new DendrogramTreeNode[0];
  private int sortOrder = SORT_NONE;

  public DendrogramTreeModel(DendrogramTreeNode root)
  {
    this.root = root;
    nodes.put(root.getId(), root);
  }

  public void addNode(DendrogramTreeNode parent, DendrogramTreeNode child)
  {
    parent.add(child);
    nodes.put(child.getId(), child);
  }

  public DendrogramTreeNode getNode(Object id)
  {
    return nodes.get(id);
  }

  public int getSortOrder()
  {
    return sortOrder;
  }

  public void setSortOrder(int sortOrder)
  {
    this.sortOrder = sortOrder;
  }

  /** Orders the children of every node; the leaf order follows at the next computeLeafOrder. */
  public void sort(int order)
  {
    sortOrder = order;
    if ((order == SORT_ASCENDING) || (order == SORT_DESCENDING))
    {
      final int sign = (order == SORT_ASCENDING) ? 1 : -1;
      sortChildren(root, new Comparator<DendrogramTreeNode>()
      {
        public int compare(DendrogramTreeNode a, DendrogramTreeNode b)
        {
          return sign * Double.compare(a.getHeight(), b.getHeight());
        }
      });
    }
  }

  private void sortChildren(DendrogramTreeNode node, Comparator<DendrogramTreeNode> c)
  {
    Collections.sort(node.children, c);
    for (DendrogramTreeNode child : node.children)
      sortChildren(child, c);
  }

  /** Numbers the leaves depth first and places every node. */
  public void computeLeafOrder()
  {
    ArrayList<DendrogramTreeNode> leaves = new ArrayList<DendrogramTreeNode>();
    positions.clear();
    leafRanges.clear();
    place(root, leaves);
    leafOrder = leaves.toArray(new DendrogramTreeNode[leaves.size()]);
  }

  private double place(DendrogramTreeNode node, ArrayList<DendrogramTreeNode> leaves)
  {
    double p;
    if (node.isLeaf())
    {
      p = leaves.size();
      leaves.add(node);
    }
    else
    {
      int first = leaves.size();
      double firstPos = place(node.getChildAt(0), leaves);
      double lastPos = firstPos;
      for (int i = 1; i < node.getChildCount(); i++)
        lastPos = place(node.getChildAt(i), leaves);
      p = (firstPos + lastPos) / 2;
      leafRanges.put(node.getId(), new double[] { first, leaves.size() - 1 });
    }
    positions.put(node.getId(), Double.valueOf(p));
    return p;
  }

  public DendrogramTreeNode[] getLeafOrder()
  {
    return leafOrder;
  }

  public DendrogramTreeNode getLeafAt(int index)
  {
    return leafOrder[index];
  }

  /** @return the position of a node, NaN for an unknown id */
  public double getPosition(Object id)
  {
    Double p = positions.get(id);
    return (p == null) ? Double.NaN : p.doubleValue();
  }

  /** @return the first and last leaf positions under an inner node, null for a leaf */
  public double[] getMinMaxLeafPositions(Object id)
  {
    return leafRanges.get(id);
  }

  /** @return true when heights grow toward the root */
  public boolean isIncreasingHeight()
  {
    return root.isLeaf() || (root.getHeight() >= root.getChildAt(0).getHeight());
  }

  /**
   * @return the clusters a cut at height gives: the highest nodes on the leaf side of the cut
   *         whose parent lies beyond it, in leaf order
   */
  public DendrogramTreeNode[] getCutClustersByHeight(double height)
  {
    ArrayList<DendrogramTreeNode> clusters = new ArrayList<DendrogramTreeNode>();
    cut(root, height, isIncreasingHeight(), clusters);
    return clusters.toArray(new DendrogramTreeNode[clusters.size()]);
  }

  private void cut(DendrogramTreeNode node, double height, boolean increasing, ArrayList<DendrogramTreeNode> clusters)
  {
    boolean below = increasing ? (node.getHeight() <= height) : (node.getHeight() >= height);
    if (below || node.isLeaf())
    {
      clusters.add(node);
      return;
    }
    for (DendrogramTreeNode child : node.children)
      cut(child, height, increasing, clusters);
  }
}
