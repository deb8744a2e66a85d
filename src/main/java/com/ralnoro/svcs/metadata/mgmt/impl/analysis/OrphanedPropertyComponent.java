/*
 * Decides whether a Property metadata object is an orphan for the property tool. The analyze
 * template fetches its associations, and isOrphan reports true only when the object is non-null,
 * fails the shared containsCommonAssociations test, and has no associated property set, associated
 * object, property group or localized object.
 */
package com.ralnoro.svcs.metadata.mgmt.impl.analysis;

import com.ralnoro.metadata.remote.FastMetadata;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.List;

public class OrphanedPropertyComponent extends AbstractPropertyObjectComponent {

    /**
     * Besides the four associations isOrphan tests directly, the template also fetches
     * customizers, editors, validators, implementors and stored configuration.
     */
    private static final String ANALYZE_TEMPLATE = "<TEMPLATES><Property Name=\"\"><Customizers/><Editors/><Validators/><Implementors/><AssociatedLocalizedObject/><AssociatedObject/><AssociatedPropertySet/><AssociatedPropertyGroup/><StoredConfiguration/></Property></TEMPLATES>";

    public OrphanedPropertyComponent(AnalysisTool parentAnalyzeTool) {
        super(parentAnalyzeTool);
    }

    @Override
    public String getComponentLabel() {
        return RB.getStringResource("OrphanedPropertyComponent.tool.label.txt");
    }

    @Override
    public String getAnalyzeTemplate() {
        return ANALYZE_TEMPLATE;
    }

    @Override
    public String getMetadataType() {
        return "Property";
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

        // Each check treats a null list like an empty one; for example, a Property with one
        // AssociatedPropertySet entry returns false here and skips the remaining checks.
        List<FastMetadata> propSetsList = objectMap.getAssociation("AssociatedPropertySet");
        if (propSetsList != null && propSetsList.size() > 0) {
            return false;
        }

        List<FastMetadata> assocObjectsList = objectMap.getAssociation("AssociatedObject");
        if (assocObjectsList != null && assocObjectsList.size() > 0) {
            return false;
        }

        List<FastMetadata> propGroupsList = objectMap.getAssociation("AssociatedPropertyGroup");
        if (propGroupsList != null && propGroupsList.size() > 0) {
            return false;
        }

        List<FastMetadata> localizedObjectsList = objectMap.getAssociation("AssociatedLocalizedObject");
        if (localizedObjectsList != null && localizedObjectsList.size() > 0) {
            return false;
        }

        return true;
    }

}
