/*
 * Decides which FeatureMap metadata objects count as orphans, as one component of an analysis
 * tool. The XML select string narrows candidates by TransformRole, and the analyze template names
 * the attributes and associations to fetch for each candidate. The returned FastMetadata is then
 * passed to isOrphan, which reads PublicType and the seven associations listed in that template.
 * The repair template, the label and the metadata type are fixed strings handed back unchanged.
 * The parent AnalysisTool is only stored and returned, so no state is shared with it here.
 */
package com.ralnoro.svcs.metadata.mgmt.impl.analysis;

import com.ralnoro.metadata.remote.FastMetadata;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Every getter returns a constant or the stored parent, and isOrphan reads only its argument, so
 * calls can come in any order and repeated calls give the same result.
 */
public class OrphanedFeatureMapComponent implements OrphanObjectComponentInterface {
  /**
   * Computed once during static initialization and returned as is by getComponentLabel.
   */
  private static final String TOOLNAME = RB
      .getStringResource("OrphanedFeatureMapComponent.tool.label.txt");
  private static final String SELECT = "<XMLSelect search=\" *[ "
      + "   @TransformRole='ONETOONE' or "
      + "   @TransformRole='CaseElse' or "
      + "   @TransformRole='CaseExpression' or "
      + "  @TransformRole='CaseWhenThen' or "
      + "   @TransformRole='Custom' or "
      + "   @TransformRole='Duplicate' or "
      + "   @TransformRole='Invalid' or "
      + "   @TransformRole='Missing' or "
      + "   @TransformRole='DERIVED' or "
      + "  @TransformRole='SQLExpression' or "
      + "   @TransformRole='lookup' or "
      + "   @TransformRole='lookup data' or "
      + "   @TransformRole='Lookup Expression' or "
      + "   @TransformRole='lookup key' or "
      + "   @TransformRole='MANYTOONE' or "
      + "   @TransformRole='SQLGROUPBYINTEGER' or "
      + "   @TransformRole='SCD2' or "
      + "   @TransformRole='TextOperand' or "
      + "   @TransformRole='TRNSFORM' ] " + "   \"/>";
  /**
   * Asks for the Name and PublicType attributes plus the seven associations that isOrphan checks.
   * Keep this template and isOrphan in step when adding or removing a check, because isOrphan
   * reads exactly these associations from the fetched object.
   */
  private static final String ANALYZE_TEMPLATE = "<TEMPLATES>"
      + "<FeatureMap Name=\"\" PublicType=\"\" >"
      + "<AssociatedClassifierMap/>"
      + "<SourceTransformations/>"
      + "<TargetTransformations/>"
      + "<TargetSpecifications/>"
      + "<TransformationTargets/>"
      + "<TransformationSources/>"
      + "<Variables/>"
      + "</FeatureMap></TEMPLATES>";
  /**
   * Assigned only in the constructor and never reassigned in this class, but it is protected, so
   * subclasses in the package hierarchy can replace it.
   */
  protected AnalysisTool _parentAnalyzeTool;

  /**
   * No null check is made, so passing null makes getParentAnalyzeTool return null.
   */
  public OrphanedFeatureMapComponent(final AnalysisTool parentAnalyzeTool) {
    this._parentAnalyzeTool = parentAnalyzeTool;
  }

  @Override
public String getAnalyzeTemplate() {
    return ANALYZE_TEMPLATE;
  }

  @Override
public String getComponentLabel() {
    return TOOLNAME;
  }

  /**
   * Matches the FeatureMap root element of ANALYZE_TEMPLATE and the FeatureMap section of the
   * repair template.
   */
  @Override
public String getMetadataType() {
    return "FeatureMap";
  }

  @Override
  public AnalysisTool getParentAnalyzeTool() {
    return _parentAnalyzeTool;
  }

