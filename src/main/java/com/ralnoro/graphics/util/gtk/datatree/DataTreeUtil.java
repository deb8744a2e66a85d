package com.ralnoro.graphics.util.gtk.datatree;

import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Helpers for trees of DataTreeGroupNode.
 */
public class DataTreeUtil
{
  /**
   * Returns the leaves under a node, first to last; a leaf gives itself.
   */
  public static DefaultMutableTreeNode[] createLeafNodeArray(DataTreeGroupNode node)
  {
    ArrayList leafs = new ArrayList();
    DefaultMutableTreeNode last = node.getLastLeaf();
    for (DefaultMutableTreeNode n = node.getFirstLeaf(); n != null; n = n.getNextLeaf())
    {
      leafs.add(n);
      if (n == last)
        break;
    }
    return (DefaultMutableTreeNode[]) leafs.toArray(new DefaultMutableTreeNode[leafs.size()]);
  }
}
