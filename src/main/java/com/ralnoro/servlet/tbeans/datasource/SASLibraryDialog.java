/*
 * Renders a dialog for picking a SAS library and answers its browser requests. The constructor
 * builds a label, a choice box and a cancel button, plus a remote selector over the user's
 * authentication server filtered to "Library" entries. write emits the HTML template and a script
 * object whose url points back at the static performAction. performAction finds the dialog in the
 * session by id. It either pushes the chosen library's libref and location into the opener window,
 * or passes a command to the action provider and redraws. setActionProvider reads getRequest(), so
 * a request must be set before a non-null provider is given.
 */
package com.ralnoro.servlet.tbeans.datasource;

import com.ralnoro.actionprovider.Area;
import com.ralnoro.actionprovider.HttpAction;
import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.models.SASLibraryLocationInterface;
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
import com.ralnoro.swing.visuals.DataSourceUtil;
import com.ralnoro.util.MapWithDefaults;
import com.ralnoro.util.SimpleTemplate;
import com.ralnoro.util.Util;
import com.ralnoro.util.log.CommonLoggerInterface;
import com.ralnoro.util.log.LoggerRepository2;
import com.ralnoro.util.log.fs.ServicesLogFactory;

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

public class SASLibraryDialog extends BaseCompositeTransformation implements DataSourceDialogStyleKeysInterface, DataSourceDialogKeysInterface
{
	private static final long									serialVersionUID			= -8190384233826042100L;
	public static final String									DEFAULT_TEMPLATE_FILE_NAME	= "DataSourceDialog.html";
	private static final String									DEFAULT_RFS_TEMPLATE		= "FileSelectorRemoteFileSelector.html";
	public static final String									DATASOURCESELECTOR_CANCEL_BUTTON	= "DATASOURCESELECTOR_CANCEL_BUTTON";
	private InformationServicesNavigationModel								selectorModel				= null;
	private InformationServicesSelector 					remoteFileSelector;
	private UserContextInterface												userContext;
	private String 												callerId;									
	private String												onChange;									
	private String												onFocus;									
	private String												onBlur;
	protected DefaultComboBoxModel							fileTypeModel;		
	protected Label											fileTypeLabel;					
	protected ChoiceBox										fileTypeChoiceBox;				
	protected Button										cancelButton;									
	/**
	 * Shared by every instance and filled once; it becomes the fallback map behind each dialog's
	 * own style map, so per-instance entries override these.
	 */
	private static final HashMap	defaultStyleMap				= new HashMap();																							
	private static final ImmutableStyleInfo							containerStyle				= new ImmutableStyleInfo("dataSelectorPanelContainer");
	private static final ImmutableStyleInfo							labelStyle					= new ImmutableStyleInfo("selectorLabel");
	private static final ImmutableStyleInfo							valueTextEntryStyle			= new ImmutableStyleInfo("selectorTextEntry fileSelectorInput");
	private static final ImmutableStyleInfo							fileTypeChoiceBoxStyle		= new ImmutableStyleInfo("selectorChoice fileSelectorChoice");
	private CommonLoggerInterface								log							= null;
	public static final String									DEFAULT_AJAX_URL_TEMPLATE	= "%CONTEXTPATH/MethodInvocationServlet?CLASS_PARAMETER=%CLASS_PARAMETER&METHOD=%METHOD&id=%id";
	/**
	 * Synchronized with a size check, so constructors running at the same time fill the map
	 * exactly once. Both label keys map to the same labelStyle instance.
	 */
	private static synchronized void setupDefaultStyleMap()
	{
		if (defaultStyleMap.size() == 0)
		{
			defaultStyleMap.put("FILE_PANEL_CONTAINER", containerStyle);
			defaultStyleMap.put("FILE_FILE_NAME_LABEL", labelStyle);
			defaultStyleMap.put("FILE_FILE_NAME_TEXTENTRY", valueTextEntryStyle);
			defaultStyleMap.put("FILE_FILE_TYPE_LABEL", labelStyle);
			defaultStyleMap.put("FILE_FILE_TYPE_CHOICEBOX", fileTypeChoiceBoxStyle);			
		}
	}
	public SASLibraryDialog(UserContextInterface userContext)
	{
		
		this.log = LoggerRepository2.getLogger(this.getClass().getName(), new ServicesLogFactory());
		this.userContext = userContext;
		setId(Util.getName("ds_panel"));
		setupDefaultStyleMap();
		// The cast assumes the base class supplies a MapWithDefaults; any other map type throws
		// ClassCastException here.
		MapWithDefaults stylemap = (MapWithDefaults) this.getStyleMap();
		stylemap.setDefaultMap(defaultStyleMap);
		setTemplateKey("Data_Source_Dialog");			
		//file type Label
		fileTypeLabel = new Label();
		// Child ids are built from the dialog id, so two dialogs on one page never share element
		// ids.
		fileTypeLabel.setId(this.getId() + "_fileTypeLabel");
		fileTypeLabel.setStyleInfo(labelStyle);
		this.setComponent("FILE_TYPE_LABEL", fileTypeLabel);
		//file type pick list
		fileTypeChoiceBox = new ChoiceBox();
		fileTypeChoiceBox.setName(this.getId() + "_fileTypeChoice");
		fileTypeChoiceBox.setId(this.getId() + "_fileTypeChoice");
		fileTypeChoiceBox.setStyleInfo(fileTypeChoiceBoxStyle);
		this.setComponent("FILE_TYPE_CHOICEBOX", fileTypeChoiceBox);
		//ajaxURLTemplate
		SimpleTemplate ajaxURLTemplate = new SimpleTemplate();		
		ajaxURLTemplate.setTemplate(DEFAULT_AJAX_URL_TEMPLATE);
		// Starts empty; setActionProvider adds CONTEXTPATH and write adds id, METHOD and
		// CLASS_PARAMETER before the template is formatted.
		ajaxURLTemplate.setValueDictionary(new HashMap());
		this.setURLTemplate(ajaxURLTemplate);
		
		fileTypeModel = new DefaultComboBoxModel();
		fileTypeChoiceBox.setModel(fileTypeModel);		
				
		//cancelButton, ChoiceBox and labels
		cancelButton = new Button();
		setComponent(DATASOURCESELECTOR_CANCEL_BUTTON, cancelButton);
		// This reads back the same label stored under FILE_TYPE_LABEL above, so the field is
		// unchanged.
		fileTypeLabel = (Label) this.getComponent("FILE_TYPE_LABEL");
		List types = new ArrayList();
		types.add("Library");
		// If getAuthServer throws, the exception is logged and server stays null, yet the selector
		// below is still built with it.
		ServerInterface server = null;
		try 
		{
			server = getUserContext().getAuthServer();
		} 
		catch (ServiceException e)
		{
			LoggerRepository2.getLogger(SASLibraryDialog.class.getName(), null).error(e.getMessage(), e);
		} 
		catch (RemoteException e) 
		{
			LoggerRepository2.getLogger(SASLibraryDialog.class.getName(), null).error(e.getMessage(), e);
		}
		remoteFileSelector = new InformationServicesSelector(server, null, null );
        selectorModel = remoteFileSelector.getModel();
        selectorModel.setIncludeSystemFolders(false);
        // Only the single value "Library" is given as the selector's filter values.
        selectorModel.setFilterValues(types);
        selectorModel.setRefreshNeeded(true);
		remoteFileSelector.setId(getId() + "_rfs");
		remoteFileSelector.removeComponent("RFS_SEARCH");
		remoteFileSelector.setTemplateKey("File_Selector_Remote_File_Selector");
		remoteFileSelector.setPartialRefreshActionsEnabled(true);
		// The cast assumes the selector's detail view is a TableView; only its form object is
		// hidden, the table itself stays.
		TableView tv = (TableView)remoteFileSelector.getComponent("RFS_FILE_DETAILVIEW");
		tv.getFormObject().setVisible(false);
		setComponent("FILE_REMOTE_FILE_SELECTOR", remoteFileSelector);			
	}
	
