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

/**
 * This class provides an OMI wrapper for the VerifyAssociations option of the
 * AnalyzeMetadata and RepairMetadata requests.
 * This inspects the given repository detecting and optionally repairing
 * invalid associations.
 */
public class VerifyAssociations
    extends AbstractToolImpl
{
    // Static variables for storing 'external' meta data about the
    // analysis tool.
    static final String NAME = RB.getStringResource("VerifyAssociations.tool.name.txt");
    static final String DESCRIPTION = RB.getStringResource("VerifyAssociations.tool.desc.txt");
    static final String ID = "Assoc";
    
    //----------------
    // Static methods
    //----------------
    private static AnalysisTool _factoryInstance = null;
    /**
     * Creates one shared prototype on first call; the tool's real work runs on instances from
     * newInstance, which carry a repository and logger.
     */
    public static AnalysisTool getFactory()
    {
        if (_factoryInstance == null) {
            _factoryInstance = new VerifyAssociations();
        }
        return _factoryInstance;
    }
    
    /**
     * Used only for the factory prototype, which has no repository or logger and must not run an
     * analysis or repair.
     */
    private VerifyAssociations()
    {
        super();
    }
    
    //-----------------------------
    // Constructors and initialize
    //-----------------------------
    
    // Members used to return information about the repair
    private String _brokenAssociations = null;
    /**
     * These hold the counts as text exactly as the server returned them; they stay null until a
     * Statistics element has been parsed.
     */
    private String _deletedAssociations = null;
    private String _suspectCrossReferences = null;
    private String _totalAssociations = null;
    
    /**
     * Each analysis or repair run gets its own instance, so the result fields above belong to one
     * run.
     */
    private VerifyAssociations (OMIRepositoryInterface repository, Logger log)
    {
        super(repository, log);
    }
    
    @Override
    public AnalysisTool newInstance(OMIRepositoryInterface repository, Logger log)
    {
        AnalysisTool newObject = new VerifyAssociations(repository, log);
        return newObject;
    }

    @Override
    public String getName()
    {
        return NAME;
    }

    @Override
    public String getId()
    {
        return ID;
    }

    @Override
    public String getDescription()
    {
        return DESCRIPTION;
    }
    
    @Override
    public void analyzeImpl()
    {
        // Prepare an Exclusive lock AnalyzeMetadata request with the
        // VerifyAssociations option.
        try
        {
            StringBuffer inXMLBuffer = new StringBuffer();
            inXMLBuffer.append("<EXCLUSIVE_LOCK><AnalyzeMetadata>");
            // The empty Broken, Suspect and Total attributes name the statistics the server fills
            // in. The parsing below reads these same three names and stops with an exception if
            // one is missing, so the two places must stay in step.
            inXMLBuffer.append("<Metadata><Statistics Broken=\"\" Suspect=\"\" Total=\"\"/></Metadata>");
            inXMLBuffer.append("<ReposId>");
            inXMLBuffer.append(_repository.getDefaultRepositoryId());
            inXMLBuffer.append("</ReposId>");
            inXMLBuffer.append("<Flags/>");
            inXMLBuffer.append("<Ns>REPOS</Ns>");
            inXMLBuffer.append("<Options><VerifyAssociations/></Options>");
            inXMLBuffer.append("</AnalyzeMetadata></EXCLUSIVE_LOCK>");

            // The request message is assembled.
            String inXML = inXMLBuffer.toString();

            _log.debug(inXML);

            // Send the assembled request and get the parsed response message.
            Document mainDoc = _OMIUtil.DoRequest(inXML);
            if (mainDoc != null)
            {
                // Get the result out. Get the Metadata node.
                NodeList nodeList = mainDoc.getElementsByTagName("Metadata");
                // Only the first Metadata element is read, and the response must contain one.
                Node node = nodeList.item(0);
                // For each of the child node of the Metadata node.
                NodeList childList = node.getChildNodes();
                // Text and other non-Statistics children are skipped by the name test. If several
                // Statistics elements appear, the last one's values win.
                for (int j = 0; j < childList.getLength(); j++)
                {
                    // Get the child node.
                    Node childNode = childList.item(j);
                    // Get the node name of the child node.
                    String childName = childNode.getNodeName();
                    // If the child node is Statistics element, and extract information of interest.
                    if (childName.equalsIgnoreCase("Statistics"))
                    {
                        // Get the attributes of the node.
                        NamedNodeMap attrNodeMap = childNode.getAttributes();
                        // Get the Broken attribute and update the brokenAssociations variable.
                        Node attrNode = attrNodeMap.getNamedItem("Broken");
                        // getNamedItem returns null for an absent attribute, so each requested
                        // attribute must be present in the reply.
                        _brokenAssociations = attrNode.getNodeValue();
                        // Get the Suspect attribute out and update the suspectCrossReferences variable.
                        attrNode = attrNodeMap.getNamedItem("Suspect");
                        _suspectCrossReferences = attrNode.getNodeValue();
                        // Get the Total attribute out and update the totalAssociations variable.
                        attrNode = attrNodeMap.getNamedItem("Total");
                        _totalAssociations = attrNode.getNodeValue();
                    }
                }

                // Report the warnings. Check if there are the OmiWarnings element exist in the response.
                nodeList = mainDoc.getElementsByTagName("OmiWarnings");
                // Warnings are optional; a reply without OmiWarnings logs nothing here.
                if (nodeList != null && nodeList.getLength() > 0)
                {
                    // Get the first node element.
                    node = nodeList.item(0);
                    // Get the children list of the node.
                    childList = node.getChildNodes();
                    // For each of the child node, extract information of interest.
                    for (int j = 0; j < childList.getLength(); j++)
                    {
                        // Get the child node out.
                        Node childNode = childList.item(j);
                        // Get the name of the child node.
                        String childName = childNode.getNodeName();
                        // If the child is an Warning element, extract information of interest.
                        if (childName.equalsIgnoreCase("Warning"))
                        {
                            // Get the attributes of the Warning element.
                            NamedNodeMap attrNodeMap = childNode.getAttributes();
                            // Get the Name attribute of the node.
                            Node attrNode = attrNodeMap.getNamedItem("Name");
                            // Get the severity information.
                            String severity = attrNode.getNodeValue();
                            // Get the Desc attribute of the node.
                            attrNode = attrNodeMap.getNamedItem("Desc");
                            // Get the description of the warning.
                            String text = attrNode.getNodeValue();
                            // print out the content of the message based on the severity.
                            if (severity.equals("ERROR"))
                                _log.error(text);
                            else if (severity.equals("WARN"))
                                _log.warn(text);
                            else if (severity.equals("INFO") && text.indexOf("intermediate results:")<0)
                                _log.info(text);   // ignore intermediate results message
                        }
                    }
                }

            }

            if (_brokenAssociations == null || _suspectCrossReferences == null) {
                _log.error("AnalyzeMetadata returned no association statistics for repository " + _repository.getDefaultRepositoryName());
                fail();
                return;
            }
            // If no broken or suspect references
            if (_brokenAssociations.equalsIgnoreCase("0") && _suspectCrossReferences.equalsIgnoreCase("0")) {
                // This branch is reached only when both counts are exactly the text "0". The
                // comparison is textual, so a count written as "00" would take the repair branch.
                _log.info(Message.format(RB.getResources(), "VerifyAssociations.Analyze.NoCandidates.fmt", _repository.getDefaultRepositoryName(), _totalAssociations));
                _result.setStatus(Operation.Status.SUCCESS);
            }
            else {
                _log.warn(Message.format(RB.getResources(), "VerifyAssociations.Analyze.CandidatesFound.fmt", _repository.getDefaultRepositoryName(), _totalAssociations, _brokenAssociations, _suspectCrossReferences));
                _result.setStatus(Operation.Status.SUCCESS);   // the analysis was successful, however a repair is needed
                // The analysis itself succeeded. These flags tell the caller that a repair pass is
                // warranted.
                _result.setWarningDetected(true);
                _result.setRepairNeeded(true);
            }
        }
        catch (RemoteException re)
        {
            // The overridden method declares no checked exceptions, so remote, DOM and metadata
            // failures are wrapped unchanged.
            throw new RuntimeException(re);
        }
        catch (DOMException eDOM) {
            throw new RuntimeException(eDOM);
        }catch (MdException eMd) {
            throw new RuntimeException(eMd);
        }
    }

    @Override
    public void repairImpl()
    {
        // Prepare an Exclusive lock RepairMetadata request with the
        // VerifyAssociations option.
        try
        {
            StringBuffer inXMLBuffer = new StringBuffer();
            inXMLBuffer.append("<EXCLUSIVE_LOCK><RepairMetadata>");
            // The repair reply is expected to return Deleted and Total, which the parsing below
            // reads. Broken and Suspect are not requested here.
            inXMLBuffer.append("<Metadata><Statistics Deleted=\"\" Total=\"\"/></Metadata>");
            inXMLBuffer.append("<ReposId>");
            inXMLBuffer.append(_repository.getDefaultRepositoryId());
            inXMLBuffer.append("</ReposId>");
            inXMLBuffer.append("<Flags>269484932</Flags>");
            inXMLBuffer.append("<Ns>REPOS</Ns>");
            inXMLBuffer.append("<Options><VerifyAssociations/></Options>");
            inXMLBuffer.append("</RepairMetadata></EXCLUSIVE_LOCK>");

            // The request message is assembled.
            String inXML = inXMLBuffer.toString();

            _log.debug(inXML);

            // Send the assembled request and get the parsed response message.
            Document mainDoc = _OMIUtil.DoRequest(inXML);
            if (mainDoc != null)
            {
                // Get the result out. Get the Metadata node.
                NodeList nodeList = mainDoc.getElementsByTagName("Metadata");
                Node node = nodeList.item(0);
                // For each of the child node of the Metadata node.
                NodeList childList = node.getChildNodes();
                for (int j = 0; j < childList.getLength(); j++)
                {
                    // Get the child node.
                    Node childNode = childList.item(j);
                    // Get the node name of the child node.
                    String childName = childNode.getNodeName();
                    // If the child node is Statistics element, and extract information of interest.
                    if (childName.equalsIgnoreCase("Statistics"))
                    {
                        // Get the attributes of the node.
                        NamedNodeMap attrNodeMap = childNode.getAttributes();
                        // Update the deletedAssociations variable.
                        Node attrNode = attrNodeMap.getNamedItem("Deleted");
                        // This overwrites any total left by an earlier analysis on the same
                        // instance, so the log below reports the post-repair total.
                        _deletedAssociations = attrNode.getNodeValue();
                        // Update the totalAssociations variable.
                        attrNode = attrNodeMap.getNamedItem("Total");
                        _totalAssociations = attrNode.getNodeValue();
                    }
                }

                // Report the warnings. Check if there are the OmiWarnings element exist in the response.
                nodeList = mainDoc.getElementsByTagName("OmiWarnings");
                if (nodeList != null && nodeList.getLength() > 0)
                {
                    // Get the first node element.
                    node = nodeList.item(0);
                    // Get the children list of the node.
                    childList = node.getChildNodes();
                    // For each of the child node, extract information of interest.
                    for (int j = 0; j < childList.getLength(); j++)
                    {
                        // Get the child node out.
                        Node childNode = childList.item(j);
                        // Get the name of the child node.
                        String childName = childNode.getNodeName();
                        // If the child is an Warning element, extract information of interest.
                        if (childName.equalsIgnoreCase("Warning"))
                        {
                            // Get the attributes of the Warning element.
                            NamedNodeMap attrNodeMap = childNode.getAttributes();
                            // Get the Name attribute of the node.
                            Node attrNode = attrNodeMap.getNamedItem("Name");
                            // Get the severity information.
                            String severity = attrNode.getNodeValue();
                            // Get the Desc attribute of the node.
                            attrNode = attrNodeMap.getNamedItem("Desc");
                            // Get the description of the warning.
                            String text = attrNode.getNodeValue();
                            // print out the content of the message based on the severity.
                            if (severity.equals("ERROR"))
                                _log.error(text);
                            else if (severity.equals("WARN"))
                                _log.warn(text);
                            else if (severity.equals("INFO") && text.indexOf("intermediate results:")<0)
                                _log.info(text);   // ignore intermediate results message
                        }
                    }
                }
            }

            if (_deletedAssociations == null) {
                _log.error("RepairMetadata returned no association statistics for repository " + _repository.getDefaultRepositoryName());
                fail();
                return;
            }
            // Same textual test as in analysis: only the exact string "0" counts as nothing
            // deleted.
            if (_deletedAssociations.equalsIgnoreCase("0")) {  // nothing was deleted
                _log.info(Message.format(RB.getResources(), "VerifyAssociations.Repair.NoRepairRequired.fmt", _repository.getDefaultRepositoryName(), _totalAssociations));
            }
            else {
                _log.info(Message.format(RB.getResources(), "VerifyAssociations.Repair.Results.fmt", _repository.getDefaultRepositoryName(), _totalAssociations, _deletedAssociations));
            }
            // Both outcomes are a successful repair; no warning or repair-needed flag is set here.
            _result.setStatus(Operation.Status.SUCCESS);
        }
        catch (RemoteException re)
        {
            throw new RuntimeException(re);
        }
        catch (DOMException eDOM) {
            throw new RuntimeException(eDOM);
        }catch (MdException eMd) {
            throw new RuntimeException(eMd);
        }
    }
}
