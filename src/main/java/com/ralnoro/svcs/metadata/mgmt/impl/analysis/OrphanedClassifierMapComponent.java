/*
 * Decides whether a ClassifierMap metadata object is an orphan, as one component of an
 * orphan-analysis tool. isOrphan is a chain of early exits. A recognized TransformRole, or any
 * populated Steps, TransformationSources, SourceTransformations or AssociatedPrompt association,
 * keeps the map. Its ClassifierTargets, ClassifierSources and TransformationTargets are then
 * handed to checkAssociatedTables. That method inspects each connected table and, for query
 * tables, fetches them again from the repository through the parent tool's getOMIUtil() using
 * ANALYZE_TEMPLATE. Only a map that passes every test is reported as an orphan.
 */
package com.ralnoro.svcs.metadata.mgmt.impl.analysis;

import com.ralnoro.metadata.remote.FastMetadata;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class will determine if a Classifier Map is an orphan based on the criteria below
 */
public class OrphanedClassifierMapComponent implements OrphanObjectComponentInterface
{

   /**
    * Resolved once through RB when the class loads, and returned by getComponentLabel.
    */
   private static final String TOOLNAME = RB.getStringResource("OrphanedClassifierMapComponent.tool.label.txt");
   /**
    * Every association that isOrphan reads is listed under ClassifierMap. The three names that
    * checkAssociatedTables is given (SourceClassifierMaps, TargetClassifierMaps,
    * SourceTransformations) are listed under QueryTable, because the refetch uses this same
    * template. A new check must have its association added here as well.
    */
   private static final String ANALYZE_TEMPLATE =
      "<TEMPLATES><ClassifierMap Name=\"\" TransformRole=\"\" PublicType=\"\"><TransformationTargets/><ClassifierTargets/><ClassifierSources/><TransformationSources/><SourceTransformations/><Steps/><AssociatedPrompt/></ClassifierMap><WorkTable><SourceClassifierMaps/><TargetClassifierMaps/></WorkTable><QueryTable><ClassifierMaps/><TargetClassifierMaps/><SourceClassifierMaps/><SourceTransformations/></QueryTable></TEMPLATES>";
   private static final String SELECT = "<XMLSelect search=\"*[@PublicType='']\"/>";

   /**
    * Owns nothing itself. It is returned by getParentAnalyzeTool and supplies the OMI utility for
    * the query-table refetch in checkAssociatedTables.
    */
   protected OrphanedJobMetadata _parentTool;

   /**
    * A null parent makes every query-table refetch throw. The catch in checkAssociatedTables turns
    * that into a "not an orphan" result.
    */
   public OrphanedClassifierMapComponent(OrphanedJobMetadata parentTool) {
      this._parentTool = parentTool;
   }

   public String getAnalyzeTemplate() {
      return ANALYZE_TEMPLATE;
   }

   public String getComponentLabel() {
      return TOOLNAME;
   }

   public String getMetadataType() {
      return "ClassifierMap";
   }

   /**
    * Returns the OrphanedJobMetadata as an AnalysisTool, so results from this component are
    * grouped under that job tool rather than under the component itself.
    */
   public AnalysisTool getParentAnalyzeTool() {
      return this._parentTool;
   }

