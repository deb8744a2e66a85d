package com.ralnoro.svcs.metadata.mgmt.impl.analysis;

import com.ralnoro.metadata.remote.FastMetadata;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contains the logic for detecting orphaned sql components. See
 * OrphanedJobMetadata for a general description of the process. Select and
 * ClassifierMaps that are unattached to a job or transform are considered
 * 'orphaned'.
 * 
 */

public class OrphanedSelectClassifierMapComponent implements
		OrphanObjectComponentInterface {

	/**
	 * Internationalized label for this analysis tool component.
	 */
	private final static String TOOLNAME = RB
			.getStringResource("OrphanedSelectClassifierMapComponent.tool.label.txt");

	/**
	 * Template used to fetch the Select and ClassifierMap details.
	 */
	private final static String ANALYZE_TEMPLATE = "<TEMPLATES><Select Name=\"\" PublicType=\"\"><Steps/><SourceTransformations/><TargetTransformations/><Variables/></Select><ClassifierMap Name=\"\" TransformRole=\"\" PublicType=\"\"><SourceTransformations/></ClassifierMap></TEMPLATES>";

	/**
	 * XMLSelect used to search for orphaned Select and ClassifierMap
	 * transformations.
	 */
	private final static String SELECT = "<XMLSelect search=\"*[@PublicType=''][SourceTransformations/Select] OR [TargetTransformations/Select]\"/>";

	/**
	 * Used by isOrphan to reach the metadata lookup utility for fetching objects again. It is also
	 * returned as the parent tool.
	 */
	protected OrphanedJobMetadata _parentTool;

	/**
	 * 
	 * Create a new OrphanedSelectClassifierMapComponent with a parent analysis
	 * tool.
	 */

	public OrphanedSelectClassifierMapComponent(OrphanedJobMetadata parentTool) {
		// Not checked for null here. isOrphan dereferences it only when it needs to fetch a Select
		// again.
		_parentTool = parentTool;
	}

	/**
	 * Returns the Analyze template for this analysis tool.
	 * 
	 * @return analyze template.
	 */
	public String getAnalyzeTemplate() {
		// isOrphan reuses this template for the fetches it repeats, so removing Steps,
		// SourceTransformations, TargetTransformations or Variables from Select would change its
		// results.
		return ANALYZE_TEMPLATE;
	}

	/**
	 * Returns the label for this object when put in a tree selector.
	 * 
	 * @return TOOLNAME
	 */
	public String getComponentLabel() {
		return TOOLNAME;
	}

	/**
	 * Returns the type of metadata object this component analyzes.
	 */
	public String getMetadataType() {
		// The objects handed to isOrphan are ClassifierMaps. Select objects are reached only
		// through a ClassifierMap's SourceTransformations.
		return "ClassifierMap";
	}

	/**
	 * Return parent analysis tool associated with this component.
	 * 
	 * @return _parentTool
	 */
	public AnalysisTool getParentAnalyzeTool() {
		return _parentTool;
	}

	/**
	 * Returns the Analyze template for repairing any objects found by the
	 * analyze method for this component.
	 * 
	 * @return repair template
	 */
	public String getRepairTemplate() {
		// Objects found by isOrphan are processed with this template during repair. Entries marked
		// TemplateExpand="connect" are followed through their associations; the other entries list
		// only the associations named under them.
		return "<Template TemplateName=\"JobComponentCleanup\"><AccessControlEntry><AssociatedCondition /><Permissions><Permission TemplateExpand=\"connect\" /></Permissions><Identities><Identity TemplateExpand=\"connect\" /></Identities></AccessControlEntry><AssociationProperty><SpecSourceTransformations /><UsingPrototype><WorkTable /><DataTable TemplateExpand=\"connect\" /></UsingPrototype></AssociationProperty><CustomAssociation><AssociatedObjects> <Column TemplateExpand=\"connect\" AutoMap=\"Y\" /><Index TemplateExpand=\"connect\" AutoMap=\"Y\" /><SASLibrary TemplateExpand=\"connect\" /><MiningResult TemplateExpand=\"connect\" /><JFJob TemplateExpand=\"connect\" AutoMap=\"Y\" /><WorkTable TemplateExpand=\"connect\" AutoMap=\"Y\"/><QueryTable TemplateExpand=\"connect\" AutoMap=\"Y\"/><DataTable TemplateExpand=\"connect\" /><Classifier TemplateExpand=\"connect\" AutoMap=\"Y\" /><Property /><PropertySet /></AssociatedObjects><Properties /><PropertySets /></CustomAssociation><Select><TransformationSources/><AssociatedRowSelector /><ClassifierSources><QueryTable /><WorkTable /><DataTable TemplateExpand=\"connect\" /></ClassifierSources><ClassifierTargets><QueryTable /><WorkTable /><DataTable TemplateExpand=\"connect\" /></ClassifierTargets><CustomAssociations /><Notes /><Documents><Document TemplateExpand=\"connect\" AutoMap=\"Y\"/></Documents><Properties /><Extensions /><FeatureMaps /><GroupByForSelect /><HavingForSelect /><OrderByForSelect /><PropertySets /><SourceCode /><SourceSpecifications /><SubstitutionVariables /><TriggeredEvents /><UsingPrototype /><WhereForSelect /><ComputeLocations><DeployedComponent TemplateExpand=\"connect\" /></ComputeLocations><TransformationTargets><Root TemplateExpand=\"connect\" /></TransformationTargets></Select><ClassifierMap><AssociatedRowSelector /><ClassifierSources><QueryTable /><DataTable TemplateExpand=\"connect\" /></ClassifierSources><ClassifierTargets><QueryTable /><DataTable TemplateExpand=\"connect\" /></ClassifierTargets><CustomAssociations /><FeatureMaps /><Properties /><Notes /><Documents><Document TemplateExpand=\"connect\" AutoMap=\"Y\"/></Documents><Extensions /><PropertySets /><SourceCode /><SourceSpecifications><MiningResult TemplateExpand=\"connect\" /><SASLibrary TemplateExpand=\"connect\" /></SourceSpecifications><SubstitutionVariables /><TransformationSources /><TransformationTargets /><TriggeredEvents /><UsingPrototype /><ComputeLocations><DeployedComponent TemplateExpand=\"connect\" /></ComputeLocations></ClassifierMap><Column><Keys /><Properties /><PropertySets /><Notes /><Extensions /><Documents><Document TemplateExpand=\"connect\" AutoMap=\"Y\"/></Documents></Column><Event><PropertySets /><SourceTransformations /></Event><FeatureMap><ConditionActionSets /><CustomAssociations /><Notes /><Extensions /><Documents><Document TemplateExpand=\"connect\" AutoMap=\"Y\"/></Documents><FeatureSources><Column TemplateExpand=\"connect\" /></FeatureSources><FeatureTargets><Column TemplateExpand=\"connect\" /></FeatureTargets><Properties /><PropertySets /><SourceCode /><SourceTransformations /><SubstitutionVariables /><TargetTransformations /><TransformationSources /><TransformationTargets /><TriggeredEvents /></FeatureMap><File><DeployedComponents><ServerContext TemplateExpand=\"connect\" /></DeployedComponents></File><GroupByClause><Columns><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /></Columns><PropertySets /><Properties /></GroupByClause><HavingClause><Columns><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /></Columns></HavingClause><Index><Columns><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /></Columns><OwningPhysicalTable><PhysicalTable TemplateExpand=\"connect\" /></OwningPhysicalTable><Notes /><Extensions /><Documents><Document TemplateExpand=\"connect\" AutoMap=\"Y\"/></Documents><Properties /></Index><Key><KeyedColumns><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /></KeyedColumns><PropertySets /></Key><OrderByClause><Columns><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /></Columns><PropertySets /><Properties /></OrderByClause><AbstractPrompt><Keywords /><ReferencedPrompts><AbstractPrompt TemplateExpand=\"connect\" /></ReferencedPrompts><ValueSource /></AbstractPrompt><Property><ExternalIdentities /><CustomAssociations /><Keywords /><PrimaryPropertyGroup /><Properties /><SpecTargetTransformations /><StoredConfiguration /><TargetTransformations /><UsingPrototype> <PhysicalTable TemplateExpand=\"no\" /> <RelationalTable TemplateExpand=\"yes\" /></UsingPrototype></Property><PropertyGroup><Properties /><PropertySets /></PropertyGroup><PropertySet><CustomAssociations /><Extensions /><Properties /><PropertySets /><SetProperties /></PropertySet><PropertyType><StoredConfiguration /></PropertyType><Prototype><Properties /><PrototypeProperties /></Prototype><QueryTable><Columns /><CustomAssociations /><Properties /><PropertySets /><Roles /></QueryTable><RowSelector><SourceCode /></RowSelector><Transformation><DeployedComponents><ServerComponent TemplateExpand=\"connect\" /></DeployedComponents><Properties /><PropertySets /><SourceCode /><SourceSpecifications><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /><Index TemplateExpand=\"connect\" AutoMap=\"Y\" /><SASLibrary TemplateExpand=\"connect\" /><MiningResult TemplateExpand=\"connect\" /><JFJob TemplateExpand=\"connect\" AutoMap=\"Y\" /><WorkTable /><QueryTable /><DataTable TemplateExpand=\"connect\" /><Classifier TemplateExpand=\"connect\" AutoMap=\"Y\" /></SourceSpecifications><SubstitutionVariables /><TransformationSources /><TransformationTargets /></Transformation><TransformationActivity><Documents><Document TemplateExpand=\"connect\" /></Documents><Extensions /><Notes /><Properties /><SourceCode /><Steps /><TransformationTargets><WorkTable /><DataTable TemplateExpand=\"connect\" /><Document TemplateExpand=\"connect\" /><SASLibrary TemplateExpand=\"connect\" /><Transformation match=\"*[@TransformRole='SASMessageQueue']\" TemplateExpand=\"connect\" /></TransformationTargets></TransformationActivity><TransformationStep><ConditionActionSets /><ComputeLocations><ServerComponent TemplateExpand=\"connect\" /></ComputeLocations><CustomAssociations /><Documents><Document TemplateExpand=\"connect\" AutoMap=\"Y\"/></Documents><Extensions /><Notes /><PredecessorDependencies /><Prompts /><Properties /><PropertySets /><ResponsibleParties><ResponsibleParty TemplateExpand=\"connect\" AutoMap=\"Y\" /></ResponsibleParties><SourceCode /><SourceTransformations><Transformation match=\"*[@TransformRole='SASMessageQueue']\" TemplateExpand=\"connect\" /></SourceTransformations><SubstitutionVariables /><SuccessorDependencies /><Transformations><Job TemplateExpand=\"connect\" AutoMap=\"Y\" /></Transformations><TargetTransformations><Transformation match=\"*[@TransformRole='SASMessageQueue']\" TemplateExpand=\"connect\" /></TargetTransformations><TransformationSources /><TransformationTargets /><TriggeredEvents /><UsingPrototype /></TransformationStep><Variable><AssociatedObject><QueryTable /><WorkTable /><DataTable TemplateExpand=\"connect\" /><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /></AssociatedObject><CustomAssociations /></Variable><WhereClause><Columns><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /></Columns><SourceCode /></WhereClause><WorkTable><Documents><Document TemplateExpand=\"connect\" AutoMap=\"Y\"/></Documents><Extensions /><Notes /><Properties /><Columns /><Indexes /><PropertySets /><Roles /><TablePackage><SASLibrary TemplateExpand=\"connect\" /><DatabaseSchema TemplateExpand=\"connect\" /></TablePackage></WorkTable><RelationalTable><Columns /></RelationalTable></Template>";
	}

	/**
	 * The xml search string to run in order to determine which objects have
	 * dependencies and which don't.
	 * 
	 * @return xmlSelect string.
	 */
	public String getXMLSelectString() {
		// The search returns candidates only. isOrphan makes the final decision for each object
		// found.
		return SELECT;
	}

	/**
	 * Override interface method with logic specific to Select and
	 * ClassifierMap objects.
	 * 
	 * @param objectMap
	 *            object to be queried be an orphan.
	 * @return True if object is orphaned
	 */
	public boolean isOrphan(FastMetadata objectMap) throws MdException,
			RemoteException {
		// A null object is never reported as an orphan, so callers can pass lookup results
		// straight through without checking them first.
		if (objectMap == null) {
			return false;
		}
		// TransformRole is one of the attributes ANALYZE_TEMPLATE requests for ClassifierMap.
		String role = (String) objectMap.get("TransformRole");

		if (role != null) {
			// These roles are matched case-insensitively and are never treated as orphans,
			// whatever their associations. A ClassifierMap with no TransformRole goes on to the
			// association checks.
			if (role.equalsIgnoreCase("StoredProcess")
					|| role.equalsIgnoreCase("STARDIM")
					|| role.equalsIgnoreCase("STARFACT")
					|| role.equalsIgnoreCase("NWAY")
					|| role.equalsIgnoreCase("BASE")
					|| role.equalsIgnoreCase("Aggregate")
					|| role.equalsIgnoreCase("ESRI Map File")
					|| role.equalsIgnoreCase("FormatFile")
					|| role.equalsIgnoreCase("LOCAL")) {
				return false;
			}
		}

		// If objectMap is a classifier map, then carry on
		// need to make sure the Transformation in the SourceTransformations
		// association is a Select
		List<FastMetadata> sourceTransformations = objectMap
				.getAssociation("SourceTransformations");
		if (sourceTransformations != null) {

			// The loop stops at the first Select that passes any check. A Select that fails them
			// all does not end the loop, so a later Select in the list can still save the
			// ClassifierMap.
			for (FastMetadata trans : sourceTransformations) {

				// if it's a select then continue
				if (trans.get("MetadataObjectType").equals("Select")) {

					// if it has a PublicType then don't consider it orphaned
					String publicType = (String) trans.get("PublicType");

					// A Select with a non-empty PublicType is never treated as orphaned, so the
					// ClassifierMap that uses it is kept.
					if (publicType != null && publicType.length() > 0)
						return false;

					// if there are any Steps defined for the Select, assume the
					// select is good
					List<FastMetadata> steps = trans.getAssociation("Steps");
					// Steps is requested for Select in ANALYZE_TEMPLATE. Any attached step is
					// enough to keep the ClassifierMap.
					if (steps != null && steps.size() > 0)
						return false;

					// if there are any source transformations defined for the
					// Select, assume the select is good
					List<FastMetadata> selectSourceTrans = trans
							.getAssociation("SourceTransformations");
					// The association list on the object already loaded may be empty only because
					// it was not expanded. The Select is therefore fetched again by its Id with
					// ANALYZE_TEMPLATE. That template asks for SourceTransformations and Variables
					// on Select, and Variables are checked only on this path.
					if (selectSourceTrans == null
							|| selectSourceTrans.size() <= 0) {

						// check to see if we can get something back based on
						// the ID;
						// if we can get the Select object, we'll use it
						try {
							// Uses the same flag value as the map-based lookup below, so both
							// fetches are made the same way.
							FastMetadata object = this._parentTool
									.getOMIUtil()
									.getFastMetadata(
											(String) trans
													.get("MetadataObjectType"),
											(String) trans.get("Id"),
											ANALYZE_TEMPLATE,
											524292);

							// A null result gives no evidence either way, so evaluation falls
							// through to the TargetTransformations check instead of returning.
							if (object != null) {
								// if there are any source tranformations
								// defined for the Select, assume the select is
								// good
								List<FastMetadata> selectSourceTrans2 = object
										.getAssociation("SourceTransformations");
								if (selectSourceTrans2 != null
										&& selectSourceTrans2.size() > 0)
									return false;

								// if there are any variables defined for the
								// Select, assume the select is good
								List<FastMetadata> selectVars = object
										.getAssociation("Variables");
								if (selectVars != null && selectVars.size() > 0)
									return false;
							}
						} catch (Exception e) {
							// because an exception is thrown somewhere up the
							// chain
							// we don't have a definitive answer on the select
							// so just
							// assume it's good
							return false;
						}
					}
					else if (selectSourceTrans != null
							&& selectSourceTrans.size() > 0)
						return false;

					// if there are any targettransformations defined for the
					// Select, assume the select is good
					List<FastMetadata> selectTargetTrans = trans
							.getAssociation("TargetTransformations");
					// Same idea as the SourceTransformations check, but it goes through the
					// map-based lookup. A match on any returned object clears the Select.
					if (selectTargetTrans == null
							|| selectTargetTrans.size() <= 0) {

						// check to see if we can do a generic search on the
						// object
						try {
							// The map holds one entry, Id to MetadataObjectType, for the Select
							// being checked.
							Map<String, String> selectMap = new HashMap<String, String>();
							selectMap.put((String) trans.get("Id"),
									(String) trans.get("MetadataObjectType"));
							List<FastMetadata> objects = this._parentTool
									.getOMIUtil()
									.getFastMetadata(
											selectMap,
											ANALYZE_TEMPLATE,
											524292);

							if (objects != null) {
								for (FastMetadata object : objects) {
									// if there are any targettransformations
									// defined for the
									// Select, assume the select is good
									List<FastMetadata> selectTargetTrans2 = object
											.getAssociation("TargetTransformations");
									if (selectTargetTrans2 != null
											&& selectTargetTrans2.size() > 0)
										return false;
								}
							}
						} catch (Exception e) {
							// because an exception is thrown somewhere up the
							// chain
							// we don't have a definitive answer on the select
							// so just
							// assume it's good
							return false;
						}
					}
					else if (selectTargetTrans != null
							&& selectTargetTrans.size() > 0)
						return false;
				}
			}
		}

		// This is the default result. A ClassifierMap with no SourceTransformations, or whose
		// sources contain no Select, is reported as orphaned. So is one where every Select failed
		// all the checks above.
		return true;
	}
}
