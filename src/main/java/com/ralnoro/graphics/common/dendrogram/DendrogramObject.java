package com.ralnoro.graphics.common.dendrogram;

import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.LineAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.ContinuousRange;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.DataRange;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.DiscreteRange;
import com.ralnoro.graphics.silk.util.ResourceLoader;
import com.ralnoro.graphics.util.gtk.AInitAction;
import com.ralnoro.graphics.util.gtk.ContinuousRangeToNumericMap;
import com.ralnoro.graphics.util.gtk.MissingValueException;
import com.ralnoro.graphics.util.gtk.NumericVariable;
import com.ralnoro.graphics.util.gtk.NumericVectorVariable;
import com.ralnoro.graphics.util.gtk.Probe;
import com.ralnoro.graphics.util.gtk.StringPipe;
import com.ralnoro.graphics.util.gtk.StringToNumberMap;
import com.ralnoro.graphics.util.gtk.StringToNumericMap;
import com.ralnoro.graphics.util.gtk.ValueMap;
import com.ralnoro.graphics.util.gtk.Variable;
import com.ralnoro.graphics.util.gtk.VariableProcessor;
import com.ralnoro.graphics.util.gtk.gl.Dendrogram;
import com.ralnoro.graphics.util.gtk.gl.NetworkRoot;
import com.ralnoro.graphics.util.gtk.gl.Rectangle;
import com.ralnoro.graphics.util.legend.LegendItem;

import java.awt.Color;
import java.awt.Insets;
import java.util.LinkedHashMap;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Builds a dendrogram tree from node, parent and height variables, one input row per node. It
 * connects the tree, an optional cut-cluster box and a selection overlay to a chart. Orientation 1
 * draws height along x; orientation 2 draws it along y.
 */
public class DendrogramObject {
  protected DataRange nodeRange = null;
  protected DataRange responseRange = null;
  
  private Variable nodeVar;
  private Variable parentVar;
  private NumericVariable heightVar;
  private NumericVariable weightVar;
  private NumericVariable numClustersVar;
  private Variable leafLabelVar;
  private LinkedHashMap<Object,Integer> nodeIndexMap = null;
  
  private NumericVectorVariable nodePositionVar = null;
  private NumericVectorVariable nodeHeightVar = null;
  private NumericVectorVariable parentPositionVar = null;
  private NumericVectorVariable parentHeightVar = null;
  private NumericVectorVariable selectedNodePositionVar = null;
  private NumericVectorVariable selectedNodeHeightVar = null;
  private NumericVectorVariable selectedParentPositionVar = null;
  private NumericVectorVariable selectedParentHeightVar = null;

  private Object rootNodeId = null;
  private int rootNodeIndex = -1;
  private DendrogramTreeNode rootNode = null;
  private ContinuousRange heightRange = null;
  private DiscreteRange leafOrderRange = null;

  private Dendrogram dendrogram = new Dendrogram();
  private Dendrogram selectionDendrogram = new Dendrogram();
  private DendrogramTreeModel model = null;
  
  // -2 means no sort order set here; the model's own order is used
  private int    sortOrder = -2;
  private double cutHeight = Double.NaN;
  private double cutNumClusters = Double.NaN;
  private DendrogramTreeNode[] cutClusters = null;
  protected VariableProcessor selectionProcessor;
  private Rectangle clusterBox = new Rectangle();
  
  protected LineAttrs lineAttrs = null;
  protected LineAttrs cutLineAttrs = null;
  
  protected Vector<DendrogramTreeNode> orderedNodes = null;
  
  protected ResourceBundle resourceBundle = null;
  
  private boolean xReversed = false;
  private boolean yReversed = false;

  private boolean rootHeightIsMax = true;
  private double minHeight = Double.POSITIVE_INFINITY;
  private double maxHeight = Double.NEGATIVE_INFINITY;

  public DendrogramObject() {
    resourceBundle = ResourceLoader.loadBundle("com.ralnoro.graphics.common.dendrogram.dendrogram");
    dendrogram.color.setValue(Color.black);
    dendrogram.lineWidth.setValue(1);
    selectionDendrogram.color.setValue(Color.yellow);
    selectionDendrogram.lineWidth.setValue(2);
    orderedNodes = new Vector<DendrogramTreeNode>();
    leafLabelVar = null;
    lineAttrs = new LineAttrs();
    lineAttrs.setColor(Color.BLACK);
    lineAttrs.setPatternName("Solid");
    lineAttrs.setWidth(1);
    cutLineAttrs = new LineAttrs();
    cutLineAttrs.setColor(Color.RED);
    cutLineAttrs.setPatternName("Solid");
    cutLineAttrs.setWidth(1);
    //cluster box is always drawn in 2D
    clusterBox.set2D(true);
  }

