package com.ralnoro.servlet.tbeans.html.features;

import com.ralnoro.servlet.tbeans.html.AjaxTreeView;
import com.ralnoro.servlet.tbeans.html.TreeView;
import com.ralnoro.servlet.tbeans.models.TreeNodeInterface;
import com.ralnoro.servlet.util.BaseUtil;
import com.ralnoro.util.Strings;
import com.ralnoro.util.log.CommonLoggerInterface;
import com.ralnoro.util.log.LoggerRepository2;
import com.ralnoro.util.log.fs.ServicesLogFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.swing.tree.DefaultMutableTreeNode;

public class TreeDnDAction {

  private TreeView  _targetTreeView;
  private TreeView _sourceTreeView;

  private String[] _sourceIds;
  private String _targetId;
  private String _placement;

  private boolean _targetChildrenCreated;

  public TreeDnDAction(TreeView targetTreeView, TreeView sourceTreeView) {
	super();

	this.setTargetTreeView(targetTreeView);
	this.setSourceTreeView(sourceTreeView);
  }
  public static final String RB_KEY = "TreeDnDAction.";
  
  /**
   * tid and sid are session attribute names of the target and source components. If either is
   * missing, a warning is logged and a NullPointerException is thrown before any tree changes.
   */
  public static void servletInvocationMethod(HttpServletRequest request,
       										HttpServletResponse response )
	   throws Exception {
	  
	 response.setContentType( BaseUtil.TEXT_PLAIN_MIME_TYPE );
	 
	 String tid = request.getParameter("tid");
	 String sid = request.getParameter("sid");
	 HttpSession session = request.getSession();
	 Object targetObj = session.getAttribute(tid);
	 Object sourceObj = session.getAttribute(sid);
	 
	 if ( targetObj == null ) {
		 String str =   "Component with id " 
					  + tid 
					  + " not found on the session";
		 getLogger().warn(str);
		 throw new NullPointerException();
	 }
	 if ( sourceObj == null ) {
		 String str =   "Component with id " 
					  + sid 
					  + " not found on the session";
		 getLogger().warn(str);
		 throw new NullPointerException();
	 }
	 
	 handleAction( request, response,  targetObj, sourceObj );
	   
  }
  
  /**
   * Each object may be a TreeView or an AjaxTreeView wrapping one. Any other type ends the request
   * silently, with no change.
   */
  private static void handleAction( HttpServletRequest request,
		  							HttpServletResponse response, 
		  							Object targetObj,
									Object sourceObj) 
  	throws Exception
  {
	 TreeView ttv = null;
	 TreeView stv = null;
	 
	 if ( targetObj instanceof TreeView ) {
		 ttv = (TreeView)targetObj;
	 }
	 else if ( targetObj instanceof AjaxTreeView ) {
		AjaxTreeView atv  = (AjaxTreeView)targetObj;
		 ttv = atv.getTreeView();
	 }
	 else {
		return; 
	 }
	 
	 if ( sourceObj instanceof TreeView ) {
		 stv = (TreeView)sourceObj;
	 }
	 else if ( sourceObj instanceof AjaxTreeView ) {
		AjaxTreeView atv  = (AjaxTreeView)sourceObj;
		 stv = atv.getTreeView();
	 }
	 else {
		return; 
	 }
	 
	 TreeDnDAction action = new TreeDnDAction(ttv, stv);
	 action.update(request);
  }
  
