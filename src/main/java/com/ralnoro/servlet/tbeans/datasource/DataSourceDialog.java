/*
 * Builds a dialog for picking a data source (cube, table, OLAP or relational information map) from
 * an information-services folder tree, with a type choice box that filters the tree and a cancel
 * button. The constructor turns the allowed-source bitmask into a list of type keys, and that list
 * feeds both the choice box items and the tree model's filter. write renders the template and a
 * client script object whose url calls the static performAction through MethodInvocationServlet.
 * performAction then finds the dialog by id in the session and runs an action command, re-filters
 * and rewrites only the tree, or rewrites the whole dialog.
 */
package com.ralnoro.servlet.tbeans.datasource;

import com.ralnoro.actionprovider.ActionAttributeDescriptor;
import com.ralnoro.actionprovider.Area;
import com.ralnoro.actionprovider.HttpAction;
import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.util.ISUtility;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.servlet.tbeans.BaseCompositeTransformation;
import com.ralnoro.servlet.tbeans.ImmutableStyleInfo;
import com.ralnoro.servlet.tbeans.TemplateSupport;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.form.html.ChoiceBox;
import com.ralnoro.servlet.tbeans.html.Button;
import com.ralnoro.servlet.tbeans.html.Label;
import com.ralnoro.servlet.tbeans.models.Item;
import com.ralnoro.servlet.tbeans.remotefileselector2.html.InformationServicesSelector;
import com.ralnoro.servlet.tbeans.tableview.html.TableView;
import com.ralnoro.servlet.tbeans.valuepicker.ValuePicker;
import com.ralnoro.servlet.util.BaseUtil;
import com.ralnoro.servlet.util.ComponentSessionManager;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;
import com.ralnoro.swing.models.remotefileselector2.informationservices.InformationServicesNavigationModel;
import com.ralnoro.swing.models.remotefileselector2.informationservices.InformationServicesNavigationTypesModel;
import com.ralnoro.util.MapWithDefaults;
import com.ralnoro.util.SimpleTemplate;
import com.ralnoro.util.Util;
import com.ralnoro.util.log.LoggerRepository2;

import java.io.IOException;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.DefaultComboBoxModel;

public class DataSourceDialog  extends BaseCompositeTransformation  implements DataSourceDialogStyleKeysInterface, DataSourceDialogKeysInterface{
    private static final long serialVersionUID = -8190384233826042100L;

    public static final String DEFAULT_TEMPLATE_FILE_NAME =  "DataSourceDialog.html";
    
	private static final String DEFAULT_RFS_TEMPLATE="FileSelectorRemoteFileSelector.html";

	// use this to access the cancel button in the method
	   // invocation support
	public static final String DATASOURCESELECTOR_CANCEL_BUTTON = "DATASOURCESELECTOR_CANCEL_BUTTON";

    /**
     * The %CONTEXTPATH placeholder is filled in setActionProvider, and %CLASS_PARAMETER, %METHOD
     * and %id are filled in write, so the template only formats correctly after both have run.
     */
    public static final String DEFAULT_AJAX_URL_TEMPLATE = "%CONTEXTPATH/MethodInvocationServlet?CLASS_PARAMETER=%CLASS_PARAMETER&METHOD=%METHOD&id=%id";

    /**
     * Resource-bundle prefix used to look up the cancel button label.
     */
    public static final String RB_KEY = "IFileDialog.";

    static{
        // Registers the alias that write passes to writeIncludes to emit this dialog's script
        // includes.
        JavaScriptIncludeHandler.addAlias(DataSourceDialog.class, "DATASOURCEDIALOG");
    }

	/**
	 * Tree model whose filter values restrict which object types the selector lists; performAction
	 * reads it through getSelectorModel.
	 */
	private InformationServicesNavigationModel selectorModel = null;

	private InformationServicesSelector remoteFileSelector;

    /**
     * Bitmask of permitted source types: 1 table, 2 cube, 4 relational information map, 8 OLAP
     * information map, or -1 for all.
     */
    private long allowedDataSources;

    private UserContextInterface userContext;
    
    /**
     * Written verbatim into the client object's callerId by write.
     */
    private String callerId;
    
    /**
     * Written into the client object's onChangeEvent by write; unrelated to the choice box's own
     * onChange handler.
     */
    private String onChange;
    
    private String onFocus;
    
    private String onBlur;
    
	/**
	 * Type keys allowed by the constructor's mask, in the order Cube, Table, OLAP, Relational; it
	 * supplies both the combo items and the model filter.
	 */
	private List types;

    // the chooser
	protected DefaultComboBoxModel fileTypeModel;