	public static final String RB_KEY = "IFileDialog.";
	
	/**
	 *  Internationalized strings
	 */ 
	protected void setLocaleDependentProperties(java.util.Locale locale)
	{
		super.setLocaleDependentProperties(locale);
		_setLocaleDependentProperties(locale);
	}
	
	/**
	 * Clearing before adding keeps exactly one item in the choice box however often the locale
	 * changes. The display text is localized, and the stored value stays "SASLibrary".
	 */
	private void _setLocaleDependentProperties(java.util.Locale locale)
	{
		cancelButton.setLabel(RB.getStringResource(RB_KEY, "cancel.txt", locale));
		if (fileTypeModel!=null)
		{
			fileTypeModel.removeAllElements();
			fileTypeModel.addElement(new Item(ISUtility.getLocalizedTypeName("SASLibrary", locale), "SASLibrary"));
		}
	}   	
	
	static
	{
		// Registers the alias that write later passes to writeIncludes to emit this dialog's
		// script files.
		JavaScriptIncludeHandler.addAlias(SASLibraryDialog.class, "SASLIBRARYDIALOG");		
	}
	/**
	 * Reached through the MethodInvocationServlet URL built in write. If the id is missing or maps
	 * to something other than this dialog, only the content type is set and the body stays empty.
	 */
	public static void performAction(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		response.setContentType(BaseUtil.TEXT_PLAIN_MIME_TYPE);
		String id = request.getParameter("id");
		TransformationInterface ti = (TransformationInterface) ComponentSessionManager.getSessionManager(request).get(id);
		if (ti instanceof SASLibraryDialog)
		{
			PrintWriter out = response.getWriter();
			SASLibraryDialog dsp = (SASLibraryDialog) ti;
			String cmdid = request.getParameter("CMDID");
			// With no CMDID the request is a library choice. The reply is a script that finds the
			// caller's object in the opener window and sets its libref and value, then returns
			// without redrawing.
			if (cmdid == null)
			{
				String selectedLibrary = request.getParameter("sas_library");
				try 
				{
					SASLibraryLocationInterface path = DataSourceUtil.getSASLibrary(dsp.getUserContext(), selectedLibrary);	
					String callerId = dsp.getCallerId();
					out.println("with (window.opener) {");
					out.println("   var obj = window[\""	+ jsString(callerId) + "_Obj\"];");
					out.println("   obj.setLibref(\"" + jsString(path.getLibref()) + "\");");				
					out.println("   obj.setValue(\"" + jsString(path.getSASLibraryLocation()) + "\");");			
					out.println("}");
					return;
				} 
				catch (ServiceException e) 
				{
					// Each failure prints a stack trace and falls through, so the dialog is
					// redrawn below instead of being closed.
					e.printStackTrace();
				} 
				catch (RemoteException e) 
				{
					e.printStackTrace();
				}
				catch (IllegalArgumentException e)
				{
					
					e.printStackTrace();
				}								
			}
			else
			{
				// A CMDID routes the request to the action provider, which writes its own output
				// to the same writer before the redraw.
				dsp.getActionProvider().executeCommand(request, response, out);
				dsp.setRequest(request);
				dsp.setResponse(response);				
			}
			// Selector and dialog both get the current request and response before writeDialog
			// renders them inside the value picker's default dialog template.
			InformationServicesSelector iss = (InformationServicesSelector) dsp.getComponent("FILE_REMOTE_FILE_SELECTOR");
			iss.setRequest(request);
			iss.setResponse(response);	
			dsp.setRequest(request);
			dsp.setResponse(response);
			BaseUtil.writeDialog(out, request, dsp, TemplateSupport.getTemplate(request, ValuePicker.DEFAULT_DIALOGTEMPLATE));
		}			
	}