  private void build() {
    // Each variable setter calls build. It returns without change until the node, parent and
    // height variables are all set with equal value counts.
    if (nodeVar == null || parentVar == null || heightVar == null ||
        nodeVar.getValueCount() != parentVar.getValueCount() ||
        nodeVar.getValueCount() != heightVar.getValueCount()) {
      // defer building the tree until all required variables available
      return;
    }
    
    int numNodes = nodeVar.getValueCount();
    
    // find root node
    rootNodeId = null;
    // These are cleared before the root search, so getLeafOrder and getHeightRange return null
    // when no root is found.
    leafOrderRange = null;
    heightRange = null;
    nodeIndexMap = new LinkedHashMap<Object,Integer>();
    for (int i = 0; i < numNodes; i++) {
      // The first row with a missing parent becomes the root. Later rows with a missing parent are
      // grouped under a null parent id and never reach the tree.
      if (parentVar.isMissing(i)) {
        rootNodeId = Variable.getValue(nodeVar, i, true);
        rootNodeIndex = i;
        break;
      }
    }

    if (rootNodeId == null) {
      // cannot build model until root node is found
      return;
    }

    //build a map between node instances and their index in the input data 
    for(int i=0; i<numNodes; i++){
      Object n = Variable.getValue(nodeVar, i, true);
      // Duplicate ids keep the last row's index; null ids are not mapped.
      if(n != null)
        nodeIndexMap.put(n,i);
    }
    
    // build tree model
    buildTree();
    
    // compute X and Y positions for the dendrogram model
    computePositions();

    // cutHeight takes precedence over cutNumClusters. Each cut setter clears the other, and the
    // count path stores its derived height back into cutHeight.
    if (!Double.isNaN(cutHeight)){
      // compute the cut clusters from the cut height
      cutClusters = model.getCutClustersByHeight(cutHeight);
    }
    else if(!Double.isNaN(cutNumClusters)){
      if(orderedNodes.size() > 0 && numClustersVar != null &&
          cutNumClusters > 0 && cutNumClusters <= numClustersVar.getMax()){
        //NOTE: there is a mismatch between request for N clusters and the returned number
        //because the clusters computed on the slider are based on number of clusters in the cutHeight
        //and not on the requested number of clusters.
        DendrogramTreeNode nodeAtCut = getOrderedNode((int)cutNumClusters);
        // The cut height is the midpoint between the node carrying the requested cluster count and
        // the node carrying one fewer. Example: heights 4.0 and 2.0 give a cut at 3.0. Without the
        // second node, the cut sits at the first node's height.
        DendrogramTreeNode nodeBelowCut = getOrderedNode((int)cutNumClusters-1);
        // When no node carries the requested count, return with cutClusters as it was.
        if(nodeAtCut == null)
          return;
        cutHeight = nodeAtCut.getHeight();
        if(nodeBelowCut != null)
          cutHeight = (nodeAtCut.getHeight() + nodeBelowCut.getHeight())/2; 

        cutClusters = model.getCutClustersByHeight(cutHeight);
      }
    }
    else
      cutClusters = null;

  }

