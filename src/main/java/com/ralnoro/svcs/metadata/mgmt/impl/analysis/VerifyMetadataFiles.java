/*
 * Runs a server-side check of the default repository's metadata files and turns the reported
 * counts into an operation result. Both analyzeImpl and repairImpl build an XML request wrapped in
 * EXCLUSIVE_LOCK and send it through _OMIUtil.DoRequest. They copy the Errors, Warnings and
 * Repairs attributes of the returned Statistics element into the shared fields and pass any
 * OmiWarnings entries to the logger by severity. analyzeImpl grades the counts as fatal, warning
 * or clean, while repairImpl sends the same options with repair flags and reports what remains. A
 * shared prototype from getFactory creates instances bound to a repository through newInstance.
 */
package com.ralnoro.svcs.metadata.mgmt.impl.analysis;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.information.OMIRepositoryInterface;
import com.ralnoro.svcs.metadata.mgmt.client.Operation;
import com.ralnoro.text.Message;

import java.rmi.RemoteException;

import org.apache.logging.log4j.Logger;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VerifyMetadataFiles extends AbstractToolImpl
{
	final static String NAME = RB.getStringResource("VerifyMetadataFiles.tool.name.txt");
	final static String DESCRIPTION = RB.getStringResource("VerifyMetadataFiles.tool.desc.txt");

	final static String ID = "Files";

	private static AnalysisTool _factoryInstance;

	/**
	 * Lazily creates one shared prototype with the no-argument constructor, so it holds no
	 * repository or logger of its own; instances that do work come from newInstance.
	 */
	public static AnalysisTool getFactory() {
		if (_factoryInstance == null)
			_factoryInstance = new VerifyMetadataFiles();
		return _factoryInstance;
	}
	
	private VerifyMetadataFiles() {}
	
	private VerifyMetadataFiles(OMIRepositoryInterface repository, Logger log)
	{ super(repository, log); }
	
	/**
	 * Each call builds a new object, so the dataset fields below start as null for every
	 * repository analysed.
	 */
	public AnalysisTool newInstance(OMIRepositoryInterface repository, Logger log)
	{
		AnalysisTool newObject = new VerifyMetadataFiles(repository, log);
		return(newObject);
	}
	
	public String getName() { return(NAME); }
	public String getId() { return(ID); }
	public String getDescription() { return(DESCRIPTION); }
	
	/**
	 * Counts kept as the strings found in the Statistics attributes. They stay null until a
	 * response supplies them, and analyzeImpl treats a null error count as a missing response.
	 */
	private String _datasetErrors = null;
	private String _datasetRepairs = null;
	private String _datasetWarnings = null;

	public void analyzeImpl()
	{
		try
		{
			StringBuffer inXMLBuffer = new StringBuffer();

			// The empty Statistics attributes act as a template that the reply fills in. Flags is
			// empty and the only option is VerifyMetadataFiles in the REPOS namespace.
			inXMLBuffer.append("<EXCLUSIVE_LOCK><AnalyzeMetadata>");
			inXMLBuffer.append("<Metadata><Statistics Errors=\"\" Warnings=\"\" Repairs=\"\"/></Metadata>");
			inXMLBuffer.append("<ReposId>");
			inXMLBuffer.append(_repository.getDefaultRepositoryId());
			inXMLBuffer.append("</ReposId>");
			inXMLBuffer.append("<Flags/>");
			inXMLBuffer.append("<Ns>REPOS</Ns>");
			inXMLBuffer.append("<Options><VerifyMetadataFiles/></Options>");
			inXMLBuffer.append("</AnalyzeMetadata></EXCLUSIVE_LOCK>");
			
			String inXML = inXMLBuffer.toString();
			_log.debug(inXML);
			// A null document skips parsing, which leaves _datasetErrors null and sends the method
			// to fail further down.
			Document mainDoc = _OMIUtil.DoRequest(inXML);
			if(null != mainDoc)
			{
				NodeList nodeList = mainDoc.getElementsByTagName("Metadata");
				// Only the first Metadata element is read, and its child named Statistics, matched
				// without regard to case, supplies all three counts. If several such children
				// appear, the last one wins.
				Node node = nodeList.item(0);
				NodeList childList = node.getChildNodes();
				for(int j = 0; j < childList.getLength(); j++)
				{
					Node childNode = childList.item(j);
					String childName = childNode.getNodeName();
					if(childName.equalsIgnoreCase("Statistics"))
					{
						NamedNodeMap attrNodeMap = childNode.getAttributes();
						Node attrNode =  attrNodeMap.getNamedItem("Errors");
						_datasetErrors = attrNode.getNodeValue();
						
						attrNode =  attrNodeMap.getNamedItem("Warnings");
						_datasetWarnings = attrNode.getNodeValue();
						
						attrNode =  attrNodeMap.getNamedItem("Repairs");
						_datasetRepairs = attrNode.getNodeValue();
					}
				}

				// OmiWarnings is optional. Each Warning child gives its severity in Name and its
				// message in Desc, and severities other than ERROR, WARN and INFO are not logged.
				nodeList = mainDoc.getElementsByTagName("OmiWarnings");
				if(null != nodeList && nodeList.getLength() > 0)
				{
					node = nodeList.item(0);
					childList = node.getChildNodes();
					for(int j = 0; j < childList.getLength(); j++)
					{
						Node childNode = childList.item(j);
						String childName = childNode.getNodeName();
						if(childName.equalsIgnoreCase("Warning"))
						{
							NamedNodeMap attrNodeMap = childNode.getAttributes();
							Node attrNode =  attrNodeMap.getNamedItem("Name");
							String severity = attrNode.getNodeValue();

							attrNode =  attrNodeMap.getNamedItem("Desc");
							String text = attrNode.getNodeValue();
							
							if(severity.equals("ERROR"))
							{
								_log.error(text);
							}
							else if(severity.equals("WARN"))
							{
								_log.warn(text);
							}
							else if(severity.equals("INFO"))
							{
								// INFO messages that mention OpenRepository or CloseRepository are
								// not logged.
								if(text.indexOf("OpenRepository") < 0 && text.indexOf("CloseRepository") < 0)
									_log.info(text);
							}
						}
					}
				}
			}

			// The grading below dereferences the counts, so a response without Statistics fails
			// the result and returns before reaching it.
			if( null == _datasetErrors )
			{
				_log.error("AnalyzeMetadata returned no file statistics for repository " + _repository.getDefaultRepositoryName());
				fail();
				return;
			}

			// Determine results and log output
			if( !_datasetErrors.equalsIgnoreCase("0") )
			{
				// The counts are compared as strings with "0", and errors take precedence. For
				// example, Errors="2" and Repairs="0" gives FATAL with a repair needed, whatever
				// the other counts are.
				_log.error(Message.format(RB.getResources(), "VerifyMetadataFiles.Analyze.CandidatesFound.fmt", 
											_datasetErrors, _datasetWarnings, _datasetRepairs,
											_repository.getDefaultRepositoryName()));

				_log.error(Message.format(RB.getResources(), "VerifyMetadataFiles.Analyze.FatalErrorsFound.fmt", 
											_repository.getDefaultRepositoryName()));

				_result.setStatus(Operation.Status.FATAL);
				_result.setRepairNeeded(true);
			}
			else if( !_datasetRepairs.equalsIgnoreCase("0") )
			{
				// Errors are "0" here. Nonzero Repairs, or nonzero Warnings in the next branch,
				// gives SUCCESS with both the warning and repair-needed flags set. For example,
				// Errors="0", Warnings="3" and Repairs="0" reaches the Warnings branch.
				_log.warn(Message.format(RB.getResources(), "VerifyMetadataFiles.Analyze.CandidatesFound.fmt", 
											_datasetErrors, _datasetWarnings, _datasetRepairs,
											_repository.getDefaultRepositoryName()));

				_result.setStatus(Operation.Status.SUCCESS);
				_result.setWarningDetected(true);
				_result.setRepairNeeded(true);
			}
			else if( !_datasetWarnings.equalsIgnoreCase("0") )
			{
				_log.warn(Message.format(RB.getResources(), "VerifyMetadataFiles.Analyze.CandidatesFound.fmt", 
											_datasetErrors, _datasetWarnings, _datasetRepairs,
											_repository.getDefaultRepositoryName()));

				_result.setStatus(Operation.Status.SUCCESS);
				_result.setWarningDetected(true);
				_result.setRepairNeeded(true);
			}
			else
			{
				// Only when all three counts are "0" does the result succeed with neither flag
				// set.
				_log.info(Message.format(RB.getResources(), "VerifyMetadataFiles.Analyze.NoCandidates.fmt", 
											_repository.getDefaultRepositoryName()));

				_result.setStatus(Operation.Status.SUCCESS);
			}
		}
		catch(RemoteException e) { throw new RuntimeException(e); }
		catch(DOMException e) { throw new RuntimeException(e); }
		catch(MdException e) { throw new RuntimeException(e); }
	}

	/**
	 * Uses the same request layout as analyzeImpl but as RepairMetadata with a fixed Flags value.
	 * The statistics in the reply overwrite any counts left by an earlier analysis on this
	 * instance.
	 */
	public void repairImpl()
	{
		try
		{
			StringBuffer inXMLBuffer = new StringBuffer();

			inXMLBuffer.append("<EXCLUSIVE_LOCK><RepairMetadata>");
			inXMLBuffer.append("<Metadata><Statistics Errors=\"\" Warnings=\"\" Repairs=\"\"/></Metadata>");
			inXMLBuffer.append("<ReposId>");
			inXMLBuffer.append(_repository.getDefaultRepositoryId());
			inXMLBuffer.append("</ReposId>");
			inXMLBuffer.append("<Flags>269484932</Flags>");
			inXMLBuffer.append("<Ns>REPOS</Ns>");
			inXMLBuffer.append("<Options><VerifyMetadataFiles/></Options>");
			inXMLBuffer.append("</RepairMetadata></EXCLUSIVE_LOCK>");

			String inXML = inXMLBuffer.toString();
			_log.debug(inXML);
			Document mainDoc = _OMIUtil.DoRequest(inXML);
			if(null != mainDoc)
			{
				NodeList nodeList = mainDoc.getElementsByTagName("Metadata");
				Node node = nodeList.item(0);
				NodeList childList = node.getChildNodes();
				for(int j = 0; j < childList.getLength(); j++)
				{
					Node childNode = childList.item(j);
					String childName = childNode.getNodeName();
					if(childName.equalsIgnoreCase("Statistics"))
					{
						NamedNodeMap attrNodeMap = childNode.getAttributes();
						Node attrNode =  attrNodeMap.getNamedItem("Errors");
						_datasetErrors = attrNode.getNodeValue();
						
						attrNode =  attrNodeMap.getNamedItem("Warnings");
						_datasetWarnings = attrNode.getNodeValue();
						
						attrNode =  attrNodeMap.getNamedItem("Repairs");
						_datasetRepairs = attrNode.getNodeValue();
					}
				}
			}

			// Here only a missing document triggers fail. The check must come before the
			// OmiWarnings lookup, which dereferences mainDoc.
			if(null == mainDoc)
			{
				_log.error("RepairMetadata returned no file statistics for repository " + _repository.getDefaultRepositoryName());
				fail();
				return;
			}

			NodeList nodeList = mainDoc.getElementsByTagName("OmiWarnings");
			if(null != nodeList && nodeList.getLength() > 0)
			{
				Node node = nodeList.item(0);
				NodeList childList = node.getChildNodes();
				for(int j = 0; j < childList.getLength(); j++)
				{
					Node childNode = childList.item(j);
					String childName = childNode.getNodeName();
					if(childName.equalsIgnoreCase("Warning"))
					{
						NamedNodeMap attrNodeMap = childNode.getAttributes();
						Node attrNode =  attrNodeMap.getNamedItem("Name");
						String severity = attrNode.getNodeValue();

						attrNode =  attrNodeMap.getNamedItem("Desc");
						String text = attrNode.getNodeValue();
						
						if(severity.equals("ERROR"))
						{
							_log.error(text);
						}
						else if(severity.equals("WARN"))
						{
							_log.warn(text);
						}
						else if(severity.equals("INFO"))
						{
							if(text.indexOf("OpenRepository") < 0 && text.indexOf("CloseRepository") < 0)
								_log.info(text);
						}
					}
				}
			}

			// Determine results and log output
			if( _datasetRepairs.equalsIgnoreCase("0") )
			{
				// When Repairs is "0", the log gives the error and warning counts; otherwise the
				// results message starts with the number of repairs made.
				_log.info(Message.format(RB.getResources(), "VerifyMetadataFiles.Repair.NoRepairRequired.fmt", 
											_datasetErrors, _datasetWarnings, _repository.getDefaultRepositoryName()));
			}
			else
			{
				_log.info(Message.format(RB.getResources(), "VerifyMetadataFiles.Repair.Results.fmt", 
											_datasetRepairs, _datasetErrors, _datasetWarnings, 
											_repository.getDefaultRepositoryName()));
			}

			// After repair, only the remaining Errors decide whether the result is FATAL; the
			// repair-needed flag is not changed here.
			if( !_datasetErrors.equalsIgnoreCase("0") )
			{
				_log.error(Message.format(RB.getResources(), "VerifyMetadataFiles.Repair.FatalErrorsFound.fmt", 
												_repository.getDefaultRepositoryName()));

				_result.setStatus(Operation.Status.FATAL);
			}
			else
			{
				_result.setStatus(Operation.Status.SUCCESS);
				// For example, Errors="0" and Warnings="1" gives SUCCESS with a warning detected,
				// while Warnings="0" clears the flag.
				_result.setWarningDetected(!_datasetWarnings.equalsIgnoreCase("0"));
			}
		}
		catch(RemoteException e) { throw new RuntimeException(e); }
		catch(DOMException e) { throw new RuntimeException(e); }
		catch(MdException e) { throw new RuntimeException(e); }
	}
}