    protected Label fileTypeLabel;

    protected ChoiceBox fileTypeChoiceBox;

    protected Button cancelButton;

    /**
     * Shared by all instances as the fallback layer of each instance's style map; filled once on
     * first construction.
     */
    private static final HashMap defaultStyleMap = new HashMap();

    /**
     * Synchronized and guarded by the size check, so concurrent first constructions fill the map
     * only once and later calls return at once.
     */
    private static synchronized void setupDefaultStyleMap() {
        if (defaultStyleMap.size() != 0) {
            return;
        }

        defaultStyleMap.put("FILE_PANEL_CONTAINER",
                containerStyle);

        defaultStyleMap.put("FILE_FILE_NAME_LABEL",
                labelStyle);
        defaultStyleMap.put("FILE_FILE_NAME_TEXTENTRY",
                valueTextEntryStyle);
        
        defaultStyleMap.put("FILE_FILE_TYPE_LABEL",
                        labelStyle);
        defaultStyleMap.put("FILE_FILE_TYPE_CHOICEBOX",
                fileTypeChoiceBoxStyle);

    }

    private static final ImmutableStyleInfo containerStyle = new ImmutableStyleInfo(
            "dataSelectorPanelContainer");

    private static final ImmutableStyleInfo labelStyle = new ImmutableStyleInfo(
            "selectorLabel");

    private static final ImmutableStyleInfo valueTextEntryStyle = new ImmutableStyleInfo(
            "selectorTextEntry fileSelectorInput");

    private static final ImmutableStyleInfo fileTypeChoiceBoxStyle = new ImmutableStyleInfo(
            "selectorChoice fileSelectorChoice");


    /**
     * Wires the child components, builds the type list from the mask and creates the remote
     * selector, so the dialog can render once an action provider and request are set.
     */
    public DataSourceDialog(UserContextInterface userContext, long allowedDataSources) {
    	this.allowedDataSources = allowedDataSources;
        this.userContext = userContext;
    	
        // Every child id is derived from this id, so it must be set before any child is created.
        setId(Util.getName(("ds_panel")));

	    setupDefaultStyleMap();
	    // The cast requires the inherited style map to be a MapWithDefaults; keys missing from it
	    // fall back to defaultStyleMap.
	    MapWithDefaults stylemap = (MapWithDefaults) getStyleMap();
	    stylemap.setDefaultMap(defaultStyleMap);
	    
		setTemplateKey("Data_Source_Dialog");
        
        fileTypeLabel  = new Label();
        fileTypeLabel.setId(getId() + "_fileTypeLabel");
        fileTypeLabel.setStyleInfo(labelStyle);
        setComponent("FILE_TYPE_LABEL", fileTypeLabel);


        fileTypeChoiceBox = new ChoiceBox();
        
		fileTypeChoiceBox.setName(getId() + "_fileTypeChoice");
        fileTypeChoiceBox.setId(getId() + "_fileTypeChoice");
        
        fileTypeChoiceBox.setStyleInfo(fileTypeChoiceBoxStyle);

        setComponent("FILE_TYPE_CHOICEBOX", fileTypeChoiceBox);

	
        // The dictionary starts empty and is filled in later by setActionProvider and write.
        SimpleTemplate ajaxURLTemplate = new SimpleTemplate();
        ajaxURLTemplate.setTemplate(DEFAULT_AJAX_URL_TEMPLATE);
        ajaxURLTemplate.setValueDictionary(new HashMap());
        setURLTemplate(ajaxURLTemplate);

        fileTypeModel = new DefaultComboBoxModel();
        fileTypeChoiceBox.setModel(fileTypeModel);
	    
        cancelButton = new Button();
        setComponent(DATASOURCESELECTOR_CANCEL_BUTTON, cancelButton);
	    

		// Reads back the label just registered under FILE_TYPE_LABEL, so the field matches what
		// the template renders.
		fileTypeLabel = (Label) getComponent("FILE_TYPE_LABEL");
		types = new ArrayList();
		// data source type bits: 2 cube, 1 table, 8 OLAP information map, 4 relational information map
		if (isDataSourceTypeAllowed(2L))
			types.add("Cube");
		if (isDataSourceTypeAllowed(1L))
			types.add("Table");
		if (isDataSourceTypeAllowed(8L))
			types.add("InformationMap.OLAP");
		if (isDataSourceTypeAllowed(4L))
			types.add("InformationMap.Relational");

        // If either lookup below fails, the error is logged and the selector is built with a null
        // server.
        ServerInterface server = null;
        try {
            server = getUserContext().getAuthServer();
        } catch (ServiceException e) {
            LoggerRepository2.getLogger(DataSourceDialog.class.getName(), null)
                    .error(e.getMessage(), e);
        } catch (RemoteException e) {
            LoggerRepository2.getLogger(DataSourceDialog.class.getName(), null)
            .error(e.getMessage(), e);
        }
        
		remoteFileSelector = new InformationServicesSelector(server, null, null);	
		
        selectorModel =remoteFileSelector.getModel();

        selectorModel.setIncludeSystemFolders(false);
	    // Restricts the tree to the allowed types; the same list later supplies the choice box
	    // items.
	    selectorModel.setFilterValues(types);

		remoteFileSelector.setId(getId() + "_rfs");
        
		// Drops the search component, so the dialog shows only browsing.
		remoteFileSelector.removeComponent("RFS_SEARCH");

		remoteFileSelector.setTemplateKey("File_Selector_Remote_File_Selector");
		remoteFileSelector.setPartialRefreshActionsEnabled(true);

		remoteFileSelector.getModel().setRefreshNeeded(true);
		((TableView)remoteFileSelector.getComponent("RFS_FILE_DETAILVIEW")).getFormObject().setVisible(false);

		setComponent("FILE_REMOTE_FILE_SELECTOR", remoteFileSelector);
        
        // write stores CONTAINER_ID in this dictionary before the template is written.
        setTemplateDictionary(new HashMap());

    }

