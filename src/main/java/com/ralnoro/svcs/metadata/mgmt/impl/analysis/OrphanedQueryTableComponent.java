package com.ralnoro.svcs.metadata.mgmt.impl.analysis;

import com.ralnoro.metadata.remote.FastMetadata;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.List;

/**
 * This class searches for and reports on orphan QueryTable objects.<br/>
 * <br/>
 * A QueryTable is treated as orphaned when it has no PublicType, no source or target classifier maps,
 * and no source or spec source transformations.
 */
public class OrphanedQueryTableComponent implements OrphanObjectComponentInterface 
{
	
	/** Display name of this tool */
	private static final String TOOLNAME = RB.getStringResource("OrphanedQueryTables.tool.label.txt");
	
	/** Template used to analyze metadata objects of this type */
	private static final String ANALYZE_TEMPLATE = "<TEMPLATES><QueryTable Name=\"\" PublicType=\"\"><SpecSourceTransformations/><SourceTransformations/><SourceClassifierMaps/><TargetClassifierMaps/></QueryTable></TEMPLATES>";
	
	/** Template used to delete orphaned QueryTables */
	private static final String TABLE_REPAIR_TEMPLATE = "<Template TemplateName=\"QueryTableCleanup\">" +
	"<QueryTable><Columns /><CustomAssociations /><Properties /><PropertySets /><Roles /></QueryTable>" +
	"<CustomAssociation> <AssociatedObjects> <Column TemplateExpand=\"connect\" AutoMap=\"Y\" /> <Index TemplateExpand=\"connect\" AutoMap=\"Y\" /> " +
	"<SASLibrary TemplateExpand=\"connect\" /> <MiningResult TemplateExpand=\"connect\" /> <JFJob TemplateExpand=\"connect\" AutoMap=\"Y\" /> " +
	"<WorkTable /> <QueryTable /> <DataTable TemplateExpand=\"connect\" /> <Classifier TemplateExpand=\"connect\" AutoMap=\"Y\"/>" +
	"<Property /><PropertySet /></AssociatedObjects><Properties /><PropertySets /></CustomAssociation><Column><Keys/><Properties/><PropertySets/><Notes/><Extensions/>" +
	"</Column><Property><ExternalIdentities/><CustomAssociations/><Keywords/><PrimaryPropertyGroup/><Properties/><SpecTargetTransformations/><StoredConfiguration/><TargetTransformations/></Property>" +
	"<WorkTable><Extensions/><Notes/><Properties/><Columns/><Indexes/><PropertySets/><Roles/></WorkTable>" +
	"<Index><Notes/><Extensions/><Properties/></Index></Template>";
	
	/**
	 * The parent instance that is used to analyze for and repair the orphan condition
	 */
	protected AnalysisTool _parentAnalyzeTool;
	
	/**
	 * Parameterized constructor - instantiates an OrphanedQueryTableComponent instance
	 *  
	 * @param parentAnalyzeTool - <code>AnalysisTool</code> that contains this component
	 */
	public OrphanedQueryTableComponent(AnalysisTool parentAnalyzeTool)
	{
		// Stored only to be returned by getParentAnalyzeTool.
		_parentAnalyzeTool = parentAnalyzeTool;
	}
	
	public AnalysisTool getParentAnalyzeTool()
	{
		return (_parentAnalyzeTool);
	}
	
	public String getXMLSelectString() 
	{
		// This component always returns null here.
		return(null);
	}

	public String getAnalyzeTemplate() 
	{
		// The template requests the PublicType attribute and the four associations isOrphan reads.
		return(ANALYZE_TEMPLATE);
	}


	public String getMetadataType() 
	{
		return("QueryTable");
	}


	public String getRepairTemplate() 
	{
		// Repair template: under CustomAssociation, Column, Index, SASLibrary, MiningResult,
		// JFJob, DataTable and Classifier carry TemplateExpand="connect", while WorkTable,
		// QueryTable, Property and PropertySet entries carry no such attribute.
		return(TABLE_REPAIR_TEMPLATE);
	}


	public String getComponentLabel() 
	{
		return(TOOLNAME);
	}


	public boolean isOrphan(FastMetadata objectMap) 
		throws MdException, RemoteException
	{	
		// A null object is never reported as an orphan.
		if(objectMap == null) return(false);
		
		// Any non-empty PublicType keeps the table regardless of associations; an empty string
		// counts the same as a missing value.
		String publicType = (String)objectMap.get("PublicType");
		if(publicType != null && publicType.length() > 0)
		{
			return(false);
		}
				
		// Each association is then checked in turn, and the first non-empty list keeps the table.
		List<FastMetadata> sourceClassifiers = objectMap.getAssociation("SourceClassifierMaps");
		if(sourceClassifiers != null && sourceClassifiers.size() > 0)
		{
			return(false);
		}	
			
		List<FastMetadata> targetClassifiers = objectMap.getAssociation("TargetClassifierMaps");
		if(targetClassifiers != null && targetClassifiers.size() > 0)
		{
			return(false);
		}
		
		List<FastMetadata> spec = objectMap.getAssociation("SpecSourceTransformations");
		if(spec != null && spec.size() > 0)
		{
			return(false);
		}
		
		List<FastMetadata> sourceTransformations = objectMap.getAssociation("SourceTransformations");
		if(sourceTransformations != null && sourceTransformations.size() > 0)
		{
			return(false);
		}
		
		// Reached only when PublicType is empty or missing and all four association lists are null
		// or empty.
		return(true);
	}

}
