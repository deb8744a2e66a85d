package com.ralnoro.svcs.metadata.mgmt.impl.analysis;

import com.ralnoro.metadata.remote.FastMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.information.OMIRepositoryInterface;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Logger;

/**
 * This class finds any TextStore objects that have no public type, no change state
 * and no associations.
 * 
 * 
 *
 */
public class OrphanedTextStores extends AbstractOrphanObjectTool implements OrphanObjectComponentInterface {

    private static final String NAME = RB.getStringResource("OrphanedTextStores.tool.name.txt");
    private static final String DESCRIPTION = RB.getStringResource("OrphanedTextStores.tool.desc.txt");
    private static final String ID = "OrphTxtStr";
    
    // The template is set up in the analysisSetup(...) method and is based on the 
    // list of association returned from the metadata type library
    private String ANALYZE_TEMPLATE = null;
    /**
     * This flag makes analysisSetup build the template at most once per instance. It is set even
     * when the association lookup fails, so a failed lookup leaves the template null for the life
     * of this instance.
     */
    private boolean _templateSet = false;
    
    /**
     * The server-side filter already limits results to objects with empty PublicType and
     * ChangeState. isOrphan checks both again and adds the association test.
     */
    private static final String SELECT = "<XMLSelect search=\"*[@PublicType='' and @ChangeState='']\"/>";

    private static AnalysisTool _factoryInstance;
    
    /**
     * This is used to get the factory instance of this class.
     * 
     * @return AnalysisTool
     */
    public static AnalysisTool getFactory() {
        
        if (_factoryInstance == null) {
            // The factory instance uses the no-argument constructor, so it has no repository and
            // keeps the default process count. Working instances come from newInstance.
            _factoryInstance = new OrphanedTextStores();
        }
        return _factoryInstance;
    }

    /**
     * Empty private constructor.
     */
    private OrphanedTextStores() {
        super();
    }
    
