/*
 * Flags TransformationStep metadata objects that carry no public type and have nothing attached.
 * Fixed strings tell the caller what to load: a selection filter over TransformRole values and one
 * Name, an analysis template, and a repair template. The analysis template reads Name, PublicType
 * and the Extensions, Activities and Transformations associations. isOrphan checks the fetched
 * object's PublicType first and then each association in turn, returning false at the first one
 * that holds anything. Each instance keeps only the owning AnalysisTool.
 */
package com.ralnoro.svcs.metadata.mgmt.impl.analysis;

import com.ralnoro.metadata.remote.FastMetadata;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Detects transformation steps that are no longer referenced by any activity or job.
 */
public class OrphanedTransformationStepComponent implements OrphanObjectComponentInterface
{

    /**
     * Evaluated once at class initialization from the key shown, so getComponentLabel always
     * returns that one string.
     */
    private static final String TOOLNAME = RB.getStringResource("OrphanedTransformationStepComponent.tool.label.txt");

    /**
     * Picks candidate steps by attribute only: a step matches when its TransformRole equals any
     * listed value, or its Name equals 'Transpose'. A step with any other role is never selected,
     * whatever its associations. Covering another role means adding another or-clause inside the
     * brackets.
     */
    private static final String SELECT = "<XMLSelect search=\" *[   @TransformRole='Entity2' or    @TransformRole='SASExtract' or    @TransformRole='com.ralnoro.wadmin.visuals.Append' or   @TransformRole='com.ralnoro.wadmin.visuals.SASJob' or    @TransformRole='Contents' or   @TransformRole='LOOKUP' or    @TransformRole='LOOP' or    @TransformRole='LOOPEND' or    @TransformRole='com.ralnoro.wadmin.visuals.SASSort' or    @TransformRole='SASSplitter' or    @TransformRole='SQL' or    @TransformRole='Loader:HIDE' or    @TransformRole='SASUserExit' or    @Name='Transpose'] \"/>";

    // @formatter:off
    private static final String ANALYZE_TEMPLATE = "<TEMPLATES><TransformationStep Name=\"\" PublicType=\"\" >"
    		+ "<Extensions search=\"@name='MAType'\"/>"
    		+ "<Activities/><Transformations/>"
    		+ "</TransformationStep></TEMPLATES>";
    // @formatter:on

    private static final String REPAIR_TEMPLATE = "<Template TemplateName=\"JobComponentCleanup\">" +
            "<AccessControlEntry><AssociatedCondition /><Permissions><Permission TemplateExpand=\"connect\" /></Permissions><Identities><Identity TemplateExpand=\"connect\" /></Identities></AccessControlEntry>"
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

    /**
     * Owning tool, set once in the constructor. It is protected and not final, so a subclass may
     * read or replace it.
     */
    protected AnalysisTool _parentAnalyzeTool;

    /**
     * @param parentAnalyzeTool the analysis tool that owns this component
     */
    public OrphanedTransformationStepComponent(final AnalysisTool parentAnalyzeTool)
    {
        // No null check is made; a null tool is stored and later returned as is.
        _parentAnalyzeTool = parentAnalyzeTool;

    }

    /**
     * The template asks for Name, PublicType, Extensions (narrowed to name 'MAType'), Activities
     * and Transformations. isOrphan reads PublicType through get and the three associations by
     * these same names, so a rename must be made in both places. When a step is read through this
     * template, only MAType extensions count toward keeping it.
     */
    @Override
    public String getAnalyzeTemplate()
    {
        return ANALYZE_TEMPLATE;
    }

    /**
     * Returns the label fixed at class initialization.
     */
    @Override
    public String getComponentLabel()
    {
        return TOOLNAME;
    }

    /**
     * Must agree with the TransformationStep element of the analysis template and with that type's
     * entry in the repair template.
     */
    @Override
    public String getMetadataType()
    {
        return "TransformationStep";
    }

    /**
     * Returns whatever the constructor stored, including null.
     */
    @Override
    public AnalysisTool getParentAnalyzeTool()
    {
        return _parentAnalyzeTool;
    }

    /**
     * Returns the JobComponentCleanup template, one element per metadata type with its
     * associations beneath it. The activity component returns a template with the same name and
     * layout, so changes meant for both must be made in each class.
     */
    @Override
    public String getRepairTemplate()
    {
        return REPAIR_TEMPLATE;
    }

    /**
     * Returns the TransformRole/Name filter, fixed for the life of the class.
     */
    @Override
    public String getXMLSelectString()
    {
        return SELECT;
    }

    /*
     * A step is an orphan when it has no public type and no extensions,
     * activities or transformations.
     */
    @Override
    public boolean isOrphan(final FastMetadata objectMap) throws MdException, RemoteException
    {
        // A null map returns false, so it is never reported. MdException and RemoteException from
        // the lookups below are not caught and reach the caller.
        if (objectMap == null)
        {
            return false;
        }

        // a step with a public type is not an orphan
        final String publicType = (String) objectMap.get("PublicType");
        // Null and the empty string both count as no public type and continue to the association
        // checks. Any non-empty value, even one character long, returns false before a single
        // association is read.
        if ((publicType != null) && (publicType.length() > 0))
        {
            return false;
        }

        final List<FastMetadata> ext = objectMap.getAssociation("Extensions");
        // A null list and an empty list count alike, so either one passes on to the Activities
        // check.
        if ((ext != null) && (ext.size() > 0))
        {
            return false;
        }

        final List<FastMetadata> activities = objectMap.getAssociation("Activities");
        // A step still listed under an activity stops here, so Transformations is never read for
        // it.
        if ((activities != null) && (activities.size() > 0))
        {
            return false;
        }

        final List<FastMetadata> trans = objectMap.getAssociation("Transformations");
        // Example: PublicType null, Extensions and Activities empty, and Transformations holding
        // one entry gives false here.
        if ((trans != null) && (trans.size() > 0))
        {
            return false;
        }

        // Reached only when PublicType is null or empty and all three associations are null or
        // empty. For example, a null PublicType with three empty lists returns true.
        return true;
    }
}