   /**
    * Builds the JobComponentCleanup template literal on each call. Nothing in this class reads it;
    * it is only handed to callers of the component.
    */
   public String getRepairTemplate() {
      return "<Template TemplateName=\"JobComponentCleanup\"><AccessControlEntry><AssociatedCondition /><Permissions><Permission TemplateExpand=\"connect\" /></Permissions><Identities><Identity TemplateExpand=\"connect\" /></Identities></AccessControlEntry><AssociationProperty><SpecSourceTransformations /><UsingPrototype><WorkTable /><DataTable TemplateExpand=\"connect\" /></UsingPrototype></AssociationProperty><CustomAssociation><AssociatedObjects> <Column TemplateExpand=\"connect\" AutoMap=\"Y\" /><Index TemplateExpand=\"connect\" AutoMap=\"Y\" /><SASLibrary TemplateExpand=\"connect\" /><MiningResult TemplateExpand=\"connect\" /><JFJob TemplateExpand=\"connect\" AutoMap=\"Y\" /><WorkTable TemplateExpand=\"connect\" AutoMap=\"Y\"/><QueryTable TemplateExpand=\"connect\" AutoMap=\"Y\"/><DataTable TemplateExpand=\"connect\" /><Classifier TemplateExpand=\"connect\" AutoMap=\"Y\" /><Property /><PropertySet /></AssociatedObjects><Properties /><PropertySets /></CustomAssociation><Select><TransformationSources/><AssociatedRowSelector /><ClassifierSources><QueryTable /><WorkTable /><DataTable TemplateExpand=\"connect\" /></ClassifierSources><ClassifierTargets><QueryTable /><WorkTable /><DataTable TemplateExpand=\"connect\" /></ClassifierTargets><CustomAssociations /><Notes /><Documents><Document TemplateExpand=\"connect\" AutoMap=\"Y\"/></Documents><Properties /><Extensions /><FeatureMaps /><GroupByForSelect /><HavingForSelect /><OrderByForSelect /><PropertySets /><SourceCode /><SourceSpecifications /><SubstitutionVariables /><TriggeredEvents /><UsingPrototype /><WhereForSelect /><ComputeLocations><DeployedComponent TemplateExpand=\"connect\" /></ComputeLocations><TransformationTargets><Root TemplateExpand=\"connect\" /></TransformationTargets></Select><ClassifierMap><AssociatedRowSelector /><ClassifierSources><QueryTable /><DataTable TemplateExpand=\"connect\" /></ClassifierSources><ClassifierTargets><QueryTable /><DataTable TemplateExpand=\"connect\" /></ClassifierTargets><CustomAssociations /><FeatureMaps /><Properties /><Notes /><Documents><Document TemplateExpand=\"connect\" AutoMap=\"Y\"/></Documents><Extensions /><PropertySets /><SourceCode /><SourceSpecifications><MiningResult TemplateExpand=\"connect\" /><SASLibrary TemplateExpand=\"connect\" /></SourceSpecifications><SubstitutionVariables /><TransformationSources /><TransformationTargets /><TriggeredEvents /><UsingPrototype /><ComputeLocations><DeployedComponent TemplateExpand=\"connect\" /></ComputeLocations></ClassifierMap><Column><Keys /><Properties /><PropertySets /><Notes /><Extensions /><Documents><Document TemplateExpand=\"connect\" AutoMap=\"Y\"/></Documents></Column><Event><PropertySets /><SourceTransformations /></Event><FeatureMap><ConditionActionSets /><CustomAssociations /><Notes /><Extensions /><Documents><Document TemplateExpand=\"connect\" AutoMap=\"Y\"/></Documents><FeatureSources><Column TemplateExpand=\"connect\" /></FeatureSources><FeatureTargets><Column TemplateExpand=\"connect\" /></FeatureTargets><Properties /><PropertySets /><SourceCode /><SourceTransformations /><SubstitutionVariables /><TargetTransformations /><TransformationSources /><TransformationTargets /><TriggeredEvents /></FeatureMap><File><DeployedComponents><ServerContext TemplateExpand=\"connect\" /></DeployedComponents></File><GroupByClause><Columns><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /></Columns><PropertySets /><Properties /></GroupByClause><HavingClause><Columns><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /></Columns></HavingClause><Index><Columns><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /></Columns><OwningPhysicalTable><PhysicalTable TemplateExpand=\"connect\" /></OwningPhysicalTable><Notes /><Extensions /><Documents><Document TemplateExpand=\"connect\" AutoMap=\"Y\"/></Documents><Properties /></Index><Key><KeyedColumns><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /></KeyedColumns><PropertySets /></Key><OrderByClause><Columns><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /></Columns><PropertySets /><Properties /></OrderByClause><AbstractPrompt><Keywords /><ReferencedPrompts><AbstractPrompt TemplateExpand=\"connect\" /></ReferencedPrompts><ValueSource /></AbstractPrompt><Property><ExternalIdentities /><CustomAssociations /><Keywords /><PrimaryPropertyGroup /><Properties /><SpecTargetTransformations /><StoredConfiguration /><TargetTransformations /><UsingPrototype> <PhysicalTable TemplateExpand=\"no\" /> <RelationalTable TemplateExpand=\"yes\" /></UsingPrototype></Property><PropertyGroup><Properties /><PropertySets /></PropertyGroup><PropertySet><CustomAssociations /><Extensions /><Properties /><PropertySets /><SetProperties /></PropertySet><PropertyType><StoredConfiguration /></PropertyType><Prototype><Properties /><PrototypeProperties /></Prototype><QueryTable><Columns /><CustomAssociations /><Properties /><PropertySets /><Roles /></QueryTable><RowSelector><SourceCode /></RowSelector><Transformation><DeployedComponents><ServerComponent TemplateExpand=\"connect\" /></DeployedComponents><Properties /><PropertySets /><SourceCode /><SourceSpecifications><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /><Index TemplateExpand=\"connect\" AutoMap=\"Y\" /><SASLibrary TemplateExpand=\"connect\" /><MiningResult TemplateExpand=\"connect\" /><JFJob TemplateExpand=\"connect\" AutoMap=\"Y\" /><WorkTable /><QueryTable /><DataTable TemplateExpand=\"connect\" /><Classifier TemplateExpand=\"connect\" AutoMap=\"Y\" /></SourceSpecifications><SubstitutionVariables /><TransformationSources /><TransformationTargets /></Transformation><TransformationActivity><Documents><Document TemplateExpand=\"connect\" /></Documents><Extensions /><Notes /><Properties /><SourceCode /><Steps /><TransformationTargets><WorkTable /><DataTable TemplateExpand=\"connect\" /><Document TemplateExpand=\"connect\" /><SASLibrary TemplateExpand=\"connect\" /><Transformation match=\"*[@TransformRole='SASMessageQueue']\" TemplateExpand=\"connect\" /></TransformationTargets></TransformationActivity><TransformationStep><ConditionActionSets /><ComputeLocations><ServerComponent TemplateExpand=\"connect\" /></ComputeLocations><CustomAssociations /><Documents><Document TemplateExpand=\"connect\" AutoMap=\"Y\"/></Documents><Extensions /><Notes /><PredecessorDependencies /><Prompts /><Properties /><PropertySets /><ResponsibleParties><ResponsibleParty TemplateExpand=\"connect\" AutoMap=\"Y\" /></ResponsibleParties><SourceCode /><SourceTransformations><Transformation match=\"*[@TransformRole='SASMessageQueue']\" TemplateExpand=\"connect\" /></SourceTransformations><SubstitutionVariables /><SuccessorDependencies /><Transformations><Job TemplateExpand=\"connect\" AutoMap=\"Y\" /></Transformations><TargetTransformations><Transformation match=\"*[@TransformRole='SASMessageQueue']\" TemplateExpand=\"connect\" /></TargetTransformations><TransformationSources /><TransformationTargets /><TriggeredEvents /><UsingPrototype /></TransformationStep><Variable><AssociatedObject><QueryTable /><WorkTable /><DataTable TemplateExpand=\"connect\" /><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /></AssociatedObject><CustomAssociations /></Variable><WhereClause><Columns><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /></Columns><SourceCode /></WhereClause><WorkTable><Documents><Document TemplateExpand=\"connect\" AutoMap=\"Y\"/></Documents><Extensions /><Notes /><Properties /><Columns /><Indexes /><PropertySets /><Roles /><TablePackage><SASLibrary TemplateExpand=\"connect\" /><DatabaseSchema TemplateExpand=\"connect\" /></TablePackage></WorkTable><RelationalTable><Columns /></RelationalTable></Template>";
   }