     /**
      * Adds one Item per known type key, each labelled with its localized name and valued with its
      * key, and builds a comma-joined string of all keys along the way. When more than one item
      * results, an "all applicable" item valued with that string is put first. Example: [Cube,
      * Table] gives items all ("Cube,Table"), Cube and Table; a single type gives one item and no
      * "all" entry.
      */
     private void convertMapToComboModel(
            DefaultComboBoxModel cmodel, List fileTypes, Locale locale) {
        
    	StringBuffer allTypes = new StringBuffer();
    	int size = fileTypes.size();
    	
    	for (int i=0; i<fileTypes.size(); i++) {
    		Object type = fileTypes.get(i);
    		allTypes.append(type);
    		if (i<size-1)
    			allTypes.append(",");
    		
    		if (type == "Cube")
    			cmodel.addElement(new Item(ISUtility.getLocalizedTypeName("Cube", locale), "Cube"));
    		else if (type == "Table")
    			cmodel.addElement(new Item(ISUtility.getLocalizedTypeName("Table", locale), "Table"));
    		else if (type == "InformationMap.OLAP")
    			cmodel.addElement(new Item(ISUtility.getLocalizedTypeName("InformationMap.OLAP", locale), "InformationMap.OLAP"));
    		else if (type == "InformationMap.Relational")
    			cmodel.addElement(new Item(ISUtility.getLocalizedTypeName("InformationMap.Relational", locale), "InformationMap.Relational"));

    	}
    	
    	// The comma-joined value of this first item is what performAction recognises as "all
    	// types".
    	if (cmodel.getSize() > 1)
    		cmodel.insertElementAt(new Item(com.ralnoro.swing.visuals.RB.getStringResource("", "allApplicableSASTypes.txt", locale), allTypes.toString()), 0);
		
    }

	/**
	 * Called with the current locale; it relabels the cancel button and rebuilds the combo items.
	 */
	protected void setLocaleDependentProperties(Locale locale) {
		super.setLocaleDependentProperties(locale);
		_setLocaleDependentProperties(locale);
	}

	private void _setLocaleDependentProperties(Locale locale) {
		cancelButton.setLabel(RB.getStringResource(RB_KEY, "cancel.txt", locale));
		// The model is cleared first, so each call leaves a single set of items.
		fileTypeModel.removeAllElements();
		convertMapToComboModel(fileTypeModel, types, locale);
	}
	
    /**
     * Returns true only when every bit of dataSourceType is set in the mask, or when the mask is
     * -1. Example: mask 12 with type 4 gives 12 & 4 = 4, so it is allowed; with type 2 it gives 0,
     * so it is not.
     */
    protected boolean isDataSourceTypeAllowed(long dataSourceType) {

    	if (allowedDataSources == -1) {
    		return true;			
    	}
    	
    	return (allowedDataSources & dataSourceType )== dataSourceType;
    }
    