  private void buildTree() {
    if (rootNodeId == null) {
      return;
    }

    orderedNodes.clear();
    
    // create root node
    rootNode = new DendrogramTreeNode();
    rootNode.setId(rootNodeId);
    String label = rootNode.getId().toString();
    if(leafLabelVar != null){
      Object l = Variable.getValue(leafLabelVar, rootNodeIndex, true);
      if(l != null)
        label = l.toString();
    }
    rootNode.setLabel(label);
    double height = getNumericValue(Variable.getValue(heightVar, rootNodeIndex, false)); 
    rootNode.setHeight(height);
    if(weightVar != null){
      rootNode.setWeight(getNumericValue(Variable.getValue(weightVar, rootNodeIndex, false)));
    }
    else{
      rootNode.setWeight(Double.NaN);
    }
  
    // create tree model using same root node
    model = new DendrogramTreeModel(rootNode);

    int numNodes = nodeVar.getValueCount();
    boolean first = true;
    rootHeightIsMax = true;
    
    double rootHeight = getNumericValue(Variable.getValue(heightVar, rootNodeIndex, false));
    minHeight = Double.POSITIVE_INFINITY;
    maxHeight = Double.NEGATIVE_INFINITY;
    minHeight = Math.min(minHeight,rootHeight);
    maxHeight = Math.max(maxHeight,rootHeight);
    for(int i=0; i<numNodes; i++){
      if(rootNodeIndex == i)
        continue;
      height = getNumericValue(Variable.getValue(heightVar, i, false));
      if(!Double.isNaN(height)){
        if(first){
          // The tree direction comes from the first non-missing, non-root height. If the root is
          // at least that high, heights grow toward the root.
          rootHeightIsMax = rootHeight >= height;
          first = false;
        }
        minHeight = Math.min(minHeight,height);
        maxHeight = Math.max(maxHeight,height);
      }
    }
    
    // create child node list for all non-root nodes arranged by parent
    LinkedHashMap childList = new LinkedHashMap();
    for (int i = 0; i < numNodes; i++) {
      if (rootNodeIndex != i && Variable.getValue(nodeVar, i, true) != null) {
        // create the node
        DendrogramTreeNode node = new DendrogramTreeNode();
        node.setId(Variable.getValue(nodeVar, i, true));
        label = node.getId().toString();
        if(leafLabelVar != null){
          Object l = Variable.getValue(leafLabelVar, i, true);
          if(l != null)
            label = l.toString();
        }
        node.setLabel(label);
        height = getNumericValue(Variable.getValue(heightVar, i, false));
        if(Double.isNaN(height)){
          //if the node does not have a height then make it connect the minimum (or maximum)
          //for the tree.  The goal is to make sure the node displays as well as the children it should.
          height = getMissingHeightValue();
        }
        node.setHeight(height);
        if(weightVar != null){
          node.setWeight(getNumericValue(Variable.getValue(weightVar, i, false)));
        }
        else{
          node.setWeight(Double.NaN);
        }

        // add it to the map using its parent id
        if(numClustersVar != null){
          // A missing or non-numeric count reads as NaN, which the int cast turns into 0.
          int nClus = (int)getNumericValue(Variable.getValue(numClustersVar, i, false));
          node.setNumberOfClusters(nClus);

          // orderedNodes is filled only when numClustersVar is set. getOrderedNode scans linearly,
          // so lookups do not depend on the insert position.
          insertNode(orderedNodes,node);
        }
        else{
          node.setNumberOfClusters(0);
        }
        
        // Children are grouped by parent id in input row order, and that order is the child order
        // in the model before sorting.
        Object parentId = Variable.getValue(parentVar, i, true);
        Vector cList = (Vector)childList.get(parentId);
        if (cList == null) {
          cList = new Vector();
          childList.put(parentId, cList);
        }
        cList.add(node);
      }
    }
    
    // process child nodes into tree model
    if (childList.size() > 0) {
      addChildren(rootNode, childList);
    }

  }
  
  private double getMissingHeightValue(){
    if(rootHeightIsMax)
      return minHeight;
    
    return maxHeight;
  }
  
 private void insertNode(Vector<DendrogramTreeNode> orderedNodes, DendrogramTreeNode node){
   if(node == null)
     return;
   
   int index = 0;
   for(int i=0; i<orderedNodes.size(); i++){
     DendrogramTreeNode n = orderedNodes.elementAt(i);
     if(node.getNumberOfClusters() < n.getNumberOfClusters()){
       index = i;
       break;
     }
   }
   
   orderedNodes.insertElementAt(node, index);
 }
 
 /**
  * Returns null when the count is out of range or no node carries it.
  */
 private DendrogramTreeNode getOrderedNode(int nClus){
   if(numClustersVar == null || orderedNodes.size() == 0 || nClus < 0 || nClus > numClustersVar.getMax())
     return null;
   
   for(int i=0; i<orderedNodes.size(); i++){
     DendrogramTreeNode n = orderedNodes.elementAt(i);
     if(n.getNumberOfClusters() == nClus)
       return n;
   }
   return null;
 }
  
  // recursive method to build tree from root down
  private void addChildren(DendrogramTreeNode node, LinkedHashMap childList) {
    
    // add children of this node to the tree
    Object o = childList.get(node.getId());
    // Each parent's list is removed once it is attached, so it is used only once. Nodes whose
    // parent chain never reaches the root stay in childList and are dropped.
    if (o instanceof Vector) {
      Vector children = (Vector)o;
      for (int i = 0; i < children.size(); i++) {
        model.addNode(node, (DendrogramTreeNode)children.elementAt(i));
      }
      childList.remove(node.getId()); // done w/ these children
    }

    // add children to this node's children
    for (int i = 0; i < node.getChildCount(); i++) {
      DendrogramTreeNode child = node.getChildAt(i);
      // Recursion depth equals the depth of the tree.
      addChildren(child, childList);
    }
  }


