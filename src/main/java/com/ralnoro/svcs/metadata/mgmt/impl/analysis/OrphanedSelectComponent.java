/*
 * Decides whether a Select metadata object is an orphan and supplies the XML templates and labels
 * that a parent analysis tool uses to fetch and clean up such objects. The analyze template asks
 * for the Name and PublicType attributes and the Steps, SourceTransformations,
 * TargetTransformations and Variables associations, which are the properties isOrphan reads. The
 * parent tool is given at construction and only handed back through getParentAnalyzeTool. The
 * repair template is a fixed string returned as is.
 */
package com.ralnoro.svcs.metadata.mgmt.impl.analysis;

import com.ralnoro.metadata.remote.FastMetadata;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.List;

/**
 * This class provides the methods for analyzing the Select Component 
 * 
 * 
 */
public class OrphanedSelectComponent implements OrphanObjectComponentInterface {
    
    /**
     * Read once when the class is initialised, from the resource bundle key, and returned
     * unchanged by getComponentLabel.
     */
    private static final String TOOLNAME =
        RB.getStringResource("OrphanedSelectComponent.tool.label.txt");

    /**
     * Empty attribute values and empty association elements in this template mark what should be
     * returned for each Select. It must keep listing every property that isOrphan tests, or a test
     * could see a missing value and count a used object as an orphan.
     */
    private static final String ANALYZE_TEMPLATE = 
        "<TEMPLATES>" +
            "<Select Name=\"\" PublicType=\"\">" + 
                "<Steps/>" +
                "<SourceTransformations/>" +
                "<TargetTransformations/>" +
                "<Variables/>" +
            "</Select>" + 
        "</TEMPLATES>";
    
    /**
     * Set only by the constructor; this class reads it nowhere except in the getter.
     */
    protected AnalysisTool _parentAnalyzeTool = null;
    
    /**
     * The tool passed here is stored without checks, so a null argument makes getParentAnalyzeTool
     * return null.
     */
    public OrphanedSelectComponent(AnalysisTool parentAnalyzeTool) {
        _parentAnalyzeTool = parentAnalyzeTool;
    }
    
    /**
     * Returns the same constant string on every call; unlike templates built at setup time, it
     * never depends on the repository.
     */
    public String getAnalyzeTemplate() {
        return ANALYZE_TEMPLATE;
    }

    public String getComponentLabel() {
        return TOOLNAME;
    }

    /**
     * The metadata type name that the Select element in ANALYZE_TEMPLATE and isOrphan's checks are
     * written for.
     */
    public String getMetadataType() {
        return "Select";
    }

    public AnalysisTool getParentAnalyzeTool() {
        return _parentAnalyzeTool;
    }

