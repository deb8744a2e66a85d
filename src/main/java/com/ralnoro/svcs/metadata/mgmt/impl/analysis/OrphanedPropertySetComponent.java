package com.ralnoro.svcs.metadata.mgmt.impl.analysis;

import com.ralnoro.metadata.remote.FastMetadata;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Detects <code>PropertySet</code> objects that have neither an owning object nor any implementors.
 */
class OrphanedPropertySetComponent extends AbstractPropertyObjectComponent 
{

	/** The template to use to analyze a node for an error condition */
	private static final String ANALYZE_TEMPLATE = "<TEMPLATES><PropertySet Name=\"\"><Implementors/><OwningObject/></PropertySet></TEMPLATES>";
	
	/**
	 * Primary constructor 
	 * 
	 * @param parentAnalyzeTool - <code>AnalysisTool</code> that contains this component
	 */
	public OrphanedPropertySetComponent(AnalysisTool parentAnalyzeTool)
	{
		super(parentAnalyzeTool);
	}

	/*
	 *  (non-Javadoc)
	 * @see com.ralnoro.svcs.metadata.mgmt.impl.analysis.OrphanObjectComponentInterface#getComponentLabel()
	 */
	public String getComponentLabel() 
	{
		return RB.getStringResource("OrphanedPropertySetComponent.tool.label.txt");
	}

	/**
	 * Returns the inline template to use with the ObjectStore to return the metadata object being evaluated. 
	 * 
	 * @return <code>String</code> the inline string used as a template
	 */
	public String getAnalyzeTemplate() 
	{
		// The template fetches exactly the two associations isOrphan reads, Implementors and
		// OwningObject.
		return ANALYZE_TEMPLATE;
	}

	/**
	 * Returns the metadata type to analyze for being orphaned.
	 * 
	 * @return - <code>String</code> the type of object to analyze
	 */
	public String getMetadataType() 
	{
		return "PropertySet";
	}

	/**
	 * Predicate that determines whether the object as represented by the supplied paramter is orphaned or not.
	 * 
	 * @param objectMap - the object to test.
	 * 
	 * @return <code>boolean</code> true if the object is orphaned, false if not.
	 */
	public boolean isOrphan(FastMetadata objectMap) 
		throws MdException, RemoteException
		{
			// A null object is never reported as an orphan.
			if(objectMap==null) return(false);
			
			// An owning object alone keeps the set, so Implementors is read only when this list is
			// null or empty.
			List<FastMetadata> owningObjectList = objectMap.getAssociation("OwningObject");
			
			if ((owningObjectList != null) && owningObjectList.size() > 0)
			{
				return(false);
			}
		
			List<FastMetadata> implementorsList = objectMap.getAssociation("Implementors");
			
			if ((implementorsList != null) && implementorsList.size() > 0)
			{
				return(false);
			}
		
			// Reached only when both the owning object and implementor lists are null or empty.
			return(true);
		}
	}