  private void updateTree() {
    if (model == null || rootNode == null) {
      // cannot update the tree model yet
      return;
    }

    int numNodes = nodeVar.getValueCount();

    // traverse nodes for weight
    for (int i = 0; i < numNodes; i++) {
      Object id = Variable.getValue(nodeVar, i, true);
      DendrogramTreeNode node = model.getNode(id);
      if (weightVar != null) {
        node.setWeight(getNumericValue(Variable.getValue(weightVar, i, false)));
      }
      else{
        node.setWeight(Double.NaN);
      }
    }

  }
  
  private void computePositions() {
    if (model == null) {
      // tree is not yet available
      return;
    }

    // compute leaf node positions in the model    
    int sort = model.getSortOrder();
    // A sort order stored by setSortOrder overrides the model's own order on every recompute.
    if (sortOrder != -2) {
      sort = sortOrder;
    }
    model.sort(sort);
    model.computeLeafOrder();
    
    // get the array of leaf ids
    DendrogramTreeNode[] leafOrder = model.getLeafOrder();
    Object[] leaves = new Object[leafOrder.length];
    for (int i = 0; i < leafOrder.length; i++) {
      leaves[i] = leafOrder[i].getId();
    }
    
    // range of the leaf ids in leaf order
    leafOrderRange = new DiscreteRange(leaves);

    // The axis range comes from the height variable's own min and max, not from minHeight and
    // maxHeight.
    heightRange = new ContinuousRange(heightVar.getMin(), heightVar.getMax());
    heightRange.setLabel(heightVar.getLabel());
  }
  
  private double getNumericValue(Object v){
    // Any value that is not a Number, including null, reads as NaN.
    if(v instanceof Number)
      return ((Number)v).doubleValue();
    
    return Double.NaN;
  }
  
  public Variable getNodeVar() {
    return nodeVar;
  }

  public void setNodeVar(Variable var){
    nodeVar = var;
    build();
  }

  public Variable getParentVar() {
    return parentVar;
  }

  public void setParentVar(Variable var) {
    parentVar = var;
    build();
  }

  public Variable getHeightVar() {
    return heightVar;
  }

  public void setHeightVar(NumericVariable var) {
    heightVar = var;
    build();
  }
  
  public DataRange getLeafOrder(){
    return leafOrderRange;
  }
  
  public ContinuousRange getHeightRange(){
    return heightRange;
  }
  
  public DataRange getDataRange(byte dimension){
    // Orientation 1 puts height on dimension 1 and leaves on dimension 2; orientation 2 swaps
    // them. Any other combination returns null.
    if(dendrogram.getOrientation() == 1){
      if(1 == dimension){
        return heightRange;
      }
      else if(2 == dimension){
        return leafOrderRange;
      }
    }
    else if(dendrogram.getOrientation() == 2){
      if(1 == dimension){
        return leafOrderRange;
      }
      else if(2 == dimension){
        return heightRange;
      }
    }
    return null;
  }
  
  public void select(NetworkRoot networkRoot){
    if(networkRoot == null)
      return;

    // turn on associated observation bits, to cause selection of rows
    networkRoot.draw(networkRoot.getChannel(), true);

  }

  
  public String validateData() {
    // if there is no root node the nodes make no sence
    if (rootNode == null || rootNode.getChildCount() == 0) {
      // A root without children means no row linked to it. The message is returned in that case,
      // and null otherwise.
      return ResourceLoader.getResourceString(resourceBundle, "DendrogramObject.InvalidParentData.txt", "Nodes without valid parent nodes have been dropped");
    }
    return null;
  }

  // the number of pixels to be subtracted (added) to the leaf axis range to make sure
  // the cluster box does not cross the wall and get cut off
  private int leafAxisOffsetMin = 0;
  private int leafAxisOffsetMax = 0;
  
