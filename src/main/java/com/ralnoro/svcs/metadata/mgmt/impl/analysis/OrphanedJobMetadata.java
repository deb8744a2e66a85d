/*
 * Sets up an orphan-object analysis tool for job-related metadata by registering eight per-type
 * components with the inherited AbstractOrphanObjectTool machinery. getFactory hands out one
 * lazily built prototype made with the no-argument constructor, which registers nothing. Callers
 * use that prototype to reach newInstance, which builds a working tool bound to a repository and
 * logger with its own components. Name, description and id are fixed per class, and getOMIUtil
 * lets package code reach the inherited _OMIUtil.
 */
package com.ralnoro.svcs.metadata.mgmt.impl.analysis;

import com.ralnoro.metadata.remote.MdOMIUtil;
import com.ralnoro.services.information.OMIRepositoryInterface;

public class OrphanedJobMetadata extends AbstractOrphanObjectTool {

    /**
     * Name and description are read from the resource bundle once, when the class is initialised,
     * and are shared by the prototype and every tool built from it.
     */
    private static final String NAME = RB.getStringResource("OrphanedJobMetadata.tool.name.txt");
    private static final String DESCRIPTION = RB.getStringResource("OrphanedJobMetadata.tool.desc.txt");
    /**
     * Fixed key returned by getId; unlike NAME and DESCRIPTION it does not come from the resource
     * bundle.
     */
    private static final String ID = "OrphJob";
    /**
     * XML template named JobComponentCleanup whose root element holds one child per metadata type,
     * such as Select, ClassifierMap, Column, Transformation, TransformationStep and WorkTable,
     * each listing association names. Many entries carry TemplateExpand and AutoMap attributes,
     * and some Transformation entries use a match expression that limits them to objects whose
     * TransformRole is SASMessageQueue. It is protected and static, so subclasses and classes in
     * this package can read it without an instance, and any edit is seen by all of them.
     */
    protected static final String REPAIR_TEMPLATE = "<Template TemplateName=\"JobComponentCleanup\"><AccessControlEntry><AssociatedCondition /><Permissions><Permission TemplateExpand=\"connect\" /></Permissions><Identities><Identity TemplateExpand=\"connect\" /></Identities></AccessControlEntry><AssociationProperty><SpecSourceTransformations /><UsingPrototype><WorkTable /><DataTable TemplateExpand=\"connect\" /></UsingPrototype></AssociationProperty><CustomAssociation><AssociatedObjects> <Column TemplateExpand=\"connect\" AutoMap=\"Y\" /><Index TemplateExpand=\"connect\" AutoMap=\"Y\" /><SASLibrary TemplateExpand=\"connect\" /><MiningResult TemplateExpand=\"connect\" /><JFJob TemplateExpand=\"connect\" AutoMap=\"Y\" /><WorkTable TemplateExpand=\"connect\" AutoMap=\"Y\"/><QueryTable TemplateExpand=\"connect\" AutoMap=\"Y\"/><DataTable TemplateExpand=\"connect\" /><Classifier TemplateExpand=\"connect\" AutoMap=\"Y\" /><Property /><PropertySet /></AssociatedObjects><Properties /><PropertySets /></CustomAssociation><Select><TransformationSources/><AssociatedRowSelector /><ClassifierSources><QueryTable /><WorkTable /><DataTable TemplateExpand=\"connect\" /></ClassifierSources><ClassifierTargets><QueryTable /><WorkTable /><DataTable TemplateExpand=\"connect\" /></ClassifierTargets><CustomAssociations /><Notes /><Documents><Document TemplateExpand=\"connect\" AutoMap=\"Y\"/></Documents><Properties /><Extensions /><FeatureMaps /><GroupByForSelect /><HavingForSelect /><OrderByForSelect /><PropertySets /><SourceCode /><SourceSpecifications /><SubstitutionVariables /><TriggeredEvents /><UsingPrototype /><WhereForSelect /><ComputeLocations><DeployedComponent TemplateExpand=\"connect\" /></ComputeLocations><TransformationTargets><Root TemplateExand=\"connect\" /></TransformationTargets></Select><ClassifierMap><AssociatedRowSelector /><ClassifierSources><QueryTable /><DataTable TemplateExpand=\"connect\" /></ClassifierSources><ClassifierTargets><QueryTable /><DataTable TemplateExpand=\"connect\" /></ClassifierTargets><CustomAssociations /><FeatureMaps /><Properties /><Notes /><Documents><Document TemplateExpand=\"connect\" AutoMap=\"Y\"/></Documents><Extensions /><PropertySets /><SourceCode /><SourceSpecifications><MiningResult TemplateExpand=\"connect\" /><SASLibrary TemplateExpand=\"connect\" /></SourceSpecifications><SubstitutionVariables /><TransformationSources /><TransformationTargets /><TriggeredEvents /><UsingPrototype /><ComputeLocations><DeployedComponent TemplateExpand=\"connect\" /></ComputeLocations></ClassifierMap><Column><Keys /><Properties /><PropertySets /><Notes /><Extensions /><Documents><Document TemplateExpand=\"connect\" AutoMap=\"Y\"/></Documents></Column><Event><PropertySets /><SourceTransformations /></Event><FeatureMap><ConditionActionSets /><CustomAssociations /><Notes /><Extensions /><Documents><Document TemplateExpand=\"connect\" AutoMap=\"Y\"/></Documents><FeatureSources><Column TemplateExpand=\"connect\" /></FeatureSources><FeatureTargets><Column TemplateExpand=\"connect\" /></FeatureTargets><Properties /><PropertySets /><SourceCode /><SourceTransformations /><SubstitutionVariables /><TargetTransformations /><TransformationSources /><TransformationTargets /><TriggeredEvents /></FeatureMap><File><DeployedComponents><ServerContext TemplateExpand=\"connect\" /></DeployedComponents></File><GroupByClause><Columns><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /></Columns><PropertySets /><Properties /></GroupByClause><HavingClause><Columns><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /></Columns></HavingClause><Index><Columns><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /></Columns><OwningPhysicalTable><PhysicalTable TemplateExpand=\"connect\" /></OwningPhysicalTable><Notes /><Extensions /><Documents><Document TemplateExpand=\"connect\" AutoMap=\"Y\"/></Documents><Properties /></Index><Key><KeyedColumns><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /></KeyedColumns><PropertySets /></Key><OrderByClause><Columns><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /></Columns><PropertySets /><Properties /></OrderByClause><AbstractPrompt><Keywords /><ReferencedPrompts><AbstractPrompt TemplateExpand=\"connect\" /></ReferencedPrompts><ValueSource /></AbstractPrompt><Property><ExternalIdentities /><CustomAssociations /><Keywords /><PrimaryPropertyGroup /><Properties /><SpecTargetTransformations /><StoredConfiguration /><TargetTransformations /><UsingPrototype> <PhysicalTable TemplateExpand=\"no\" /> <RelationalTable TemplateExpand=\"yes\" /></UsingPrototype></Property><PropertyGroup><Properties /><PropertySets /></PropertyGroup><PropertySet><CustomAssociations /><Extensions /><Properties /><PropertySets /><SetProperties /></PropertySet><PropertyType><StoredConfiguration /></PropertyType><Prototype><Properties /><PrototypeProperties /></Prototype><QueryTable><Columns /><CustomAssociations /><Properties /><PropertySets /><Roles /></QueryTable><RowSelector><SourceCode /></RowSelector><Transformation><DeployedComponents><ServerComponent TemplateExpand=\"connect\" /></DeployedComponents><Properties /><PropertySets /><SourceCode /><SourceSpecifications><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /><Index TemplateExpand=\"connect\" AutoMap=\"Y\" /><SASLibrary TemplateExpand=\"connect\" /><MiningResult TemplateExpand=\"connect\" /><JFJob TemplateExpand=\"connect\" AutoMap=\"Y\" /><WorkTable /><QueryTable /><DataTable TemplateExpand=\"connect\" /><Classifier TemplateExpand=\"connect\" AutoMap=\"Y\" /></SourceSpecifications><SubstitutionVariables /><TransformationSources /><TransformationTargets /></Transformation><TransformationActivity><Documents><Document TemplateExpand=\"connect\" /></Documents><Extensions /><Notes /><Properties /><SourceCode /><Steps /><TransformationTargets><WorkTable /><DataTable TemplateExpand=\"connect\" /><Document TemplateExpand=\"connect\" /><SASLibrary TemplateExpand=\"connect\" /><Transformation match=\"*[@TransformRole='SASMessageQueue']\" TemplateExpand=\"connect\" /></TransformationTargets></TransformationActivity><TransformationStep><ConditionActionSets /><ComputeLocations><ServerComponent TemplateExpand=\"connect\" /></ComputeLocations><CustomAssociations /><Documents><Document TemplateExpand=\"connect\" AutoMap=\"Y\"/></Documents><Extensions /><Notes /><PredecessorDependencies /><Prompts /><Properties /><PropertySets /><ResponsibleParties><ResponsibleParty TemplateExpand=\"connect\" AutoMap=\"Y\" /></ResponsibleParties><SourceCode /><SourceTransformations><Transformation match=\"*[@TransformRole='SASMessageQueue']\" TemplateExpand=\"connect\" /></SourceTransformations><SubstitutionVariables /><SuccessorDependencies /><Transformations><Job TemplateExpand=\"connect\" AutoMap=\"Y\" /></Transformations><TargetTransformations><Transformation match=\"*[@TransformRole='SASMessageQueue']\" TemplateExpand=\"connect\" /></TargetTransformations><TransformationSources /><TransformationTargets /><TriggeredEvents /><UsingPrototype /></TransformationStep><Variable><AssociatedObject><QueryTable /><WorkTable /><DataTable TemplateExpand=\"connect\" /><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /></AssociatedObject><CustomAssociations /></Variable><WhereClause><Columns><Column TemplateExpand=\"connect\" AutoMap=\"Y\" /></Columns><SourceCode /></WhereClause><WorkTable><Documents><Document TemplateExpand=\"connect\" AutoMap=\"Y\"/></Documents><Extensions /><Notes /><Properties /><Columns /><Indexes /><PropertySets /><Roles /><TablePackage><SASLibrary TemplateExpand=\"connect\" /><DatabaseSchema TemplateExpand=\"connect\" /></TablePackage></WorkTable><RelationalTable><Columns /></RelationalTable></Template>";
    /**
     * Holds the prototype once getFactory has run; it stays null until the first call.
     */
    private static AnalysisTool _factoryInstance;

