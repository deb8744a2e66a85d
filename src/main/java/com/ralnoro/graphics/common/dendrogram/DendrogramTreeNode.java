package com.ralnoro.graphics.common.dendrogram;

import java.util.ArrayList;

/**
 * A node of a dendrogram: its id and label, the height at which it joins its children, a weight,
 * the number of clusters at its height, and its children in order.
 */
public class DendrogramTreeNode
{
  private Object id;
  private String label;
  private double height = Double.NaN;
  private double weight = Double.NaN;
  private int numberOfClusters;
  final ArrayList<DendrogramTreeNode> children = new ArrayList<DendrogramTreeNode>();

  public DendrogramTreeNode()
  {
  }

  public Object getId()
  {
    return id;
  }

  public void setId(Object id)
  {
    this.id = id;
  }

  public String getLabel()
  {
    return label;
  }

  public void setLabel(String label)
  {
    this.label = label;
  }

  public double getHeight()
  {
    return height;
  }

  public void setHeight(double height)
  {
    this.height = height;
  }

  public double getWeight()
  {
    return weight;
  }

  public void setWeight(double weight)
  {
    this.weight = weight;
  }

  public int getNumberOfClusters()
  {
    return numberOfClusters;
  }

  public void setNumberOfClusters(int numberOfClusters)
  {
    this.numberOfClusters = numberOfClusters;
  }

  public int getChildCount()
  {
    return children.size();
  }

  public DendrogramTreeNode getChildAt(int index)
  {
    return children.get(index);
  }

  public boolean isLeaf()
  {
    return children.isEmpty();
  }

  void add(DendrogramTreeNode child)
  {
    children.add(child);
  }
}