  public boolean connectNetwork(NetworkRoot networkRoot, ValueMap xValueMap, ValueMap yValueMap, Probe probe, boolean xReversed, boolean yReversed) {
    // The network is cleared before the map types are checked, so a false return leaves it empty.
    networkRoot.removeAllElements();

    ContinuousRangeToNumericMap heightMap = null;
    StringToNumberMap leafAxisMap = null;
    boolean heightReversed = false;
    
    if (dendrogram.getOrientation() == 1) {
      // Orientation 1 needs a continuous x map and a string y map. A StringToNumericMap is
      // converted to a StringToNumberMap first.
      if (xValueMap instanceof ContinuousRangeToNumericMap && 
          (yValueMap instanceof StringToNumberMap || yValueMap instanceof StringToNumericMap)) {
        heightMap = (ContinuousRangeToNumericMap) xValueMap;
        heightReversed = xReversed;
        if(yValueMap instanceof StringToNumberMap)
          leafAxisMap = (StringToNumberMap) yValueMap;
        else
          leafAxisMap = this.convertToNumberMap((StringToNumericMap)yValueMap);
      }
      else {
        return false;
      }
    }
    else if (dendrogram.getOrientation() == 2) {
      if ((xValueMap instanceof StringToNumberMap || xValueMap instanceof StringToNumericMap) && 
           yValueMap instanceof ContinuousRangeToNumericMap) {
        heightMap = (ContinuousRangeToNumericMap) yValueMap;
        heightReversed = yReversed;
        if(xValueMap instanceof StringToNumberMap)
          leafAxisMap = (StringToNumberMap)xValueMap;
        else
          leafAxisMap = this.convertToNumberMap((StringToNumericMap)xValueMap);
      }
      else {
        return false;
      }
    }
    
    // create X and Y posiitons
    int numNodes = nodeVar.getValueCount();
    double[] nPos = new double[numNodes];
    double[] pPos = new double[numNodes];
    //height starts from 0 reference line which may be greater than zero
    double[] nHeight = new double[numNodes];
    double[] pHeight = new double[numNodes];
    
    // The arrays are indexed by input row, which selection by observation relies on. Rows whose id
    // is not in the tree keep 0.
    for (int i = 0; i < numNodes; i++) {
      Object node = Variable.getValue(nodeVar, i, true);
      DendrogramTreeNode n = model.getNode(node);
      if (n != null) {
        nPos[i] = getMappedPosition(leafAxisMap, model.getPosition(node));
        
        //if the height is missing then use the minimum (or maximum) height of the tree
        double height = getNumericValue(Variable.getValue(heightVar, i, false));
        if(Double.isNaN(height))
          height = getMissingHeightValue();
        // A missing height gets the same substitute as in buildTree, so the drawn lines match the
        // tree layout.
        nHeight[i] = heightMap.getValue(height);

        int nIndex = nodeIndexMap.get(node).intValue();
        Object parent = Variable.getValue(parentVar, nIndex, true);
        pPos[i] = getMappedPosition(leafAxisMap, model.getPosition(parent));
        int pIndex = (int)getNumericValue(nodeIndexMap.get(parent));
        double pHt = getNumericValue(Variable.getValue(heightVar, pIndex, false));
        if(Double.isNaN(pHt))
          pHt = getMissingHeightValue();
        pHeight[i] = heightMap.getValue(pHt);
      }
    }

    // create NumericVectorVariables for these positions so that
    // it is possible to respond to changes in the underlying values.
    // (i.e. data is not static) 
    nodePositionVar = new NumericVectorVariable();
    nodePositionVar.connectFrom(nPos);

    nodeHeightVar = new NumericVectorVariable();
    nodeHeightVar.connectFrom(nHeight);

    parentPositionVar = new NumericVectorVariable();
    parentPositionVar.connectFrom(pPos);

    parentHeightVar = new NumericVectorVariable();
    parentHeightVar.connectFrom(pHeight);
   
    // update values in dendrogram object
    switch (dendrogram.getOrientation()) {
      case 1:
        dendrogram.coordX.connectFrom(nodeHeightVar.value);
        dendrogram.coordY.connectFrom(nodePositionVar.value);
        dendrogram.parentX.connectFrom(parentHeightVar.value);
        dendrogram.parentY.connectFrom(parentPositionVar.value);
        break;
      case 2:
        dendrogram.coordX.connectFrom(nodePositionVar.value);
        dendrogram.coordY.connectFrom(nodeHeightVar.value);
        dendrogram.parentX.connectFrom(parentPositionVar.value);
        dendrogram.parentY.connectFrom(parentHeightVar.value);
        break;
    }

    dendrogram.color.setValue(lineAttrs.getColor());
    dendrogram.lineWidth.setValue(lineAttrs.getWidth());
    dendrogram.linePattern.setValue(lineAttrs.getLinePattern());
    
    //set the dendrogram probe
    dendrogram.setUserData(probe);
    
    // add the model to the chart
    networkRoot.addElement(dendrogram);

    //add the cutClusters if they are present
    if(cutClusters != null){
      // The pixel positions of the first, second and last leaves bound the cluster boxes and give
      // the leaf spacing.
      double min = getMappedPosition(leafAxisMap,0);
      double secondPos = getMappedPosition(leafAxisMap,1);
      //not nessasary same as max pos but really the max pos of the last leaf node
      double max = getMappedPosition(leafAxisMap,leafOrderRange.getValuesSize()-1); 
      
      double tickDist = Math.abs(secondPos - min);
      double heightMin = 0.0;
      if((model.isIncreasingHeight() && !heightReversed) ||
          (!model.isIncreasingHeight() && heightReversed)){
        heightMap.getValue(heightMap.getInputMin());
      }
      else{
        heightMin = heightMap.getValue(heightMap.getInputMax());
      }
      // This is the cut height in output coordinates.
      double cutHt = heightMap.getValue(cutHeight);
      
      double[] pos = new double[cutClusters.length];
      double[] sizePos = new double[cutClusters.length];
      
      // The walls sit outside the leaf axis output range by the configured offsets, truncated to
      // whole pixels.
      int wallMin = (int)(leafAxisMap.getOutputMin() - leafAxisOffsetMin);
      int wallMax = (int)(leafAxisMap.getOutputMax() + leafAxisOffsetMax);
      
      for(int i=0; i<cutClusters.length; i++){
        DendrogramTreeNode node = cutClusters[i];
        //NOTE: if there are multiple paths then the position will need to be computed
        //here for each link or endpt line.
        
        double p = Double.NaN;
        double size = Double.NaN;
        
        double[] cPos = model.getMinMaxLeafPositions(node.getId());
        if(cPos != null){
          //connect the 0 to 1 max positions of the children leaves, offset by the tick mark distance
          double left = getMappedPosition(leafAxisMap,cPos[0]);
          double right = getMappedPosition(leafAxisMap,cPos[1]);
          p = (left + right)/2; 
          //size in pixels is num leaves times the distance between leafs
          //but also reduce the size by small margin to separate the leaf clusters
          size = (cPos[1] - cPos[0]) * tickDist + (tickDist - 4.0);
        }
        else{
          double position = model.getPosition(node.getId());
          p = getMappedPosition(leafAxisMap,position);
          size = tickDist;
        }
        
        // The box center is clamped between the first and last leaf positions before wall
        // clipping.
        pos[i] = Math.max(min,Math.min(p,max));
        sizePos[i] = size;

        //now if the pos and box is crossing the wall min then
        //increase the pos and decrease the size
        if(pos[i] - (size / 2) < wallMin){
          int end = (int)(pos[i] + (size / 2));
          size = end - wallMin;
          //position the center between the end and the new size
          pos[i] = end - (size / 2);
          sizePos[i] = size;
        }
        // The same clipping at the max wall keeps the near edge fixed. A box wider than both walls
        // is clipped on each side in turn.
        if(pos[i] + (size / 2) > wallMax){
          int start = (int)(pos[i] - (size / 2));
          size = wallMax - start;
          //position the center between the start and the new size
          pos[i] = start + (size / 2);
          sizePos[i] = size;
        }
      }

      //create NumericVectorVariables for these positions so that
      //it is possible to respond to changes in the underlying values.
      //(i.e. data is not static) 
      NumericVectorVariable clusterPos = new NumericVectorVariable();
      clusterPos.connectFrom(pos);
      
      NumericVectorVariable clusterSize = new NumericVectorVariable();
      clusterSize.connectFrom(sizePos);

      //update values in the cutCluster object
      clusterBox.fillOn.setValue(false);
      clusterBox.edgeOn.setValue(true);
      clusterBox.color.setValue(cutLineAttrs.getColor());
      clusterBox.edgeColor.setValue(cutLineAttrs.getColor());
      clusterBox.edgeWidth.setValue(cutLineAttrs.getWidth());
      clusterBox.edgePattern.setValue(cutLineAttrs.getLinePattern());

      switch (dendrogram.getOrientation()) {
        case 1:
          clusterBox.coordY.connectFrom(clusterPos.value);
          clusterBox.sizeY.connectFrom(clusterSize.value);
          if((model.isIncreasingHeight() && !xReversed) ||
             (!model.isIncreasingHeight() && xReversed)){
            //make the height box start on zero heading outwards
            clusterBox.coordX.setValue(heightMin + cutHt/2);
            clusterBox.sizeX.setValue(cutHt);
          }
          else{//tracking to the lower range values
            //make the height box start on highest ht heading inwards
            clusterBox.coordX.setValue((heightMin + cutHt)/2);
            clusterBox.sizeX.setValue(cutHt - heightMin);
          }
          break;
        case 2:
          clusterBox.coordX.connectFrom(clusterPos.value);
          clusterBox.sizeX.connectFrom(clusterSize.value);
          if((model.isIncreasingHeight() && !yReversed) ||
             (!model.isIncreasingHeight() && yReversed)){
            clusterBox.coordY.setValue(heightMin + cutHt/2);
            clusterBox.sizeY.setValue(cutHt);
          }
          else{//tracking to the lower range values
            //make the height box start on highest ht heading inwards
            clusterBox.coordY.setValue((heightMin + cutHt)/2);
            clusterBox.sizeY.setValue(cutHt - heightMin);
          }
          break;
      }
      
      networkRoot.addElement(clusterBox);
    }

    return true;
  }
  
