/*
 * Decides whether a PropertyType is orphaned, as one component of a parent orphan-property
 * analysis. The analyze template requests the associations that isOrphan reads, and any non-empty
 * one marks the type as in use. The inherited common-association check runs first, then Groups,
 * TypedProperties, TypedAttProperties, ArrayTypes and ElementType. Before analysis, analysisSetup
 * passes the parent's entity property types to the parent as exclusions for this component.
 */
package com.ralnoro.svcs.metadata.mgmt.impl.analysis;

import com.ralnoro.metadata.remote.FastMetadata;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Set;

public class OrphanedPropertyTypeComponent extends AbstractPropertyObjectComponent
{

	/** The template to use to analyze a node for an error condition */
	private static final String ANALYZE_TEMPLATE = "<TEMPLATES><PropertyType Name=\"\"><Customizers/><Editors/><Validators/><Implementors/><Groups/><TypedProperties/><TypedAttProperties/><ElementType/><ArrayTypes/><StoredConfiguration/></PropertyType></TEMPLATES>";
	
	/**
	 * Primary constructor 
	 * 
	 * @param parentAnalyzeTool - <code>AnalysisTool</code> that contains this component
	 */
	public OrphanedPropertyTypeComponent(AnalysisTool parentAnalyzeTool)
	{
		super(parentAnalyzeTool);
	}
	
	public String getComponentLabel() 
	{
		return RB.getStringResource("OrphanedPropertyTypeComponent.tool.label.txt");
	}

	public String getAnalyzeTemplate() 
	{
		return ANALYZE_TEMPLATE;
	}


	public String getMetadataType() 
	{
		return("PropertyType");
	}

	/**
	 * Returns true only when every checked association is null or empty, and a null object counts
	 * as not orphaned. For example, a type whose lists are all empty except one TypedProperties
	 * entry returns false at that check.
	 */
	public boolean isOrphan(FastMetadata objectMap) 
	throws MdException, RemoteException
	{	
		if(objectMap == null) return(false);
		
		// The shared associations are tested before the type-specific lookups, so a type that has
		// any of them returns early.
		if(containsCommonAssociations(objectMap))
		{
			return(false);
		}
		
		List<FastMetadata> groupsList = objectMap.getAssociation("Groups");
		if(groupsList != null && groupsList.size() > 0)
		{
			return(false);
		}
		
		List<FastMetadata> typedPropsList = objectMap.getAssociation("TypedProperties");
		if(typedPropsList != null && typedPropsList.size() > 0)
		{
			return(false);
		}
		
		List<FastMetadata> typedAttPropsList = objectMap.getAssociation("TypedAttProperties");
		if(typedAttPropsList != null && typedAttPropsList.size() > 0)
		{
			return(false);
		}
		
		List<FastMetadata> arrayTypesList = objectMap.getAssociation("ArrayTypes");
		if(arrayTypesList != null && arrayTypesList.size() > 0)
		{
			return(false);
		}
		
		List<FastMetadata> elementTypesList = objectMap.getAssociation("ElementType");
		if(elementTypesList != null && elementTypesList.size() > 0)
		{
			return(false);
		}
	
		
		return(true);
	}
	
	protected void analysisSetup()
	{
		// Casting here throws ClassCastException if this component belongs to any tool other than
		// OrphanedProperties.
		OrphanedProperties parent = (OrphanedProperties)getParentAnalyzeTool();
		Set<String> entityTypes = parent.getEntityPropertyTypes();		
		// A null or empty set adds no exclusions.
		if(entityTypes != null && !(entityTypes.isEmpty()))
		{
			parent.addExclusions(this, entityTypes);
		}
	}
}
