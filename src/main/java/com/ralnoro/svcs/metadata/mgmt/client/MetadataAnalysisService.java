/*
 * Contract for listing analysis tools and tool groups, or fetching one by id, and for running one
 * tool's analysis or repair on a given repository. The no-argument analyze and repair return a
 * list of results instead of one.
 */
package com.ralnoro.svcs.metadata.mgmt.client;

import java.util.List;

/**
 * The analysis and repair tools of the metadata server's repositories.
 */
public interface MetadataAnalysisService {

	AnalysisToolDescriptor getAnalysisTool(String id);

	AnalysisToolGroup getAnalysisToolGroup(String id);

	List<AnalysisToolGroup> getAnalysisToolGroups();

	List<AnalysisToolDescriptor> getAnalysisTools();

	AnalysisResult analyze(Repository repository, String toolId);

	AnalysisResult repair(Repository repository, String toolId);

	List<AnalysisResult> analyze();

	List<AnalysisResult> repair();
}
