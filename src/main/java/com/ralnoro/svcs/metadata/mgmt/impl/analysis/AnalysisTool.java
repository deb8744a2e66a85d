package com.ralnoro.svcs.metadata.mgmt.impl.analysis;

import com.ralnoro.services.information.OMIRepositoryInterface;
import com.ralnoro.svcs.metadata.mgmt.client.AnalysisResult;
import com.ralnoro.svcs.metadata.mgmt.client.AnalysisToolDescriptor;

import org.apache.logging.log4j.Logger;

/**
 * An AnalysisTool provides the ability to analyze and repair problems that are detected 
 * in a metadata repository. The findings of the analysis are reported through the 
 * AnalysisResult interface.
 */
public interface AnalysisTool
{
    /**
     * Constructs an instance of an analysis or repair tool
     * @return an initialized instance of an AnalysisTool
     * @param repository: the repository this instance will operate on
     * @param log: an optional logger to receive detailed messages
     */
	 public AnalysisTool newInstance (OMIRepositoryInterface repository, 
								      Logger log);

    /**
     * Gets the user presentable name of this analysis tool
     */
		
	public String getName();

    /**
     * Gets the user presentable description of this analysis tool
     */
		
	public String getDescription();

    /**
     * Gets the user presentable identifier of this analysis tool
     */
		
	public String getId();

    /**
     * Returns an AnalysisToolDescriptor describing this tool
     */
		
	public AnalysisToolDescriptor getAnalysisToolDescriptor();
 
    /**
     * Gets the repository object that this analysis tool is 
     * operating on.
     */
		
	public OMIRepositoryInterface getRepository();
	
	/**
	 * Runs the checks for problems or errors that are specific 
	 *  to this tool.
     * @return the findings of analysis and suggested repairs
	 */
	
	public AnalysisResult analyze();

	/**
	 * Runs repairs for the problems or errors that are specific 
	 *  to this tool.
   * @return the findings of analysis and suggested repairs
	 */
	
	public AnalysisResult repair();
}