	private static String jsString(Object value)
	{
		String s = String.valueOf(value);
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&' || c < 0x20 || c == '\u2028' || c == '\u2029')
			{
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int j = hex.length(); j < 4; j++)
				{
					sb.append('0');
				}
				sb.append(hex);
			}
			else
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Shares the provider with the selector and rebinds its select-file action on the detail
	 * table. Clicking a data cell then calls fileSelected on this dialog's script object with the
	 * fully qualified location. write calls this again each time, so CONTEXTPATH follows the
	 * current request.
	 */
	public void setActionProvider(HttpActionProvider ap)
	{
		super.setActionProvider(ap);
		if (ap != null)
		{
			remoteFileSelector.setActionProvider(ap);
			TableView tv = (TableView) remoteFileSelector.getComponent("RFS_FILE_DETAILVIEW");
			HttpAction selectFileAction = (HttpAction) remoteFileSelector.getActionProvider().getDefaultAction(
					"REMOTE_FILE_SELECTOR2_COMPOSITE_SUPPORT", "DATA_CELL_AREA", "SELECT_FILE_ACTION");
			this.getURLTemplate().getValueDictionary().put("CONTEXTPATH", this.getRequest().getContextPath());
			// %fullyQualifiedLocation is filled per cell when the action's URL template is
			// formatted for the table.
			selectFileAction.setURLTemplate(new SimpleTemplate ("javaScript:void(" + this.getId() +"_Obj.fileSelected('%fullyQualifiedLocation'))"));
			List viewers = new ArrayList();
			viewers.add(tv);
			remoteFileSelector.getActionProvider().setAction(selectFileAction, viewers, new Area("DATA_CELL_AREA"));
		}
	}