    /**
     * Builds the prototype on the first call and returns that same object afterwards. The
     * prototype comes from the no-argument constructor, so it has no repository, logger or
     * components of its own.
     */
    public static AnalysisTool getFactory() {
        if(_factoryInstance == null) {
            _factoryInstance = new OrphanedJobMetadata();
        }
        return _factoryInstance;
    }
    
    /**
     * Factory Constructor
     */
    OrphanedJobMetadata() {
        // getFactory uses this constructor; it leaves repository, logger and components unset, so
        // real work goes through newInstance.
        super();
    }
    
    /**
     * Constructor
     * 
     * @param repository
     *            The repository that the tool will process metadata in
     * @param log
     *            The logger to use
     */
    protected OrphanedJobMetadata(OMIRepositoryInterface repository, org.apache.logging.log4j.Logger log) {
        // Each component below receives this tool as its parent, so they share this tool's
        // repository and logger through it.
        super(repository, log);
        // Passes 1000 to the inherited process count; the no-argument prototype never sets it.
        setProcessCount(1000);
        // The first five components cover select/classifier map, transformation activity,
        // transformation step, classifier map and select objects, added in this order.
        addOrphanComponent(new OrphanedSelectClassifierMapComponent(this));
        addOrphanComponent(new OrphanedTransformationActivityComponent(this));
        addOrphanComponent(new OrphanedTransformationStepComponent(this));
        addOrphanComponent(new OrphanedClassifierMapComponent(this));
        addOrphanComponent(new OrphanedSelectComponent(this));

        // The remaining three cover feature maps, work tables and query tables.
        addOrphanComponent(new OrphanedFeatureMapComponent(this));
        addOrphanComponent(new OrphanedWorkTableComponent(this));
        addOrphanComponent(new OrphanedQueryTableComponent(this));
    }

    /**
     * Each call builds a separate tool for the given repository and logger, so nothing but the
     * static constants is shared between tools made from the prototype.
     */
    @Override
    public AnalysisTool newInstance(OMIRepositoryInterface repository, org.apache.logging.log4j.Logger log) {
        AnalysisTool newObject = new OrphanedJobMetadata(repository, log);
        return newObject;
    }

    /**
     * getName, getId and getDescription return the static constants, so the prototype and each
     * working tool report the same values.
     */
    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * Package-private accessor so code in this package can reach the inherited _OMIUtil helper; it
     * returns whatever the base class holds.
     */
    MdOMIUtil getOMIUtil() {
        return _OMIUtil;
    }
    
}