   /**
    * Holds the same search text as SELECT, matching objects whose PublicType attribute is empty.
    */
   public String getXMLSelectString() {
      return "<XMLSelect search=\"*[@PublicType='']\"/>";
   }

   @SuppressWarnings("unchecked")
   public boolean isOrphan(FastMetadata objectMap) throws MdException, RemoteException {
      // A missing object is never flagged, so callers can pass lookups that failed without getting
      // a false orphan.
      if (objectMap == null) return false;

      // The role comparison ignores case. For example, "stardim" matches "STARDIM" and keeps the
      // map. A null role skips this test entirely and falls through to the association checks.
      String role = (String) objectMap.get("TransformRole");
      if (role != null && (role.equalsIgnoreCase("StoredProcess") || role.equalsIgnoreCase("STARDIM")
                           || role.equalsIgnoreCase("STARFACT") || role.equalsIgnoreCase("NWAY")
                           || role.equalsIgnoreCase("BASE") || role.equalsIgnoreCase("Aggregate")
                           || role.equalsIgnoreCase("ESRI Map File") || role.equalsIgnoreCase("FormatFile") || role
                              .equalsIgnoreCase("LOCAL"))) { return false; }

      // Any non-empty association marks the map as in use. A null list and an empty list are both
      // treated as "no link".
      List<FastMetadata> steps = objectMap.getAssociation("Steps");
      if (steps != null && steps.size() > 0) return false;

      List<FastMetadata> transformationSources = objectMap.getAssociation("TransformationSources");
      if (transformationSources != null && transformationSources.size() > 0) return false;

      List<FastMetadata> sourceTransformations = objectMap.getAssociation("SourceTransformations");
      if (sourceTransformations != null && sourceTransformations.size() > 0) return false;

      List<FastMetadata> prompt = objectMap.getAssociation("AssociatedPrompt");
      if (prompt != null && prompt.size() > 0) return false;

      // These local association checks come first, so the table checks, which may hit the
      // repository, run only when nothing cheaper already kept the map. Targets are kept when one
      // of them is external, or is a query table that has SourceClassifierMaps.
      List<FastMetadata> ctrgs = objectMap.getAssociation("ClassifierTargets");
      if (ctrgs != null && ctrgs.size() > 0) {
         if (!checkAssociatedTables(ctrgs, "SourceClassifierMaps")) return false;
      }

      // The mirror of the target check: source tables are tested for TargetClassifierMaps, meaning
      // other maps that write into them.
      List<FastMetadata> csrcs = objectMap.getAssociation("ClassifierSources");
      if (csrcs != null && csrcs.size() > 0) {
         if (!checkAssociatedTables(csrcs, "TargetClassifierMaps")) return false;
      }

      // Transformation targets are tested for SourceTransformations, meaning other transformations
      // that read from them.
      List<FastMetadata> trTrgs = objectMap.getAssociation("TransformationTargets");
      if (trTrgs != null && trTrgs.size() > 0) {
         if (!checkAssociatedTables(trTrgs, "SourceTransformations")) return false;
      }

      // Reached only when every check above found no link.
      return true;
   }