	/**
	 * Swaps in a new tree model and applies the same settings the constructor gave the first one
	 * (no system folders, type filter, no search, hidden detail form), so the rendered selector
	 * stays consistent after the swap.
	 */
	public void setSelectorModel(InformationServicesNavigationTypesModel selectormodel){
	    this.selectorModel=selectormodel;
	    selectorModel.setIncludeSystemFolders(false);
	    selectorModel.setFilterValues(types);
	    remoteFileSelector.setModel(selectorModel);
	    Locale locale=getLocale();
	    

		remoteFileSelector.setId(getId() + "_rfs");
		remoteFileSelector.setActionProvider(getActionProvider());
	    remoteFileSelector.setLocale(locale);
	    remoteFileSelector.getModel().setRefreshNeeded(true);

        remoteFileSelector.removeComponent("RFS_SEARCH");

        remoteFileSelector.setTemplateKey("File_Selector_Remote_File_Selector");
		((TableView)remoteFileSelector.getComponent("RFS_FILE_DETAILVIEW")).getFormObject().setVisible(false);

	}
	
	/**
	 * Entry point reached through the url written by write. The session lookup by the id parameter
	 * must yield a DataSourceDialog; anything else leaves the response empty apart from its
	 * content type. A CMDID runs the action command and then falls through to rewrite the whole
	 * dialog. A fileType rewrites only the selector and returns. With neither parameter, only the
	 * dialog is rewritten.
	 */
	public static void performAction(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
        response.setContentType(BaseUtil.TEXT_PLAIN_MIME_TYPE);
		String id = request.getParameter("id");
        TransformationInterface ti = (TransformationInterface)ComponentSessionManager.getSessionManager(request).get(id);
        if(ti instanceof DataSourceDialog){
	        PrintWriter out = response.getWriter();
	        DataSourceDialog dsp = (DataSourceDialog) ti;
			String cmdid = request.getParameter("CMDID");
			if (cmdid!=null){
	            dsp.getActionProvider().executeCommand(request,
	                    response, out);
	    		dsp.setRequest(request);
	    		dsp.setResponse(response);
			}else{
				String fileType= request.getParameter("fileType");
				if (fileType!=null) {
					InformationServicesNavigationModel model = dsp.getSelectorModel();
					ChoiceBox cb = (ChoiceBox)dsp.getComponent("FILE_TYPE_CHOICEBOX");
					cb.setSelectedItem(fileType);					
					List types = new ArrayList();

					// A comma past index 0 marks the "all applicable" value from the combo, so the
					// filter is rebuilt from the mask instead of parsing the string. Example:
					// "Cube,Table" has its comma at 4, so every allowed type is used; "Table"
					// becomes [Table].
					if (fileType.indexOf(",") > 0) {
						if (dsp.isDataSourceTypeAllowed(2L))
							types.add("Cube");
						if (dsp.isDataSourceTypeAllowed(1L))
							types.add("Table");
						if (dsp.isDataSourceTypeAllowed(8L))
							types.add("InformationMap.OLAP");
						if (dsp.isDataSourceTypeAllowed(4L))
							types.add("InformationMap.Relational");
					} else 
						types.add(fileType);
					
								    
					model.setFilterValues(types);
					// Forces the selector to reload its listing with the new filter before it is
					// written.
					model.setRefreshNeeded(true);
					InformationServicesSelector iss = (InformationServicesSelector)dsp.getComponent("FILE_REMOTE_FILE_SELECTOR");
					iss.setModel(model);
					iss.setRequest(request);
					iss.setResponse(response);
					iss.write(out);
					return;
				}
			}
	
			
	
			dsp.setRequest(request);
			dsp.setResponse(response);
			
			// Wraps the dialog in the ValuePicker dialog template read from the request.
			BaseUtil.writeDialog(out, request, dsp, TemplateSupport
					.getTemplate(request, ValuePicker.DEFAULT_DIALOGTEMPLATE));
		}		
	}

	/**
	 * Besides storing the provider, this routes clicks on file cells in the selector's detail
	 * table to the client object. It reads getRequest() for the context path, so a request must be
	 * set before a non-null provider is passed in. write calls it again with the same provider so
	 * the context path and action match the current request.
	 */
	public void setActionProvider(HttpActionProvider ap) {
		super.setActionProvider(ap);
		
		if(ap !=null){
	    	remoteFileSelector.setActionProvider(ap);
	    	TableView tv =  ((TableView)remoteFileSelector.getComponent("RFS_FILE_DETAILVIEW"));
            HttpAction selectFileAction=(HttpAction)remoteFileSelector.getActionProvider().getDefaultAction("REMOTE_FILE_SELECTOR2_COMPOSITE_SUPPORT", "DATA_CELL_AREA","SELECT_FILE_ACTION");
            getURLTemplate().getValueDictionary().put("CONTEXTPATH",getRequest().getContextPath());
	        // Clicking a file calls the client object's fileSelected, whose name must match the
	        // one created in write; the location is not URL-encoded, and the provider escapes it
	        // for the script string.
	        selectFileAction.setURLTemplate(new SimpleTemplate("javaScript:void("+getId()+"_Obj.fileSelected('%fullyQualifiedLocation'))"));
	        ActionAttributeDescriptor descriptor=(ActionAttributeDescriptor)selectFileAction.getAttributeDescriptor("fullyQualifiedLocation");
	        if (descriptor!=null)
	            descriptor.setEncode(false);
	        List viewers=new ArrayList();
	        viewers.add(tv);
	        remoteFileSelector.getActionProvider().setAction(selectFileAction,viewers,new Area("DATA_CELL_AREA"));
		}

	}
	