	public void write(PrintWriter out) throws IOException
	{
		// A hidden dialog writes nothing but still frees its resources.
		if (!isVisible())
		{
			cleanUpResources();
			return;
		}
		if (getActionProvider() == null)
		{
			out.println("ActionProvider is null " + this.getId());
			return;
		}
		// Reapplying the current provider refreshes the context path and the select-file action
		// for this request before rendering.
		this.setActionProvider(this.getActionProvider());
		remoteFileSelector.setRequest(getRequest());
		remoteFileSelector.setResponse(getResponse());
		JavaScriptIncludeHandler.writeIncludes(out, "SASLIBRARYDIALOG", getRequest());
		// The cancel button just closes the popup window; no request is sent to performAction.
		cancelButton.setOnClick("window.close()");
		writeTemplate(this, null, out);
		out.println(JavaScriptIncludeHandler.getStartScript());
		// The "<id>_Obj" name must match the object that the select-file action's URL calls
		// fileSelected on.
		String jsObj = this.getId() + "_Obj";
		out.println(jsObj + " = new sas_SASLibraryDialog(\"" + this.getId() + "\");");
		// These entries must be in place before format(). With context path "/app" and id "x", the
		// URL becomes
		// "/app/MethodInvocationServlet?CLASS_PARAMETER=com.ralnoro.servlet.tbeans.datasource.SASLibraryDialog&METHOD=performAction&id=x".
		this.getURLTemplate().getValueDictionary().put("id", this.getId());
		this.getURLTemplate().getValueDictionary().put("METHOD", "performAction");
		this.getURLTemplate().getValueDictionary().put("CLASS_PARAMETER", SASLibraryDialog.class.getName());
		out.println(jsObj + ".url = \"" + this.getURLTemplate().format() + "\";");
		out.println(jsObj + ".callerId = \"" + this.getCallerId() + "\";");		
		out.println(jsObj + ".onChangeEvent = \"" + this.getOnChange() + "\";");
		// The emitted script calls the click-manager function only when the page defines it as a
		// function.
		out.println(" if ( sas_FastClick_createFastClickManager != null && typeof sas_FastClick_createFastClickManager == 'function' )"); 
		out.println(" { "); 
		out.println(" sas_FastClick_createFastClickManager();"); 
		out.println(" } ");	
		out.println(JavaScriptIncludeHandler.getEndScript(null));
		// Resources are freed after both the template and the script have been written.
		cleanUpResources();
	}

	public InformationServicesNavigationModel getSelectorModel() 
	{
		return selectorModel;
	}
	
	public UserContextInterface getUserContext()
	{
		return userContext;
	}

	public void setUserContext(UserContextInterface userContext)
	{
		this.userContext = userContext;
	}

	/**
	 * performAction uses this id to find the "<callerId>_Obj" object in the opener window. write
	 * also emits it into the page script.
	 */
	public String getCallerId()
	{
		return callerId;
	}

	public void setCallerId(String callerId)
	{
		this.callerId = callerId;
	}

	public String getOnBlur()
	{
		return onBlur;
	}

	public void setOnBlur(String onBlur)
	{
		this.onBlur = onBlur;
	}
	
	public String getOnChange()
	{
		return onChange;
	}

	/**
	 * write emits this value as the script object's onChangeEvent string.
	 */
	public void setOnChange(String onChange)
	{
		this.onChange = onChange;
	}

	public String getOnFocus()
	{
		return onFocus;
	}

	public void setOnFocus(String onFocus)
	{
		this.onFocus = onFocus;
	}
}
