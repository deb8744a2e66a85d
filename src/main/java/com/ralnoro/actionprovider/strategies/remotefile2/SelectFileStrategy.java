/*
 * Supplies per-row icon, image key and tooltip text for a file-selection action in a table's data
 * cells. initializeActionAttributes clears those attributes and flags them DYNAMIC.
 * getDynamicValue then computes each one for the row named by the filter: for non-folder nodes,
 * values come from a type descriptor's icon or from the type in the node's location. Folders, null
 * nodes and other attribute names fall through to the superclass. getIconNameUsingTypeDescriptor
 * asks the navigation model's server for that icon, and getActionStatus lets the util adjust the
 * inherited status.
 */
package com.ralnoro.actionprovider.strategies.remotefile2;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.HttpAction;
import com.ralnoro.actionprovider.util.remotefile2.HttpRemoteFileActionUtil;
import com.ralnoro.actionprovider.util.remotefile2.RemoteFileActionUtil;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.information.publicobject.TypeDescriptorInterface;
import com.ralnoro.servlet.tbeans.tableview.TableViewActionSupportFilter;
import com.ralnoro.swing.models.SortableTableModelAdapter;
import com.ralnoro.swing.models.remotefileselector2.BaseRemoteFileModelInterface;
import com.ralnoro.swing.models.remotefileselector2.RemoteFileMetadataInterface;
import com.ralnoro.swing.models.remotefileselector2.informationservices.InformationServicesFileMetadataInterface;
import com.ralnoro.swing.models.remotefileselector2.informationservices.InformationServicesNavigationModel;

import java.rmi.RemoteException;
import java.util.Locale;

public class SelectFileStrategy extends BaseDataCellStrategy {
    /**
     * Prefix passed as the first argument to every getStringResource call in getDynamicValue.
     */
    static final String RB_KEY = "RemoteFileStrategy.";

    public SelectFileStrategy() {
    }

    /**
     * The factory resolves this exact signature through getConstructor with (boolean,
     * RemoteFileActionUtil); without it the factory returns null for SELECT_FILE_ACTION.
     */
    public SelectFileStrategy(boolean swing, RemoteFileActionUtil util) {
        super(swing, util);
    }

    @Override
	protected void initializeActionAttributes(BaseAction action, String areaType, Locale locale) {
        // Base attributes are set first, so the values put below override any the superclass gave
        // for the same names.
        super.initializeActionAttributes(action, areaType, locale);
        ((HttpAction)action).setExternal(true);
        // clear
        action.putValue("Name", null);
        // The model attribute is emptied and hidden here, yet getDynamicValue reads "model" from
        // the filter, so the filter must supply the sort adapter when values are resolved.
        action.putValue("model", null);
        action.getAttributeDescriptor("model").setVisible(false);
        // Tooltip
        action.putValue("ShortDescription", null);
        // Each cleared attribute is flagged DYNAMIC; ShortDescription, AlternateText,
        // SmallIconName and ImageKey are the names getDynamicValue answers for file rows.
        action.getAttributeDescriptor("ShortDescription").setSupplementalProperty("DYNAMIC", Boolean.TRUE);
        action.putValue("AlternateText", null);
        action.getAttributeDescriptor("AlternateText").setSupplementalProperty("DYNAMIC", Boolean.TRUE);
        // Smallicon name
        action.putValue("SmallIconName", null);
        action.getAttributeDescriptor("SmallIconName").setSupplementalProperty("DYNAMIC", Boolean.TRUE);
        action.putValue("ImageKey", null);
        action.getAttributeDescriptor("ImageKey").setSupplementalProperty("DYNAMIC", Boolean.TRUE);
	}

    @Override
    public void setLocaleDependentDefaultAttributes(BaseAction action, String areaType, Locale locale) {
        super.setLocaleDependentDefaultAttributes(action, areaType, locale);
    }

    @Override
    protected void initialize() {
        super.initialize();
        // Registers Name for dynamic resolution with "getAreaValue"; getDynamicValue has no branch
        // for Name, so that value always reaches the superclass.
        addDynamicValueInfo("Name", "getAreaValue", null);
    }