  /**
   * This must follow connectNetwork, because the selection copies its node and parent arrays. It
   * returns false until those arrays exist.
   */
  public boolean connectSelectionNetwork(NetworkRoot selectionNetworkRoot){
    //clear previous selected objects
    selectionNetworkRoot.removeAllElements();

    //if the nodePositionVar etc are null then just return false, 
    //there is no data.
    if(nodePositionVar == null || nodeHeightVar == null || 
        parentPositionVar == null || parentHeightVar == null)
      return false;

    // A new processor is made on each call. setSelected subsets it by observation, so observation
    // numbers are input rows.
    selectionProcessor = new VariableProcessor();
    
    selectedNodePositionVar = new NumericVectorVariable();
    selectedNodePositionVar.connectFrom(nodePositionVar.value);

    selectionProcessor.addVariable(selectedNodePositionVar);

    selectedNodeHeightVar = new NumericVectorVariable();
    selectedNodeHeightVar.connectFrom(nodeHeightVar.value);
    selectionProcessor.addVariable(selectedNodeHeightVar);

    selectedParentPositionVar = new NumericVectorVariable();
    selectedParentPositionVar.connectFrom(parentPositionVar.value);
    selectionProcessor.addVariable(selectedParentPositionVar);

    selectedParentHeightVar = new NumericVectorVariable();
    selectedParentHeightVar.connectFrom(parentHeightVar.value);
    selectionProcessor.addVariable(selectedParentHeightVar);
    
    // update values in selected dendrogram object
    switch (selectionDendrogram.getOrientation()) {
      case 1:
        selectionDendrogram.coordX.connectFrom(selectedNodeHeightVar.value);
        selectionDendrogram.coordY.connectFrom(selectedNodePositionVar.value);
        selectionDendrogram.parentX.connectFrom(selectedParentHeightVar.value);
        selectionDendrogram.parentY.connectFrom(selectedParentPositionVar.value);
        break;
      case 2:
        selectionDendrogram.coordX.connectFrom(selectedNodePositionVar.value);
        selectionDendrogram.coordY.connectFrom(selectedNodeHeightVar.value);
        selectionDendrogram.parentX.connectFrom(selectedParentPositionVar.value);
        selectionDendrogram.parentY.connectFrom(selectedParentHeightVar.value);
        break;
    }

    selectionDendrogram.lineWidth.setValue(lineAttrs.getWidth());

    // add the model to the chart
    selectionNetworkRoot.addElement(selectionDendrogram);
    
    return true;
  }