  /**
   * Returns a template named JobComponentCleanup with one element per metadata type, each listing
   * the associations to include. Many children carry TemplateExpand="connect", some add
   * AutoMap="Y", and the Transformation entries under TransformationActivity and
   * TransformationStep are limited by a match on TransformRole 'SASMessageQueue'. The Property
   * entry's UsingPrototype uses TemplateExpand values "no" and "yes" rather than "connect". The
   * string is built from literals only, so it is identical on every call.
   */
  @Override
public String getRepairTemplate() {
    return "<Template TemplateName=\"JobComponentCleanup\">"
        + "<AccessControlEntry>"
        + "<AssociatedCondition /><Permissions><Permission TemplateExpand=\"connect\" /></Permissions>" 
        + "<Identities><Identity TemplateExpand=\"connect\" /></Identities>"
        + "</AccessControlEntry>"
        + "<AssociationProperty><SpecSourceTransformations /><UsingPrototype>" 
        + "<WorkTable /><DataTable TemplateExpand=\"connect\" />"
        + "</UsingPrototype></AssociationProperty>" 
        + "<CustomAssociation>"
        + "<AssociatedObjects> "
        + "<Column TemplateExpand=\"connect\" AutoMap=\"Y\" />"
        + "<Index TemplateExpand=\"connect\" AutoMap=\"Y\" />" 
        + "<SASLibrary TemplateExpand=\"connect\" />"
        + "<MiningResult TemplateExpand=\"connect\" />"
        + "<JFJob TemplateExpand=\"connect\" AutoMap=\"Y\" />" 
        + "<WorkTable TemplateExpand=\"connect\" AutoMap=\"Y\"/>"
        + "<QueryTable TemplateExpand=\"connect\" AutoMap=\"Y\"/>" 
        + "<DataTable TemplateExpand=\"connect\" />"
        + "<Classifier TemplateExpand=\"connect\" AutoMap=\"Y\" />" 
        + "<Property /><PropertySet /></AssociatedObjects>" 
        + "<Properties /><PropertySets /></CustomAssociation>" 
        + "<Select>"
        + "<TransformationSources/>"
        + "<AssociatedRowSelector /><ClassifierSources><QueryTable /><WorkTable /><DataTable TemplateExpand=\"connect\" /></ClassifierSources>" 
        + "<ClassifierTargets><QueryTable /><WorkTable /><DataTable TemplateExpand=\"connect\" /></ClassifierTargets>"
        + "<CustomAssociations /><Notes /><Documents><Document TemplateExpand=\"connect\" AutoMap=\"Y\"/></Documents><Properties /><Extensions /><FeatureMaps /><GroupByForSelect /><HavingForSelect /><OrderByForSelect /><PropertySets /><SourceCode /><SourceSpecifications /><SubstitutionVariables /><TriggeredEvents /><UsingPrototype /><WhereForSelect /><ComputeLocations><DeployedComponent TemplateExpand=\"connect\" /></ComputeLocations><TransformationTargets><Root TemplateExpand=\"connect\" /></TransformationTargets></Select>"
        + "<ClassifierMap><AssociatedRowSelector /><ClassifierSources><QueryTable /><DataTable TemplateExpand=\"connect\" /></ClassifierSources><ClassifierTargets><QueryTable /><DataTable TemplateExpand=\"connect\" /></ClassifierTargets><CustomAssociations /><FeatureMaps /><Properties /><Notes /><Documents><Document TemplateExpand=\"connect\" AutoMap=\"Y\"/></Documents><Extensions /><PropertySets /><SourceCode /><SourceSpecifications><MiningResult TemplateExpand=\"connect\" /><SASLibrary TemplateExpand=\"connect\" /></SourceSpecifications><SubstitutionVariables /><TransformationSources /><TransformationTargets /><TriggeredEvents /><UsingPrototype /><ComputeLocations><DeployedComponent TemplateExpand=\"connect\" /></ComputeLocations></ClassifierMap>"
        + "<Column><Keys /><Properties /><PropertySets /><Notes /><Extensions /><Documents><Document TemplateExpand=\"connect\" AutoMap=\"Y\"/></Documents></Column>"
        + "<Event><PropertySets /><SourceTransformations /></Event>"
        + "<FeatureMap><ConditionActionSets /><CustomAssociations /><Notes /><Extensions /><Documents><Document TemplateExpand=\"connect\" AutoMap=\"Y\"/></Documents><FeatureSources><Column TemplateExpand=\"connect\" /></FeatureSources><FeatureTargets><Column TemplateExpand=\"connect\" /></FeatureTargets><Properties /><PropertySets /><SourceCode /><SourceTransformations /><SubstitutionVariables /><TargetTransformations /><TransformationSources /><TransformationTargets /><TriggeredEvents /></FeatureMap>"
        + "<File><DeployedComponents><ServerContext TemplateExpand=\"connect\" /></DeployedComponents></File>"
        + "<GroupByClause><Columns><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /></Columns><PropertySets /><Properties /></GroupByClause>"
        + "<HavingClause><Columns><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /></Columns></HavingClause>"
        + "<Index><Columns><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /></Columns><OwningPhysicalTable><PhysicalTable TemplateExpand=\"connect\" /></OwningPhysicalTable><Notes /><Extensions /><Documents><Document TemplateExpand=\"connect\" AutoMap=\"Y\"/></Documents><Properties /></Index>"
        + "<Key><KeyedColumns><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /></KeyedColumns><PropertySets /></Key>"
        + "<OrderByClause><Columns><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /></Columns><PropertySets /><Properties /></OrderByClause>"
        + "<AbstractPrompt><Keywords /><ReferencedPrompts><AbstractPrompt TemplateExpand=\"connect\" /></ReferencedPrompts><ValueSource /></AbstractPrompt>"
        + "<Property><ExternalIdentities /><CustomAssociations /><Keywords /><PrimaryPropertyGroup /><Properties /><SpecTargetTransformations /><StoredConfiguration /><TargetTransformations /><UsingPrototype> <PhysicalTable TemplateExpand=\"no\" /> <RelationalTable TemplateExpand=\"yes\" /></UsingPrototype></Property>"
        + "<PropertyGroup><Properties /><PropertySets /></PropertyGroup>"
        + "<PropertySet>"
        + "<CustomAssociations /><Extensions /><Properties /><PropertySets /><SetProperties /></PropertySet>"
        + "<PropertyType><StoredConfiguration /></PropertyType>"
        + "<Prototype><Properties /><PrototypeProperties /></Prototype>"
        + "<QueryTable><Columns /><CustomAssociations /><Properties /><PropertySets /><Roles /></QueryTable>"
        + "<RowSelector><SourceCode /></RowSelector>"
        + "<Transformation><DeployedComponents><ServerComponent TemplateExpand=\"connect\" /></DeployedComponents><Properties /><PropertySets /><SourceCode /><SourceSpecifications><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /><Index TemplateExpand=\"connect\" AutoMap=\"Y\" /><SASLibrary TemplateExpand=\"connect\" /><MiningResult TemplateExpand=\"connect\" /><JFJob TemplateExpand=\"connect\" AutoMap=\"Y\" /><WorkTable /><QueryTable /><DataTable TemplateExpand=\"connect\" /><Classifier TemplateExpand=\"connect\" AutoMap=\"Y\" /></SourceSpecifications><SubstitutionVariables /><TransformationSources /><TransformationTargets /></Transformation>"
        + "<TransformationActivity><Documents><Document TemplateExpand=\"connect\" /></Documents><Extensions /><Notes /><Properties /><SourceCode /><Steps /><TransformationTargets><WorkTable /><DataTable TemplateExpand=\"connect\" /><Document TemplateExpand=\"connect\" /><SASLibrary TemplateExpand=\"connect\" /><Transformation match=\"*[@TransformRole='SASMessageQueue']\" TemplateExpand=\"connect\" /></TransformationTargets></TransformationActivity>"
        + "<TransformationStep><ConditionActionSets /><ComputeLocations><ServerComponent TemplateExpand=\"connect\" /></ComputeLocations><CustomAssociations /><Documents><Document TemplateExpand=\"connect\" AutoMap=\"Y\"/></Documents><Extensions /><Notes /><PredecessorDependencies /><Prompts /><Properties /><PropertySets /><ResponsibleParties><ResponsibleParty TemplateExpand=\"connect\" AutoMap=\"Y\" /></ResponsibleParties><SourceCode /><SourceTransformations><Transformation match=\"*[@TransformRole='SASMessageQueue']\" TemplateExpand=\"connect\" /></SourceTransformations><SubstitutionVariables /><SuccessorDependencies /><Transformations><Job TemplateExpand=\"connect\" AutoMap=\"Y\" /></Transformations><TargetTransformations><Transformation match=\"*[@TransformRole='SASMessageQueue']\" TemplateExpand=\"connect\" /></TargetTransformations><TransformationSources /><TransformationTargets /><TriggeredEvents /><UsingPrototype /></TransformationStep>"
        + "<Variable><AssociatedObject><QueryTable /><WorkTable /><DataTable TemplateExpand=\"connect\" /><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /></AssociatedObject><CustomAssociations /></Variable>"
        + "<WhereClause><Columns><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /></Columns><SourceCode /></WhereClause>"
        + "<WorkTable><Documents><Document TemplateExpand=\"connect\" AutoMap=\"Y\"/></Documents><Extensions /><Notes /><Properties /><Columns /><Indexes /><PropertySets /><Roles /><TablePackage><SASLibrary TemplateExpand=\"connect\" /><DatabaseSchema TemplateExpand=\"connect\" /></TablePackage></WorkTable>"
        + "<RelationalTable><Columns /></RelationalTable>" 
        + "</Template>";
  }