    /**
     * A single fixed XML string naming, for Select and many related types, which associations to
     * follow or connect. It is built into the code rather than read from the type library.
     */
    public String getRepairTemplate() {
        return "<Template TemplateName=\"JobComponentCleanup\"><AccessControlEntry><AssociatedCondition /><Permissions><Permission TemplateExpand=\"connect\" /></Permissions><Identities><Identity TemplateExpand=\"connect\" /></Identities></AccessControlEntry><AssociationProperty><SpecSourceTransformations /><UsingPrototype><WorkTable /><DataTable TemplateExpand=\"connect\" /></UsingPrototype></AssociationProperty><CustomAssociation><AssociatedObjects> <Column TemplateExpand=\"connect\" AutoMap=\"Y\" /><Index TemplateExpand=\"connect\" AutoMap=\"Y\" /><SASLibrary TemplateExpand=\"connect\" /><MiningResult TemplateExpand=\"connect\" /><JFJob TemplateExpand=\"connect\" AutoMap=\"Y\" /><WorkTable TemplateExpand=\"connect\" AutoMap=\"Y\"/><QueryTable TemplateExpand=\"connect\" AutoMap=\"Y\"/><DataTable TemplateExpand=\"connect\" /><Classifier TemplateExpand=\"connect\" AutoMap=\"Y\" /><Property /><PropertySet /></AssociatedObjects><Properties /><PropertySets /></CustomAssociation><Select><TransformationSources/><AssociatedRowSelector /><ClassifierSources><QueryTable /><WorkTable /><DataTable TemplateExpand=\"connect\" /></ClassifierSources><ClassifierTargets><QueryTable /><WorkTable /><DataTable TemplateExpand=\"connect\" /></ClassifierTargets><CustomAssociations /><Notes /><Documents><Document TemplateExpand=\"connect\" AutoMap=\"Y\"/></Documents><Properties /><Extensions /><FeatureMaps /><GroupByForSelect /><HavingForSelect /><OrderByForSelect /><PropertySets /><SourceCode /><SourceSpecifications /><SubstitutionVariables /><TriggeredEvents /><UsingPrototype /><WhereForSelect /><ComputeLocations><DeployedComponent TemplateExpand=\"connect\" /></ComputeLocations><TransformationTargets><Root TemplateExpand=\"connect\" /></TransformationTargets></Select><ClassifierMap><AssociatedRowSelector /><ClassifierSources><QueryTable /><DataTable TemplateExpand=\"connect\" /></ClassifierSources><ClassifierTargets><QueryTable /><DataTable TemplateExpand=\"connect\" /></ClassifierTargets><CustomAssociations /><FeatureMaps /><Properties /><Notes /><Documents><Document TemplateExpand=\"connect\" AutoMap=\"Y\"/></Documents><Extensions /><PropertySets /><SourceCode /><SourceSpecifications><MiningResult TemplateExpand=\"connect\" /><SASLibrary TemplateExpand=\"connect\" /></SourceSpecifications><SubstitutionVariables /><TransformationSources /><TransformationTargets /><TriggeredEvents /><UsingPrototype /><ComputeLocations><DeployedComponent TemplateExpand=\"connect\" /></ComputeLocations></ClassifierMap><Column><Keys /><Properties /><PropertySets /><Notes /><Extensions /><Documents><Document TemplateExpand=\"connect\" AutoMap=\"Y\"/></Documents></Column><Event><PropertySets /><SourceTransformations /></Event><FeatureMap><ConditionActionSets /><CustomAssociations /><Notes /><Extensions /><Documents><Document TemplateExpand=\"connect\" AutoMap=\"Y\"/></Documents><FeatureSources><Column TemplateExpand=\"connect\" /></FeatureSources><FeatureTargets><Column TemplateExpand=\"connect\" /></FeatureTargets><Properties /><PropertySets /><SourceCode /><SourceTransformations /><SubstitutionVariables /><TargetTransformations /><TransformationSources /><TransformationTargets /><TriggeredEvents /></FeatureMap><File><DeployedComponents><ServerContext TemplateExpand=\"connect\" /></DeployedComponents></File><GroupByClause><Columns><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /></Columns><PropertySets /><Properties /></GroupByClause><HavingClause><Columns><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /></Columns></HavingClause><Index><Columns><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /></Columns><OwningPhysicalTable><PhysicalTable TemplateExpand=\"connect\" /></OwningPhysicalTable><Notes /><Extensions /><Documents><Document TemplateExpand=\"connect\" AutoMap=\"Y\"/></Documents><Properties /></Index><Key><KeyedColumns><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /></KeyedColumns><PropertySets /></Key><OrderByClause><Columns><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /></Columns><PropertySets /><Properties /></OrderByClause><AbstractPrompt><Keywords /><ReferencedPrompts><AbstractPrompt TemplateExpand=\"connect\" /></ReferencedPrompts><ValueSource /></AbstractPrompt><Property><ExternalIdentities /><CustomAssociations /><Keywords /><PrimaryPropertyGroup /><Properties /><SpecTargetTransformations /><StoredConfiguration /><TargetTransformations /><UsingPrototype> <PhysicalTable TemplateExpand=\"no\" /> <RelationalTable TemplateExpand=\"yes\" /></UsingPrototype></Property><PropertyGroup><Properties /><PropertySets /></PropertyGroup><PropertySet><CustomAssociations /><Extensions /><Properties /><PropertySets /><SetProperties /></PropertySet><PropertyType><StoredConfiguration /></PropertyType><Prototype><Properties /><PrototypeProperties /></Prototype><QueryTable><Columns /><CustomAssociations /><Properties /><PropertySets /><Roles /></QueryTable><RowSelector><SourceCode /></RowSelector><Transformation><DeployedComponents><ServerComponent TemplateExpand=\"connect\" /></DeployedComponents><Properties /><PropertySets /><SourceCode /><SourceSpecifications><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /><Index TemplateExpand=\"connect\" AutoMap=\"Y\" /><SASLibrary TemplateExpand=\"connect\" /><MiningResult TemplateExpand=\"connect\" /><JFJob TemplateExpand=\"connect\" AutoMap=\"Y\" /><WorkTable /><QueryTable /><DataTable TemplateExpand=\"connect\" /><Classifier TemplateExpand=\"connect\" AutoMap=\"Y\" /></SourceSpecifications><SubstitutionVariables /><TransformationSources /><TransformationTargets /></Transformation><TransformationActivity><Documents><Document TemplateExpand=\"connect\" /></Documents><Extensions /><Notes /><Properties /><SourceCode /><Steps /><TransformationTargets><WorkTable /><DataTable TemplateExpand=\"connect\" /><Document TemplateExpand=\"connect\" /><SASLibrary TemplateExpand=\"connect\" /><Transformation match=\"*[@TransformRole='SASMessageQueue']\" TemplateExpand=\"connect\" /></TransformationTargets></TransformationActivity><TransformationStep><ConditionActionSets /><ComputeLocations><ServerComponent TemplateExpand=\"connect\" /></ComputeLocations><CustomAssociations /><Documents><Document TemplateExpand=\"connect\" AutoMap=\"Y\"/></Documents><Extensions /><Notes /><PredecessorDependencies /><Prompts /><Properties /><PropertySets /><ResponsibleParties><ResponsibleParty TemplateExpand=\"connect\" AutoMap=\"Y\" /></ResponsibleParties><SourceCode /><SourceTransformations><Transformation match=\"*[@TransformRole='SASMessageQueue']\" TemplateExpand=\"connect\" /></SourceTransformations><SubstitutionVariables /><SuccessorDependencies /><Transformations><Job TemplateExpand=\"connect\" AutoMap=\"Y\" /></Transformations><TargetTransformations><Transformation match=\"*[@TransformRole='SASMessageQueue']\" TemplateExpand=\"connect\" /></TargetTransformations><TransformationSources /><TransformationTargets /><TriggeredEvents /><UsingPrototype /></TransformationStep><Variable><AssociatedObject><QueryTable /><WorkTable /><DataTable TemplateExpand=\"connect\" /><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /></AssociatedObject><CustomAssociations /></Variable><WhereClause><Columns><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /></Columns><SourceCode /></WhereClause><WorkTable><Documents><Document TemplateExpand=\"connect\" AutoMap=\"Y\"/></Documents><Extensions /><Notes /><Properties /><Columns /><Indexes /><PropertySets /><Roles /><TablePackage><SASLibrary TemplateExpand=\"connect\" /><DatabaseSchema TemplateExpand=\"connect\" /></TablePackage></WorkTable><RelationalTable><Columns /></RelationalTable></Template>";
    }