  /**
   * Rebuilds the map from the unique values of the first string pipe. Null values and values
   * raising MissingValueException are skipped, so they get no leaf position.
   */
  private StringToNumberMap convertToNumberMap(StringToNumericMap valueMap){
    StringToNumberMap map = new StringToNumberMap();
    map.setTrimTrailing(true);
    
    StringPipe sPipe = valueMap.getStringPipe(0);
    map.addStringPipe(sPipe);
    int n = valueMap.getUniqueValueCount();
    for(int i=0; i<n; i++){
      try{
        Object o = sPipe.getValue(i);
        if(o != null){
          double value = valueMap.getValue(o);
          map.add(o.toString(),new Double(value));
        }
      }
      catch(MissingValueException e){}
    }
    map.init(new AInitAction());
    return map;
  }
  
  public void setSelectedLineColor(Color c){
    selectionDendrogram.color.setValue(c);
  }

  public Color getSelectedLineColor(){
    return selectionDendrogram.color.getValue();
  }
  
  /**
   * This needs connectSelectionNetwork to have run, since that call creates selectionProcessor. A
   * null array clears the subset.
   */
  public void setSelected(int[] selectedObs){
    if(selectedObs == null){
      selectionProcessor.clearSubsetByObservation();
    }
    else{
      selectionProcessor.setSubsetByObservation(selectedObs, selectedObs.length);
    }
  }
  
  private double getMappedPosition(StringToNumberMap leafAxisMap, double pos){
    double baseValue = 0.0;
    double stride = 0.0;
    
    try{
      baseValue = leafAxisMap.getValue(model.getLeafAt((int)pos).getId());
      //compute the stride between the first two leaves
      stride = leafAxisMap.getValue(model.getLeafAt(1).getId()) - leafAxisMap.getValue(model.getLeafAt(0).getId());
    }
    catch(MissingValueException e){}
    
    // Fractional leaf positions are interpolated using the stride between the first two leaves, so
    // leaves are treated as evenly spaced. Example: position 2.5, leaf 2 mapped to 140 and stride
    // 20 give 150.
    double offset = (pos - (int)pos) * stride;
    
    return baseValue + offset;
  }
  
