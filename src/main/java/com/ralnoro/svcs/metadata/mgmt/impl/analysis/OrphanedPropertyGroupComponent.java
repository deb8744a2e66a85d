/*
 * Decides whether a PropertyGroup metadata object is an orphan. After the shared
 * containsCommonAssociations test, a group is kept when it has a parent group or an associated
 * object, and otherwise it is reported as an orphan. The class is package-private, so only code in
 * this package, such as the property tool, can create it.
 */
package com.ralnoro.svcs.metadata.mgmt.impl.analysis;

import com.ralnoro.metadata.remote.FastMetadata;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.List;

class OrphanedPropertyGroupComponent extends AbstractPropertyObjectComponent {

    /**
     * The template also fetches grouped properties, subgroups and properties, though isOrphan
     * itself tests only ParentGroup and AssociatedObject.
     */
    private static final String ANALYZE_TEMPLATE = "<TEMPLATES><PropertyGroup Name=\"\"><Customizers/><Editors/><Validators/><Implementors/><AssociatedObject/><ParentGroup/><GroupedProperties/><SubpropertyGroups/><Properties/></PropertyGroup></TEMPLATES>";

    public OrphanedPropertyGroupComponent(AnalysisTool parentAnalyzeTool) {
        super(parentAnalyzeTool);
    }

    @Override
    public String getComponentLabel() {
        return RB.getStringResource("OrphanedPropertyGroupComponent.tool.label.txt");
    }

    @Override
    public String getAnalyzeTemplate() {
        return ANALYZE_TEMPLATE;
    }

    @Override
    public String getMetadataType() {
        return "PropertyGroup";
    }

    @Override
    public boolean isOrphan(FastMetadata objectMap) throws MdException, RemoteException {
        // A null object is never reported as an orphan.
        if (objectMap == null) {
            return false;
        }
        if (containsCommonAssociations(objectMap)) {
            return false;
        }

        // Has a parent group association, not an orphan
        List<FastMetadata> groupsAssocList = objectMap.getAssociation("ParentGroup");
        if (groupsAssocList != null && groupsAssocList.size() > 0) {
            return false;
        }

        List<FastMetadata> assocObjectsList = objectMap.getAssociation("AssociatedObject");
        if (assocObjectsList != null && assocObjectsList.size() > 0) {
            return false;
        }

        return true;
    }

}
