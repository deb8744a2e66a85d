package com.ralnoro.graphics.util.gtk.datatree;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of a tree of data groups, such as the members of a dimension hierarchy. It stands for one
 * element of a tuple: its name, the number of levels it spans (1 unless a branch is shallower
 * than the others) and the depth at which that span starts. The user object is what shows the
 * node, such as a header component.
 */
public class DataTreeGroupNode extends DefaultMutableTreeNode
{
  private static final long serialVersionUID = 1L;

  private String tupleElementName;

  private int tupleElementSpan = 1;

  private int tupleElementSpanDepth = 0;

  public DataTreeGroupNode(Object userObject, String tupleElementName)
  {
    super(userObject);
    this.tupleElementName = tupleElementName;
  }

  public DataTreeGroupNode(Object userObject, String tupleElementName, int span, int spanDepth)
  {
    this(userObject, tupleElementName);
    tupleElementSpan = span;
    tupleElementSpanDepth = spanDepth;
  }

  public String getTupleElementName()
  {
    return tupleElementName;
  }

  public int getTupleElementSpan()
  {
    return tupleElementSpan;
  }

  public int getTupleElementSpanDepth()
  {
    return tupleElementSpanDepth;
  }
}