  /**
   * Return the preferred inner margin for the plot.
   */
  public Insets getPreferredInnerMargin(){
    // margins of at least 5 pixels, wider for thick lines
    int lineWidth = Math.round(lineAttrs.getWidth() * 2 - 1);
    // Example: line width 4 gives a 7-pixel margin; width 1 gives 1, which is raised to 5.
    int offset = Math.max(lineWidth,5);
    int top    = offset;
    int bottom = offset;
    int left   = offset;
    int right  = offset;
    // One end of the height axis gets no margin. Which end depends on whether the maximum height
    // is at most 0 and on the stored reversal flags.
    if (dendrogram.getOrientation() == 1) {
      if(heightVar != null && heightVar.getMax() <= 0.0){//if tracking the lower values inward then turn off the right margin.
        if(xReversed)
          left = 0;
        else
          right = 0;
      }
      else{
        if(xReversed)
          right = 0;
        else
          left = 0;
      }
    }
    else if (dendrogram.getOrientation() == 2) {
      if(heightVar != null && heightVar.getMax() <= 0.0){//if tracking the lower values inward then turn off the top margin.
        if(yReversed)
          bottom = 0;
        else
          top = 0;
      }
      else{
        if(yReversed)
          top = 0;
        else 
          bottom = 0;
      }
    }

    return new Insets(top, left, bottom, right);
  }

  /**
   * Set the type of connect lines.
   */
  public void setConnectType(int type) {
    if (dendrogram != null) {
      dendrogram.setConnectType(type);
      selectionDendrogram.setConnectType(type);
    }
  }

  public int getConnectType() {
    if (dendrogram != null) {
      return dendrogram.getConnectType();
    }
    return 2;
  }

  public int getOrientation() {
    return dendrogram.getOrientation();
  }

  public void setOrientation(int orientation) {
    dendrogram.setOrientation(orientation);
    selectionDendrogram.setOrientation(orientation);
  }

  /**
   * With a model, the order is applied and positions recompute at once. Otherwise it is stored and
   * applied at the next build.
   */
  public void setSortOrder(int order) {
    if (model != null) {
      model.setSortOrder(order);
      sortOrder = order;
      computePositions();
    }
    else {
      sortOrder = order;
    }
  }

  /**
   * Takes effect at the next build, which only setNodeVar, setParentVar and setHeightVar trigger.
   */
  public void setCutHeight(double height) {
    cutHeight = height;
    cutNumClusters = Double.NaN;
  }

  /**
   * The height for this count is derived at the next build.
   */
  public void setCutClusters(int nClus) {
    cutNumClusters = nClus;  //setting the number of clusters
    cutHeight = Double.NaN;  //invalidating the cutHeight until the actual height is computed.
  }

  public LineAttrs getLineAttrs() {
    return lineAttrs;
  }

  public void setLineAttrs(LineAttrs lineAttrs){
    this.lineAttrs = lineAttrs;
  }

  public Variable getLeafLabelVar() {
    return leafLabelVar;
  }

  /**
   * Read only during build, so set it before the node, parent and height variables.
   */
  public void setLeafLabelVar(Variable leafLabelVar) {
    this.leafLabelVar = leafLabelVar;
  }

  public NumericVariable getNumClustersVar() {
    return numClustersVar;
  }

  /**
   * Read only during build, so set it before the node, parent and height variables.
   */
  public void setNumClustersVar(NumericVariable numClustersVar) {
    this.numClustersVar = numClustersVar;
  }

  public boolean isXReversed() {
    return xReversed;
  }

  public void setXReversed(boolean reversed) {
    xReversed = reversed;
  }

  public boolean isYReversed() {
    return yReversed;
  }

  public void setYReversed(boolean reversed) {
    yReversed = reversed;
  }

  public LegendItem getOverlayLegendItem(String legendLabel){
    
    LegendItem item = new LegendItem(2,legendLabel);
    item.setSymbolAttrs(this.getLineAttrs());
    
    return item;
  }

  public LineAttrs getCutLineAttrs() {
    return cutLineAttrs;
  }

  public void setCutLineAttrs(LineAttrs cutLineAttrs){
    this.cutLineAttrs = cutLineAttrs;
  }

  /**
   * Set the offset from the min position of the wall for the leaf axis.
   */
  public void setLeafAxisOffsetMin(int leafAxisOffsetMin){
    this.leafAxisOffsetMin = leafAxisOffsetMin;
  }
  
  /**
   * Set the offset from the max position of the wall for the leaf axis.
   */
  public void setLeafAxisOffsetMax(int leafAxisOffsetMax){
    this.leafAxisOffsetMax = leafAxisOffsetMax;
  }
}