   /**
    * Returns false as soon as one table in the list ties the map to other metadata, and true
    * otherwise. Entries of other types, such as WorkTable or DataTable, pass without any check.
    * For example, given [DataTable, QueryTable with an empty association whose refetched copy has
    * one entry], the DataTable passes, the refetch finds the entry, and the result is false.
    */
   @SuppressWarnings("unchecked")
   private boolean checkAssociatedTables(List<FastMetadata> list, String AssocToCheck) throws RemoteException,
      MdException {
      for (FastMetadata trgMap : list) {
         String type = (String) trgMap.get("MetadataObjectType");
         // Entries with no MetadataObjectType are skipped rather than treated as links.
         if (type == null) continue;

         // Any external table is enough to keep the map, whatever its associations.
         if (type.equals("ExternalTable")) { return false; }

         // Only query tables get the association test and the repository refetch.
         if (type.equals("QueryTable")) {
            List<FastMetadata> assoc = trgMap.getAssociation(AssocToCheck);
            // The association already on the object in hand is tested first, which avoids a remote
            // call when it is populated.
            if (assoc != null && assoc.size() > 0) { return false; }

            if (assoc != null && assoc.size() > 0) continue;

            try {
               // Builds a one-entry Id-to-type map so that getFastMetadata fetches only this query
               // table. The table is read with ANALYZE_TEMPLATE, so the QueryTable associations
               // listed there come from the repository rather than from the copy in hand.
               Map<String, String> newObjectMap = new HashMap<String, String>();
               newObjectMap.put((String) trgMap.get("Id"), (String) trgMap.get("MetadataObjectType"));
               List<FastMetadata> objects =
                  _parentTool.getOMIUtil().getFastMetadata(newObjectMap, ANALYZE_TEMPLATE,
                     524292);
               // A null or empty fetch result adds no evidence, and the loop moves on to the next
               // table.
               if (objects != null && objects.size() > 0) {
                  for (FastMetadata object : objects) {

                     // Any refetched copy that carries the association keeps the map, even if the
                     // first copy showed none.
                     List<FastMetadata> assoc2 = object.getAssociation(AssocToCheck);
                     if (assoc2 != null && assoc2.size() > 0) { return false; }
                  }
               }
            } catch (Exception e) {
               // Any failure here, including RemoteException, MdException or a missing parent
               // tool, is reported as "not an orphan". An object whose links could not be
               // confirmed is therefore never flagged.
               return false;
            }
         }

      }
      // Also returned for an empty list. isOrphan only calls this with non-empty lists.
      return true;
   }

}