    /**
     * Creates a tool bound to the given repository and logger. 
     * 
     * @param repository
     * @param log
     */
    private OrphanedTextStores(OMIRepositoryInterface repository, Logger log) {
        super(repository, log);
        
        // Set process count to 1000.
        setProcessCount(1000);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.metadata.mgmt.impl.analysis.AbstractOrphanObjectTool#newInstance(com.ralnoro.services.information.OMIRepositoryInterface, org.apache.logging.log4j.Logger)
     */
    public AnalysisTool newInstance(OMIRepositoryInterface repository, Logger log) {
     
        // Each call creates a fresh tool. The template fields are not static, so each instance
        // builds its own template in analysisSetup.
        AnalysisTool newObject = new OrphanedTextStores(repository, log);
            
        return newObject;
    }
        
    /**
     *  (non-Javadoc)
     * @see com.ralnoro.svcs.metadata.mgmt.impl.analysis.AnalysisTool#getName()
     */
    public String getName() {
        return NAME;
    }

    /**
     *  (non-Javadoc)
     * @see com.ralnoro.svcs.metadata.mgmt.impl.analysis.AnalysisTool#getId()
     */
    public String getId() {
        return ID;
    }

    /**
     *  (non-Javadoc)
     * @see com.ralnoro.svcs.metadata.mgmt.impl.analysis.AnalysisTool#getDescription()
     */
    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     *  (non-Javadoc)
     * @see com.ralnoro.svcs.metadata.mgmt.impl.analysis.OrphanObjectComponentInterface#getComponentLabel()
     */
    public String getComponentLabel() {
        // Unlike NAME and DESCRIPTION, this label is looked up again on every call.
        return RB.getStringResource("OrphanedTextStores.tool.label.txt");
    }


    /**
    *  (non-Javadoc)
    * @see com.ralnoro.svcs.metadata.mgmt.impl.analysis.OrphanObjectComponentInterface#getAnalyzeTemplate()
    */
    public String getAnalyzeTemplate() {
        return ANALYZE_TEMPLATE;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.metadata.mgmt.impl.analysis.OrphanObjectComponentInterface#getXMLSelectString()
     */
    public String getXMLSelectString() {
        return SELECT;
    }

    /**
     *  (non-Javadoc)
     * @see com.ralnoro.svcs.metadata.mgmt.impl.analysis.OrphanObjectComponentInterface#getMetadataType()
     */
    public String getMetadataType() {
        return "TextStore";
    }

    /**
     *  (non-Javadoc)
     * @see com.ralnoro.svcs.metadata.mgmt.impl.analysis.OrphanObjectComponentInterface#getRepairTemplate()
     */
    public String getRepairTemplate() {
        // A null here means TextStores found by this tool are reported but never repaired.
        return null;   // No repair
    }

    /**
     *  (non-Javadoc)
     * @see com.ralnoro.svcs.metadata.mgmt.impl.analysis.OrphanObjectComponentInterface#isOrphan(com.ralnoro.metadata.remote.FastMetadata)
     */
    public boolean isOrphan(FastMetadata objectMap) throws MdException, RemoteException {
        if (objectMap == null) {
            return false;
        }
        
        // Does it have a public type? 
        String publicType = objectMap.getAttribute("PublicType");
        if ((publicType != null) && (publicType.length() > 0)) {
            // object has a public type
            return false;
        }

        // Does it have a change state? 
        String changeState = objectMap.getAttribute("ChangeState");
        // Any non-empty ChangeState rules the object out, in the same way as a PublicType does.
        if ((changeState != null) && (changeState.length() > 0)) {
            // object has a ChangeState
            return false;
        }

        
        // Does it have any associations with values?
        if (containsAssociations(objectMap)) {
            // object has an association 
            return false;
        }
        
        
        // This is an orphan.
        return true;

    }


    /**
     *  (non-Javadoc)
     * @see com.ralnoro.svcs.metadata.mgmt.impl.analysis.OrphanObjectComponentInterface#getParentAnalyzeTool()
     */
    public AnalysisTool getParentAnalyzeTool() {
        // This tool serves as its own component, so it is its own parent.
        return this;
    }

    /**
     *  (non-Javadoc)
     * @see com.ralnoro.svcs.metadata.mgmt.impl.analysis.AbstractOrphanObjectTool#analysisSetup()
     */
    public void analysisSetup() {
        // The superclass setup runs first, before this class reads type information through
        // _factory.
        super.analysisSetup();
        
        // Build the analyze template only once
        if (!_templateSet) {
            Set<String> assocs = getAssociationNames();
       
            // Build the template
            if ((assocs != null) && (assocs.size() > 0)) {
                // The 850 is only an initial capacity. The builder grows if the association list
                // is longer.
                StringBuilder sb = new StringBuilder(850);
                sb.append("<Templates><TextStore Name=\"\" PublicType=\"\" ChangeState=\"\">");
                for (String assocName:assocs) {
                    // Each association becomes an empty element, so an association "Notes" yields
                    // "<Notes/>" inside the TextStore element.
                    sb.append("<").append(assocName).append("/>");
                }
                sb.append("</TextStore></Templates>");
                ANALYZE_TEMPLATE = sb.toString();
            } else {
                // A null or empty association set leaves no analyze template.
                ANALYZE_TEMPLATE = null;
            }
                
            _templateSet = true;
        }
       
    }

    
    /**
     * This method returns the list of association that may be included in a TextStore object 
     * 
     * @return {@link Set}
     */
    private Set<String> getAssociationNames() {
        try {
            Map<String, Map<String, String>> attrs = new HashMap<String, Map<String, String>>();
            Map<String, Map<String, String>> assocs = new HashMap<String, Map<String, String>>();
            // getTypeProperties fills the two maps passed in. Only the association names are kept,
            // and the attribute map is discarded.
            _factory.getOMIUtil().getTypeProperties("TextStore", attrs, assocs);
            return assocs.keySet();
            
        } catch (Exception e) {
            // Any failure is logged only at debug level. The method then returns null, which
            // leaves the analyze template null.
            _log.debug("Unable to retrieve the list of associations for a TextStore");
        }
        
        return null;
        
    }
}
