/*
 * Flags TransformationActivity metadata objects that have nothing left attached. Getters hand out
 * fixed strings: a selection filter, an analysis template that names the attributes and
 * associations to read, and a repair template. isOrphan then judges one fetched object by whether
 * its Extensions, Steps and Jobs associations are all null or empty. The instance keeps only the
 * owning AnalysisTool, and every other member is a constant. So one instance can serve repeated
 * calls, and no call order is needed.
 */
package com.ralnoro.svcs.metadata.mgmt.impl.analysis;

import com.ralnoro.metadata.remote.FastMetadata;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Detects transformation activities that are no longer referenced by any job.
 */
public class OrphanedTransformationActivityComponent implements OrphanObjectComponentInterface
{

    /**
     * Evaluated once, during class initialization, from the key shown. The field keeps that one
     * string, so getComponentLabel returns the same value on every call.
     */
    private static final String TOOLNAME = RB.getStringResource("OrphanedTransformationActivityComponent.tool.label.txt");

    /**
     * Candidate filter returned by getXMLSelectString. It matches objects on their PublicType
     * attribute against the literal in the string, not on any association. The association tests
     * that decide orphan status happen later, in isOrphan.
     */
    private static final String SELECT = "<XMLSelect search=\"*[@PublicType='']\"/>";

    /**
     * Requests the Name attribute and three associations: Extensions, Jobs and Steps. These are
     * exactly the keys isOrphan passes to getAssociation, so renaming one here means renaming it
     * there too. Extensions is narrowed by a search on name 'MAType', and Steps by TransformRole
     * 'QueueWriter'. When the activity is read through this template, only those entries can stop
     * it from being flagged.
     */
    private static final String ANALYZE_TEMPLATE = "<TEMPLATES><TransformationActivity Name=\"\" >"
            + "<Extensions search=\"@name='MAType'\"/><Jobs/><Steps search=\"@TransformRole='QueueWriter'\"/>"
            + "</TransformationActivity></TEMPLATES>";

    // @formatter:off
    private static final String REPAIR_TEMPLATE = "<Template TemplateName=\"JobComponentCleanup\">" 
    		+ "<AccessControlEntry><AssociatedCondition /><Permissions><Permission TemplateExpand=\"connect\" /></Permissions><Identities><Identity TemplateExpand=\"connect\" /></Identities></AccessControlEntry>"
            + "<AssociationProperty><SpecSourceTransformations /><UsingPrototype><WorkTable /><DataTable TemplateExpand=\"connect\" /></UsingPrototype></AssociationProperty>"
            + "<CustomAssociation><AssociatedObjects> "
            + "<Column TemplateExpand=\"connect\" AutoMap=\"Y\" /><Index TemplateExpand=\"connect\" AutoMap=\"Y\" /><SASLibrary TemplateExpand=\"connect\" /><MiningResult TemplateExpand=\"connect\" /><JFJob TemplateExpand=\"connect\" AutoMap=\"Y\" />"
            + "<WorkTable TemplateExpand=\"connect\" AutoMap=\"Y\"/>"
            + "<QueryTable TemplateExpand=\"connect\" AutoMap=\"Y\"/>"
            + "<DataTable TemplateExpand=\"connect\" /><Classifier TemplateExpand=\"connect\" AutoMap=\"Y\" /><Property /><PropertySet /></AssociatedObjects>"
            + "<Properties /><PropertySets /></CustomAssociation>"
            + "<Select><TransformationSources/><AssociatedRowSelector /><ClassifierSources><QueryTable /><WorkTable /><DataTable TemplateExpand=\"connect\" /></ClassifierSources><ClassifierTargets><QueryTable /><WorkTable /><DataTable TemplateExpand=\"connect\" /></ClassifierTargets><CustomAssociations /><Notes /><Documents><Document TemplateExpand=\"connect\" AutoMap=\"Y\"/></Documents><Properties /><Extensions /><FeatureMaps /><GroupByForSelect /><HavingForSelect /><OrderByForSelect /><PropertySets /><SourceCode /><SourceSpecifications /><SubstitutionVariables /><TriggeredEvents /><UsingPrototype /><WhereForSelect /><ComputeLocations><DeployedComponent TemplateExpand=\"connect\" /></ComputeLocations><TransformationTargets><Root TemplateExpand=\"connect\" /></TransformationTargets></Select>"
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
            + "<PropertySet><CustomAssociations /><Extensions /><Properties /><PropertySets /><SetProperties /></PropertySet>"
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
            + "<RelationalTable><Columns /></RelationalTable></Template>";
    // @formatter:on

    protected AnalysisTool _parentAnalyzeTool;

    /**
     * @param parentAnalyzeTool the analysis tool that owns this component
     */
    public OrphanedTransformationActivityComponent(final AnalysisTool parentAnalyzeTool)
    {
        // Stored as given, with no null check, and getParentAnalyzeTool returns this same
        // reference. The field is protected and not final, so a subclass may replace it later.
        _parentAnalyzeTool = parentAnalyzeTool;

    }

    /**
     * Returns the same shared constant on each call, so every caller reads activities with one
     * fixed set of associations.
     */
    @Override
    public String getAnalyzeTemplate()
    {
        return ANALYZE_TEMPLATE;
    }

    /**
     * Returns the label resolved at class initialization; it is not looked up again per call.
     */
    @Override
    public String getComponentLabel()
    {
        return TOOLNAME;
    }

    /**
     * Type name the analysis works on. It must agree with the TransformationActivity element of
     * the analysis template and with that type's entry in the repair template.
     */
    @Override
    public String getMetadataType()
    {
        return "TransformationActivity";
    }

    @Override
    public AnalysisTool getParentAnalyzeTool()
    {
        return _parentAnalyzeTool;
    }

    /**
     * Returns the JobComponentCleanup template, which has one element per metadata type listing
     * the associations beneath it. Many targets carry TemplateExpand="connect", and some carry
     * AutoMap="Y". The step component returns a template with the same name and layout, so an edit
     * meant for both must be made in each class.
     */
    @Override
    public String getRepairTemplate()
    {
        return REPAIR_TEMPLATE;
    }

    /**
     * Returns the PublicType filter string, unchanged on every call.
     */
    @Override
    public String getXMLSelectString()
    {
        return SELECT;
    }

    /**
     * Returns true only when each of the three associations read below is null or empty. A null
     * argument returns false, so a missing object is never reported. MdException and
     * RemoteException are not caught here and reach the caller unchanged.
     */
    @Override
    public boolean isOrphan(final FastMetadata objectMap) throws MdException, RemoteException
    {

        // A null map yields false rather than an exception, which keeps it out of any orphan
        // result.
        if (objectMap == null)
        {
            return false;
        }

        // An activity with any extension, step or job is still in use.

        final List<FastMetadata> ext = objectMap.getAssociation("Extensions");
        // Null and an empty list count the same, as no extension. For example, an empty Extensions
        // list falls through to the Steps check.
        if ((ext != null) && (ext.size() > 0))
        {
            return false;
        }

        final List<FastMetadata> steps = objectMap.getAssociation("Steps");
        // Returning here skips the Jobs lookup, so an activity that still has one step needs only
        // two association reads.
        if ((steps != null) && (steps.size() > 0))
        {
            return false;
        }

        final List<FastMetadata> jobs = objectMap.getAssociation("Jobs");
        // Example: Extensions empty, Steps null and Jobs holding one entry gives false here.
        if ((jobs != null) && (jobs.size() > 0))
        {
            return false;
        }

        // Reached only when Extensions, Steps and Jobs were each null or empty, for instance three
        // empty lists.
        return true;
    }
}
