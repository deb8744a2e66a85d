package com.ralnoro.scheduler.api.servers.sasjfs.engine;

/** Schedule handling shared with the SASJFS server.
 */
public class JFSScheduleManager {

	/**
	 * The server keeps each flow as a .dat record: a header line with the flow's definition id,
	 * then the flow XML. Returns the XML alone, without the header and surrounding white space; a
	 * record without a header is returned trimmed.
	 */
	public static String formatDatFlowForFlowInfo(String datFlow) {
		int start = datFlow.indexOf('<');
		return (start > 0 ? datFlow.substring(start) : datFlow).trim();
	}
}