  public void update(HttpServletRequest request) {
	  parseParameters(request);
	  /*
	   * Now get the target and the source tree nodes from the tree model using id
	   */
	  
	  String[] sids = getSourceIds();
	  // Without a target id or source ids the trees are left untouched.
	  if (getTargetId() == null || sids == null) {
		  return;
	  }
	  
	  // Both ids are looked up by value in the tree models, so an id not found in its tree is
	  // skipped rather than reported.
	  TreeNodeInterface tNode = TreeView.findNode(getTargetId(), getTargetTreeView().getRoot());
	  // A target without a parent, such as the root, is rejected for every placement, including
	  // CENTER, because the sibling index is computed from that parent.
	  if (tNode == null || tNode.getParent() == null) {
		  return;
	  }
	  
	  // The parent of target tree node:
	  DefaultMutableTreeNode tparent = (DefaultMutableTreeNode)tNode.getParent();
	  // Child index of target tree node 
	  int childIndex = tparent.getIndex(tNode);
	  
	  TreeNodeInterface sNode = null;
	  
	  // Special case - target and source are the same tree and the target node is among the sources:
	  // ignore the drop
	  
	  if (getSourceTreeView().getId().equals(getTargetTreeView().getId())
		 && Strings.indexOf(getTargetId(), sids) >= 0 ) {
		 	  		  return;
	  }
	
	  // The loop index i, not a count of moved nodes, sets each sibling offset, so null or skipped
	  // ids still advance the position.
	  for(int i=0; i < sids.length; i++ ) {
   		  if (sids[i] == null) {
   			  continue;
   		  }
   		  sNode = TreeView.findNode(sids[i], getSourceTreeView().getRoot());
   		  // Ignore a source node that is missing or that contains the target node
   		  if (sNode == null || ((DefaultMutableTreeNode)tNode).isNodeAncestor(sNode)) {
   			  continue;
   		  }
	    
		  // For a drop before the target, a sibling removed from before it shifts the target left
		  if (!"false".equals(getPlacement()) && sNode.getParent() == tparent && tparent.getIndex(sNode) < childIndex) {
			  childIndex--;
		  }
		  // Remove this source node from its treeview first
		  sNode.removeFromParent();
		
		  // Only the exact, case-sensitive value "CENTER" appends as children; any other value,
		  // including a missing parameter, inserts as siblings.
		  if ( "CENTER".equals(getPlacement()) ) { 
			  // Add source node to target node as a leaf or as a child
			  // including all the descendants if the target node is already expanded   			
			  if ( !isTargetChildrenCreated() ) {
				  /* 
				   * Expand flag of the source node controls whether this node is displayed 
				   * as a leaf or as an internal node in the target tree. This does not
				   * control the state of descendants.
				   */
				   sNode.setExpanded(false);
				   /*
				    * Add sNode as a last child of tNode
				    */
				   ((DefaultMutableTreeNode)tNode).add((DefaultMutableTreeNode)sNode);
			  }
			  else {
				  /*
				   * Add sNode as a last child of tNode
				   */
				  ((DefaultMutableTreeNode)tNode).add((DefaultMutableTreeNode)sNode);
			  }
		  }
		  else {
			  /*
			   * Add sNode as a sibling at the position of tNode
			   */
			  tparent.insert(sNode, Math.min(childIndex + i, tparent.getChildCount()));
		  }
	  }
  }
   /*
   * Populate all the fields
   */
  private void parseParameters(HttpServletRequest request ) {
	   /*
	    * Ids identifying the source nodes in the source treeview
	    */
	   _sourceIds = request.getParameterValues("sourceIds");
	   
	   /*
	    * An id identifying target node of this treeview
	    */
	   _targetId = request.getParameter("targetId");
	   
	   /*
	    * Describes where the source nodes are placed
	    * relative to the target node; "CENTER" adds them as children
	    */
	   _placement = request.getParameter("isBefore");
	   
	   /*
	    * Whether the children of the target node are already created in the browser
	    */
	   _targetChildrenCreated = "true".equalsIgnoreCase(request.getParameter("tChildrenCreated"));
  }
  
  private static CommonLoggerInterface getLogger() {
	return TreeDnDAction.getLogger(TreeDnDAction.class);
  }
  private static CommonLoggerInterface getLogger(Class clazz) {
	return LoggerRepository2.getLogger(clazz.getPackage().getName(), 
								new ServicesLogFactory());
  }
  
  
  public String[] getSourceIds() {
	return _sourceIds;
  }

  public void setSourceIds(String[] sourceIds) {
	_sourceIds = sourceIds;
  }

  public String getTargetId() {
	return _targetId;
  }

  public void setTargetId(String targetId) {
	_targetId = targetId;
  }

  public String getPlacement() {
	return _placement;
  }

  public void setPlacement(String placement) {
	_placement = placement;
  }

  public TreeView getTargetTreeView() {
	return _targetTreeView;
  }

  public void setTargetTreeView(TreeView treeView) {
	_targetTreeView = treeView;
  }
  public TreeView getSourceTreeView() {
	return _sourceTreeView;
  }

  public void setSourceTreeView(TreeView treeView) {
	_sourceTreeView = treeView;
  }

  public boolean isTargetChildrenCreated() {
	return _targetChildrenCreated;
  }

private void dumpTree(TreeView tree) {
  System.out.print("\n" + tree.getId() + "  -----------------------");
  dumpSubtree(tree.getRoot());
}
  private void dumpSubtree(TreeNodeInterface node) {
      System.out.print("\n");
	  TreeNodeInterface cur = node;
	  while ( cur.getParent() != null ) {
		System.out.print("\t");
		cur = (TreeNodeInterface)cur.getParent();
	  }
	  System.out.print(node.getText() + " (" + node.getName() +")");
	  
	  int nKids = node.getChildCount();
	  for (int i=0; i < nKids; i++) {
		dumpSubtree((TreeNodeInterface)node.getChildAt(i));
	  }
  }
}