    @Override
    protected Object getDynamicValue(String valueName, ActionSupportFilter filter, Object defaultValue) {
        Locale locale = filter.getLocale();
        // The filter's model attribute must be a SortableTableModelAdapter wrapping a
        // BaseRemoteFileModelInterface, or these casts throw ClassCastException.
        SortableTableModelAdapter sortModel = (SortableTableModelAdapter)filter.getAttribute("model");
        BaseRemoteFileModelInterface rfsModel = (BaseRemoteFileModelInterface) sortModel.getModel();

        int modelRow = ((TableViewActionSupportFilter)filter).getModelRow();
        // The filter's row index is converted through the sort adapter to the wrapped model's
        // index, so the node read matches the row the filter refers to under the current sort.
        int row = sortModel.convertRowIndexToModel(modelRow);
        RemoteFileMetadataInterface node = rfsModel.getNodeAt(row);
        // Information-services files get type-specific values; folders skip both branches and go
        // to the superclass.
        if ( (node instanceof InformationServicesFileMetadataInterface) && !(node.isFolder())) {
            String iconName = null;
            // Only SmallIconName consults the type descriptor. If that yields null, no type branch
            // below handles SmallIconName, so the call falls to the superclass.
            if (valueName.equals("SmallIconName")) {
                iconName = getIconNameUsingTypeDescriptor(rfsModel, node);
            }
            if (iconName!=null) {
                return iconName;
            } else {
                // Example: a node whose location has type StoredProcess gives ImageKey
                // "Stored_Process", and the storedProcess.txt text for both ShortDescription and
                // AlternateText.
                PathUrl nodePathUrl = new PathUrl(node.getLocation());
                String nodeType = nodePathUrl.getType();
                // A location with no type is handled like a plain file: ImageKey "File" with the
                // generic text.
                if (nodeType!=null) {
                    if (nodeType.equals("Report")) {
                        if (valueName.equals("ImageKey"))
                            return "Report";
                        if (valueName.equals("ShortDescription"))
                            return RB.getStringResource(RB_KEY, "report.txt", locale);
                        else if (valueName.equals("AlternateText"))
                            return RB.getStringResource(RB_KEY, "report.txt", locale);
                    } else if (nodeType.equals("BriefInformationMap")) {
                        if (valueName.equals("ImageKey"))
                            return "Information_Map";
                        if (valueName.equals("ShortDescription"))
                            return RB.getStringResource(RB_KEY, "informationMap.txt", locale);
                        else if (valueName.equals("AlternateText"))
                            return RB.getStringResource(RB_KEY, "informationMap.txt", locale);
                    } else if (nodeType.equals("StoredProcess")) {
                        if (valueName.equals("ImageKey"))
                            return "Stored_Process";
                        if (valueName.equals("ShortDescription"))
                            return RB.getStringResource(RB_KEY, "storedProcess.txt", locale);
                        else if (valueName.equals("AlternateText"))
                            return RB.getStringResource(RB_KEY, "storedProcess.txt", locale);
                    } else if (nodeType.equals("DataExploration")) {
                        if (valueName.equals("ImageKey"))
                            return "Data_Set_Explore";
                        if (valueName.equals("ShortDescription"))
                            return RB.getStringResource(RB_KEY, "dataExploration.txt", locale);
                        else if (valueName.equals("AlternateText"))
                            return RB.getStringResource(RB_KEY, "dataExploration.txt", locale);
                    } else {
                        // Any type name not matched above gets the generic object key and the
                        // generic text.
                        if (valueName.equals("ImageKey"))
                            return "Generic_SAS_Object";
                        if (valueName.equals("ShortDescription"))
                            return RB.getStringResource(RB_KEY, "genericFile.txt", locale);
                        else if (valueName.equals("AlternateText"))
                            return RB.getStringResource(RB_KEY, "genericFile.txt", locale);
                    }
                } else {
                    if (valueName.equals("ImageKey"))
                        return "File";
                    if (valueName.equals("ShortDescription"))
                        return RB.getStringResource(RB_KEY, "genericFile.txt", locale);
                    else if (valueName.equals("AlternateText"))
                        return RB.getStringResource(RB_KEY, "genericFile.txt", locale);
                }
            }
        } else if ( (node!=null) && !(node.isFolder())) {
            // Files that are not information-services nodes get the plain "File" key and the
            // generic text, with no descriptor lookup.
            if (valueName.equals("ImageKey"))
                return "File";
            if (valueName.equals("ShortDescription"))
                return RB.getStringResource(RB_KEY, "genericFile.txt", locale);
            else if (valueName.equals("AlternateText"))
                return RB.getStringResource(RB_KEY, "genericFile.txt", locale);
        }

        // Folders, null nodes, and value names not matched above (Name included) are resolved by
        // the superclass with the given default.
        return super.getDynamicValue(valueName, filter, defaultValue);
    }

    /**
     * Returns the descriptor's icon name only when the model is an
     * InformationServicesNavigationModel with a non-null server and the node is an
     * information-services node. Every other case, including a ServiceException or RemoteException
     * from the server, gives null, so the caller falls back to the location type.
     */
    private String getIconNameUsingTypeDescriptor(BaseRemoteFileModelInterface rfsModel, RemoteFileMetadataInterface node) {
        if (rfsModel!=null) {
            if (rfsModel instanceof InformationServicesNavigationModel) {
                ServerInterface server = ((InformationServicesNavigationModel)rfsModel).getServer();
                if ( (server!=null) && (node instanceof InformationServicesFileMetadataInterface) ) {
                    TypeDescriptorInterface typeDescriptor;
                    try {
                        typeDescriptor = server.getTypeDescriptor(((InformationServicesFileMetadataInterface)node).getType());
                        if (typeDescriptor==null) {
                            return null;
                        } else {
                            return typeDescriptor.getIconName();
                        }
                    } catch(ServiceException e) {
                        return null;
                    } catch(RemoteException e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public int getActionStatus(BaseAction action, ActionSupportFilter filter) {
        // The inherited status is computed first and passed in for adjustment; the cast requires
        // the util to be an HttpRemoteFileActionUtil, which the factory supplies to strategies it
        // builds.
        return ((HttpRemoteFileActionUtil)getUtilObject()).getSelectFileStatus(filter, super.getActionStatus(action, filter));
    }
}
