package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

import com.ralnoro.graphics.util.gtk.datatree.DataTreeGroupNode;

import java.awt.Color;
import java.awt.Component;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree-shaped headers of a trellis plot, one for the rows or one for the columns. The major tree
 * header is the one that the layout places; the minor one is kept beside it. The user object of
 * every node below the root is the component that shows that node.
 */
public class OLAPHeader {

   /**
    * One tree of headers. Level k of the tree is the depth of its nodes (DefaultMutableTreeNode
    * getDepth): level 0 holds the leaves next to the grid. The layout stores the sizes it gives
    * each level in levelHeights or levelWidths.
    */
   public static class TreeHeader {
      Component titleComponent = null;
      /** Number of inner levels, counted from the last level of the tree. */
      int headerLevels = 0;
      /** The tree's nodes that match the rows or columns of the grid, in order; null for all. */
      DefaultMutableTreeNode[] headerLeafs = null;
      int[] levelHeights;
      int[] levelWidths;
      private DataTreeGroupNode tree = null;
      private Component[] labels = new Component[0];

      public DataTreeGroupNode getTree() {
         return tree;
      }

      /**
       * Sets the tree, and gives each of its levels a label that shows the element name of the
       * level's nodes.
       */
      public void setTree(DataTreeGroupNode tree) {
         this.tree = tree;
         labels = new Component[getLevels()];
         for (int k = 0; k < labels.length; k++)
            labels[k] = new JLabel();
         if (tree == null)
            return;
         for (Enumeration e = tree.breadthFirstEnumeration(); e.hasMoreElements();) {
            DataTreeGroupNode n = (DataTreeGroupNode) e.nextElement();
            if (!n.isRoot())
               ((JLabel) labels[n.getDepth()]).setText(String.valueOf(n.getTupleElementName()));
         }
      }

      /**
       * The number of levels below the root; 0 without a tree.
       */
      public int getLevels() {
         return tree == null ? 0 : tree.getDepth();
      }

      public Component getLabel(int level) {
         return labels[level];
      }

      public DefaultMutableTreeNode[] getHeaderLeafs() {
         return headerLeafs;
      }
   }

   protected Color backgroundColor = null;
   private TreeHeader major = new TreeHeader();
   private TreeHeader minor = new TreeHeader();

   public TreeHeader getMajor() {
      return major;
   }

   public TreeHeader getMinor() {
      return minor;
   }

   public Color getBackground() {
      return backgroundColor;
   }
}
