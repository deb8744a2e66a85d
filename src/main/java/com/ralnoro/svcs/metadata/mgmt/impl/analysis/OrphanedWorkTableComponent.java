package com.ralnoro.svcs.metadata.mgmt.impl.analysis;

import com.ralnoro.metadata.remote.FastMetadata;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.List;

/**
 *
 *  This class is responsible for the specialized behavior
 *  of the analysis tool for orphaned WorkTables.  It implements the
 *  methods found in OrphanObjectComponentInterface.
 *
 *  @see AnalysisTool.
 */
public class OrphanedWorkTableComponent implements OrphanObjectComponentInterface {

  /*---- tool label.
   */
  private static final String TOOLNAME =
                 RB.getStringResource("OrphanedWorkTables.tool.label.txt"); 

  /**
   *  Template used to read WorkTables with the associations checked by isOrphan.
   */
  private static final String ANALYZE_TEMPLATE =
    "<TEMPLATES>" +
    "<WorkTable Name=\"\" PublicType=\"\">" +
    "<SpecSourceTransformations/>" +
    "<SourceTransformations/>" +
    "<SourceClassifierMaps/><TargetClassifierMaps/></WorkTable>" +
    "</TEMPLATES>";

  /**
   *   The table template is used to delete WorkTables/Columns/Indexes/Properties
   */
  private static final String TABLE_REPAIR_TEMPLATE =
     "<Template TemplateName=\"WorkTableCleanup\"><WorkTable>" +
           "<Extensions/>" +
           "<Notes/>" +
           "<Properties/>" +
           "<Columns/>" +
           "<Indexes/>" +
           "<PropertySets/>" +
           "<Roles/>" +
           "</WorkTable>" +
           "<Index>" +
           "<Notes/>" +
           "<Extensions/>" +
           "<Properties/>" +
           "</Index>" +
           "<Column>" +
           "<Keys/>" +
           "<Properties/>" +
           "<PropertySets/>" +
           "<Notes/>" +
           "<Extensions/>" +
           "</Column>" +
           "<Property>" +
           "<ExternalIdentities/>" +
           "<CustomAssociations/>" +
           "<Keywords/>" +
           "<PrimaryPropertyGroup/>" +
           "<Properties/>" +
           "<SpecTargetTransformations/>" +
           "<StoredConfiguration/>" +
           "<TargetTransformations/>" +
           "</Property>" +
           "</Template>"; 

  protected AnalysisTool _parentAnalyzeTool;

  public OrphanedWorkTableComponent(AnalysisTool parentAnalyzeTool) {
    _parentAnalyzeTool = parentAnalyzeTool;
  }

  /* (non-Javadoc)
   * @see com.ralnoro.svcs.metadata.mgmt.impl.analysis.OrphanObjectComponentInterface#getParentAnalyzeTool()
   */
  @Override
  public AnalysisTool getParentAnalyzeTool() {
    return _parentAnalyzeTool;
  }

  /* (non-Javadoc)
   * @see com.ralnoro.svcs.metadata.mgmt.impl.analysis.OrphanObjectComponentInterface#getXMLSelectString()
   */
  @Override
  public String getXMLSelectString() {
    return null;
  }

  /* (non-Javadoc)
   * @see com.ralnoro.svcs.metadata.mgmt.impl.analysis.OrphanObjectComponentInterface#getAnalyzeTemplate()
   */
  @Override
  public String getAnalyzeTemplate() {
    return ANALYZE_TEMPLATE;
  }

  /* (non-Javadoc)
   * @see com.ralnoro.svcs.metadata.mgmt.impl.analysis.OrphanObjectComponentInterface#getMetadataType()
   */
  @Override
  public String getMetadataType() {
    // This name matches the WorkTable element used in both ANALYZE_TEMPLATE and
    // TABLE_REPAIR_TEMPLATE, so change them together.
    return "WorkTable";
  }

  /* (non-Javadoc)
   * @see com.ralnoro.svcs.metadata.mgmt.impl.analysis.OrphanObjectComponentInterface#getRepairTemplate()
   */
  @Override
  public String getRepairTemplate() {
    return TABLE_REPAIR_TEMPLATE;
  }

  /* (non-Javadoc)
   * @see com.ralnoro.svcs.metadata.mgmt.impl.analysis.OrphanObjectComponentInterface#getComponentLabel()
   */
  @Override
  public String getComponentLabel() {
    return TOOLNAME;
  }

  /**
   *  A WorkTable is an orphan if it has no public type, no classifier maps
   *  and no source transformations.
   *
   */
  @Override
  public boolean isOrphan(FastMetadata objectMap)
    throws MdException, RemoteException {

    // A null map is reported as not an orphan, so nothing is ever flagged for repair without data
    // to check.
    if (objectMap == null) {
      return(false);
    }

    /*---- check public type
     */
    String publicType = (String) objectMap.get("PublicType");

    // An empty public type counts the same as a missing one; only a non-empty value keeps the
    // table.
    if ((publicType != null) && (publicType.length() > 0)) {
      /*---- If it has a public type, it is not an orphan.
       */
      return(false);
    }

    /*---- Check for classifiers.
     */
    List<FastMetadata> associations = objectMap.getAssociation("SourceClassifierMaps");

    // A null list and an empty list both mean no link; one linked classifier map is enough to keep
    // the table.
    if ((associations != null) && (associations.size() > 0)) {
      return(false);
    }

    /*---- Check for classifiers.
     */
    associations = objectMap.getAssociation("TargetClassifierMaps");

    if ((associations != null) && (associations.size() > 0)) {
      return(false);
    }

    /*---- Check for derivation.
     */
    associations = objectMap.getAssociation("SpecSourceTransformations");

    // A table that is the target of either a spec or an actual source transformation is kept.
    if ((associations != null) && (associations.size() > 0)) {
      return(false);
    }

    /*---- Check for derivation.
     */
    associations = objectMap.getAssociation("SourceTransformations");

    if ((associations != null) && (associations.size() > 0)) {
      return(false);
    }

    // Reached only when the public type and all four associations are empty. Each association read
    // here is also requested in ANALYZE_TEMPLATE, so keep the two lists in step when adding or
    // removing a check.
    return(true);
  }

}