    /**
     * Returns null, so this component gives no XMLSelect search string to narrow which Select
     * objects are fetched.
     */
    public String getXMLSelectString() {
        return null;
    }

    /**
     * Returns true only when the object passes every check below. The first sign of use returns
     * false at once, so the order of the checks changes only how much work is done, never the
     * result.
     */
    public boolean isOrphan(FastMetadata objectMap) throws MdException, RemoteException {
        // A missing object is reported as not orphaned rather than raising an error.
        if (objectMap == null) {
            return false;
        }

        // Does it have a public type? 
        String publicType = (String)objectMap.get("PublicType");
        // The PublicType value is cast to String, so a value of another type throws
        // ClassCastException. A null or zero-length value counts as having no public type and
        // falls through to the association checks.
        if ((publicType != null) && (publicType.length() > 0)) {
            // object has a public type
            return false;
        }

        // Does it have any steps?
        List<FastMetadata> steps = objectMap.getAssociation("Steps");
        // In this and the following association checks, a null list is treated the same as an
        // empty one. For example, an object with no PublicType, no Steps and one
        // SourceTransformation gets past this test and returns false at the next one.
        if ((steps != null) && (steps.size() > 0)) {
            // it has steps
            return false;
        }

        // Does it have any source transformations?
        List<FastMetadata> sourceTransformations = objectMap.getAssociation("SourceTransformations");
        // Being used as the source of any transformation is enough for the object to count as
        // used.
        if ((sourceTransformations != null) && (sourceTransformations.size() > 0)) {
            // it has source transformations
            return false;
        }

        // Does it have any target transformations?
        List<FastMetadata> targetTransformations = objectMap.getAssociation("TargetTransformations");
        // Being used as the target of any transformation is enough for the object to count as
        // used.
        if ((targetTransformations != null) && (targetTransformations.size() > 0)) {
            // it has target transformations
            return false;
        }

        // Does it have any variables?
        List<FastMetadata> variables = objectMap.getAssociation("Variables");
        // The last of the four associations in ANALYZE_TEMPLATE. Any association not listed there
        // is never examined by this method.
        if ((variables != null) && (variables.size() > 0)) {
            // it has variables
            return false;
        }
        
        // Reached only when the public type is empty and all four association lists are null or
        // empty.
        return true;
    }

}