  /**
   * Returns the same constant that filters candidates by TransformRole.
   */
  @Override
  public String getXMLSelectString() {
    return SELECT;
  }

  /**
   * Returns true only when the map is non-null, PublicType is null or empty, and all seven
   * associations are null or empty. The first populated item returns false, and the remaining
   * remote lookups are skipped. For example, a map with PublicType "" and one Variables entry
   * passes the first six checks and returns false at Variables. Exceptions from get or
   * getAssociation propagate to the caller unchanged.
   */
  @Override
public boolean isOrphan(final FastMetadata objectMap) throws MdException,
      RemoteException {
    // A null argument is reported as not orphaned rather than raising an error.
    if (objectMap == null){
      return false;
    }
    
    // PublicType property
    String publicType = (String) objectMap.get("PublicType");
    // An empty string counts the same as a missing PublicType, so only a non-empty value marks the
    // map as in use.
    if (publicType != null && publicType.length() > 0 ) {
      return false;
    }
    
    // AssociatedClassifierMap
    List<FastMetadata> CMs = objectMap.getAssociation("AssociatedClassifierMap");
    // Both a null list and an empty list mean the association is absent. The same rule applies to
    // each association check below.
    if (CMs != null && CMs.size() > 0) {
      return false;
    }
    
    // TargetSpecifications
    List<FastMetadata> TSs = objectMap.getAssociation("TargetSpecifications");
    // TargetSpecifications is checked second even though the template lists it after
    // TargetTransformations. The order only decides which lookup ends the method first.
    if (TSs != null && TSs.size() > 0) {
      return false;
    }
    
    // SourceTransformations
    List<FastMetadata> STs = objectMap.getAssociation("SourceTransformations");
    // One source transformation is enough to keep the map out of the orphan result.
    if (STs != null && STs.size() > 0) {
      return false;
    }
    
    // TargetTransformations
    List<FastMetadata> TTs = objectMap.getAssociation("TargetTransformations");
    // The same size test applies here, so a single target transformation returns false.
    if (TTs != null && TTs.size() > 0) {
      return false;
    }
    
    // TransformationTargets
    List<FastMetadata> TTrgs = objectMap.getAssociation("TransformationTargets");
    // TransformationTargets is a separate association from TargetTransformations and is checked on
    // its own.
    if (TTrgs != null && TTrgs.size() > 0) {
      return false;
    }
    
    // TransformationSources
    List<FastMetadata> TSrcs = objectMap.getAssociation("TransformationSources");
    // TransformationSources is likewise separate from SourceTransformations.
    if (TSrcs != null && TSrcs.size() > 0) {
      return false;
    }
    
    // Variables
    List<FastMetadata> vars = objectMap.getAssociation("Variables");
    // Variables is the last check, so an object reaches it only when every earlier association was
    // empty.
    if (vars != null && vars.size() > 0) {
      return false;
    }
    
    // Reached only when the non-null map has no PublicType and none of the seven associations
    // holds an entry.
    return true;
  }
}