    /**
     * Renders the template, then a script block that creates the client object and gives it the
     * action url, caller id and change event. Resources are cleaned up on the invisible path and
     * after rendering, but not when the provider is null.
     */
    public void write(PrintWriter out) throws IOException {
        if (!isVisible()) {
            cleanUpResources();
            return;
        }
        if(getActionProvider()==null){
			out.println("ActionProvider is null " + getId());
			return;
		}
        // Re-applies the provider so the url template and the select-file action pick up the
        // current request's context path.
        setActionProvider(getActionProvider());

        getTemplateDictionary().put("CONTAINER_ID", getId() + "_container");

        // The selector renders inside this template and needs the same request and response.
        remoteFileSelector.setRequest(getRequest());
        remoteFileSelector.setResponse(getResponse());

        JavaScriptIncludeHandler.writeIncludes(out, "DATASOURCEDIALOG", getRequest());
        // Ties the choice box to the client object created below, whose name must stay getId() +
        // "_Obj".
        fileTypeChoiceBox.setOnChange(getId() + "_Obj.fileTypeChanged()");
        
        cancelButton.setOnClick("window.close()");

        writeTemplate(this, null, out);

        out.println(JavaScriptIncludeHandler.getStartScript());
        
        String jsObj = getId() + "_Obj";
        // The client object's name must match the one used in the choice box handler and in the
        // select-file action's script.
        out.println(jsObj + " = new sas_DataSourceDialog('"+getId()+"', '" + getActionProvider().getParameterPrefix() + "', '"+getId()+"');"); 
		
        getURLTemplate().getValueDictionary().put("id", getId());
        getURLTemplate().getValueDictionary().put("METHOD", "performAction");
        getURLTemplate().getValueDictionary().put("CLASS_PARAMETER", DataSourceDialog.class.getName());
        
        // With the placeholders filled this gives
        // "<context>/MethodInvocationServlet?CLASS_PARAMETER=com.ralnoro.servlet.tbeans.datasource.DataSourceDialog&METHOD=performAction&id=<id>",
        // which routes back to performAction.
        out.println(jsObj + ".url = \""+getURLTemplate().format()+"\";");
        out.println(jsObj + ".callerId = \""+getCallerId()+"\";");
        out.println(jsObj + ".onChangeEvent = \""+getOnChange()+"\";");
        
        // Starts the fast-click manager only if that function exists on the page.
        out.println(" if ( sas_FastClick_createFastClickManager != null && typeof sas_FastClick_createFastClickManager == 'function' )");
        out.println(" { ");
        out.println(" sas_FastClick_createFastClickManager();");
        out.println(" } ");
        out.println(JavaScriptIncludeHandler.getEndScript(null));

        cleanUpResources();

    }


   
    public InformationServicesNavigationModel getSelectorModel() {
        return selectorModel;
    }

    public long getAllowedDataSources() {
        return allowedDataSources;
    }


    /**
     * Only the stored mask changes: the types list and combo items built by the constructor stay
     * as they are, while performAction's isDataSourceTypeAllowed checks read the new value.
     */
    public void setAllowedDataSources(long allowedDataSources) {
        if (this.allowedDataSources != allowedDataSources)
            this.allowedDataSources = allowedDataSources;
    }

    public UserContextInterface getUserContext() {
        return userContext;
    }

    public void setUserContext(UserContextInterface userContext) {
        this.userContext = userContext;
    }

	public String getCallerId() {
		return callerId;
	}

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}

	public String getOnBlur() {
		return onBlur;
	}

	public void setOnBlur(String onBlur) {
		this.onBlur = onBlur;
	}

	public String getOnChange() {
		return onChange;
	}

	public void setOnChange(String onChange) {
		this.onChange = onChange;
	}

	public String getOnFocus() {
		return onFocus;
	}

	public void setOnFocus(String onFocus) {
		this.onFocus = onFocus;
	}
}
