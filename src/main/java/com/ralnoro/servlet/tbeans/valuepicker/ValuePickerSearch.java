package com.ralnoro.servlet.tbeans.valuepicker;

import com.ralnoro.servlet.tbeans.BaseCompositeTransformation;
import com.ralnoro.servlet.tbeans.BaseTransformation;
import com.ralnoro.servlet.tbeans.JavaScriptEventHandlerInterface;
import com.ralnoro.servlet.tbeans.StyleInfo;
import com.ralnoro.servlet.tbeans.TemplateSupport;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.form.html.ChoiceBox;
import com.ralnoro.servlet.tbeans.form.html.Form;
import com.ralnoro.servlet.tbeans.form.html.TextEntry;
import com.ralnoro.servlet.tbeans.html.AjaxTreeView;
import com.ralnoro.servlet.tbeans.html.Button;
import com.ralnoro.servlet.tbeans.html.Label;
import com.ralnoro.servlet.tbeans.models.Item;
import com.ralnoro.servlet.tbeans.tableview.ajax.AJAXTableController;
import com.ralnoro.servlet.tbeans.tableview.html.CellContentsNoRowsRenderer;
import com.ralnoro.servlet.tbeans.tableview.html.DefaultTableCellRenderer;
import com.ralnoro.servlet.tbeans.tableview.html.TableView;
import com.ralnoro.servlet.tbeans.tableview.html.TableViewComposite;
import com.ralnoro.servlet.util.ComponentPropertyManager;
import com.ralnoro.servlet.util.ComponentSessionManager;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;
import com.ralnoro.storage.valueprovider.SearchCriteria;
import com.ralnoro.storage.valueprovider.ValueProviderException;
import com.ralnoro.storage.valueprovider.ValueProviderInterface;
import com.ralnoro.swing.models.ValueProviderModelAdapter;
import com.ralnoro.util.Util;
import com.ralnoro.util.log.LoggerRepository2;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.table.TableModel;

/**
 * Creates a pre-configured value picker search that includes a search box and a
 * {@link com.ralnoro.servlet.tbeans.tableview.html.TableView} source.
 * 
 * <P>
 * The user can change the way the search works by selecting "contains",
 * "equal to", "starts with", "ends with", or "match".
 * 
 * <P>
 * You can set selection mode to <code>SINGLE_SELECTION</code>, <code>MULTIPLE_SELECTION</code>,
 * or <code>ORDERED_MULTIPLE_SELECTION</code>.
 */

public class ValuePickerSearch extends BaseCompositeTransformation implements JavaScriptEventHandlerInterface
{
    private static final long serialVersionUID = 1L;

    /**
     * Resource bundle key.
     */
    public final static String RB_KEY = "ValuePicker.";

    /**
     * Value picker selection mode.
     */
    public final static int SINGLE_SELECTION = 300;

    /**
     * Value picker selection mode.
     */
    public final static int MULTIPLE_SELECTION = 301;

    /**
     * Value picker selection mode.
     */
    public final static int ORDERED_MULTIPLE_SELECTION = 302;

    private int selectionMode;

    private String imageLocation;

    private ValueProviderInterface valueProvider;

    private TransformationInterface sourceComponent;

    private ChoiceBox searchChoice;

    private TextEntry searchValue;

    private Button searchButton;

    private Label searchLabel;

    /**
     * Key of the source component.
     */
    public static String VALUEPICKER_SOURCE_COMPONENT = "VALUEPICKER_SOURCE_COMPONENT";

    public static String VALUEPICKER_SEARCH = "VALUEPICKER_SEARCH";

    public static String VALUEPICKER_SEARCH_CHOICE = "VALUEPICKER_SEARCH_CHOICE";

    public static String VALUEPICKER_SEARCH_LABEL = "VALUEPICKER_SEARCH_LABEL";

    public static String VALUEPICKER_SEARCH_VALUE = "VALUEPICKER_SEARCH_VALUE";

    public static String VALUEPICKER_SEARCH_BUTTON = "VALUEPICKER_SEARCH_BUTTON";

    public static String VALUEPICKER_SEARCH_APPLY = "VALUEPICKER_SEARCH_APPLY";

    public static String VALUEPICKER_SEARCH_CANCEL = "VALUEPICKER_SEARCH_CANCEL";

    private String onChange;

    private String onFocus;

    private String onBlur;

    /*
     * The result of the value picker to be used by a caller.
     */
    private Object selectedValue;

    private Object values;

    private Form formObject;

    private boolean formEnabled;

    private AJAXTableController tableController;

    private ValuePicker valuePicker;

    /*
     * The master value picker id.
     */
    private String valuePickerId;

    /**
     * @param valueProvider
     *            The content for the source box.
     * @param selectionMode
     *            The number of items users can select.
     * @param valuePicker
     *            The master value picker.
     * @param locale
     *            The locale.
     */
    public ValuePickerSearch(ValueProviderInterface valueProvider, int selectionMode,
            ValuePicker valuePicker, Locale locale)
    {

        // valuePicker must be non-null: its id is read here, and the steps below read its style
        // map, form object and data type.
        this.selectionMode = selectionMode;
        this.valueProvider = valueProvider;
        this.setTemplateKey("Value_Picker_Search");

        this.setTemplateDictionary(new HashMap<String, String>());
        this.setObjectDataProperty("selectedValue");

        this.setId(Util.getName("vps"));

        /* Keep a reference to the master value picker */
        this.valuePicker = valuePicker;
        this.valuePickerId = valuePicker.getId();
        // Order matters: the search components go in before the source component, and both need
        // this.valuePicker already assigned.
        this.addSearchComponents();
        this.addSearchSourceComponent();
    }

    /**
     * See setLocale
     */
    protected void setLocaleDependentProperties(Locale locale)
    {
        super.setLocaleDependentProperties(locale);
        _setLocaleDependentProperties(locale);
    }

    /**
     * Updates primitive value picker components that are internationalized.
     * 
     * @param valueProvider The value provider of the calling tree composite
     * @param currentLocale The current locale
     */
    public void updateComponents(ValueProviderInterface valueProvider, Locale currentLocale)
    {
        // The new provider takes effect at the next write, where the table model is rebuilt from
        // it.
        this.valueProvider = valueProvider;

        // Each component is checked for null so this can run before addSearchComponents has
        // created them.
        if (this.searchChoice != null)
        {
            this.searchChoice.setModel(this.getSearchChoiceModel(currentLocale));
        }

        if (this.searchButton != null)
        {
            this.searchButton.setLabel(RB.getStringResource(RB_KEY, "search.txt", currentLocale));
        }

        if (this.searchLabel != null)
        {
            this.searchLabel.setText(RB.getStringResource(RB_KEY, "searchLabel.txt", currentLocale));
        }
    }

    /*
     * Updates primitive value picker components that are internationalized.
     */
    private void _setLocaleDependentProperties(Locale currentLocale)
    {
        this.updateComponents(this.valueProvider, currentLocale);
    }

    /*
     * Returns a new ComboBoxModel that is used to generate the search options.
     */
    private ComboBoxModel getSearchChoiceModel(Locale locale)
    {
        // Options appear in the order added, with "contains" first. Each item pairs a localized
        // label with the operator string sent on search.
        ComboBoxModel model = new DefaultComboBoxModel();

        ((DefaultComboBoxModel) model).addElement(new Item(RB.getStringResource(RB_KEY,
                "contains.txt", locale), SearchCriteria.OPERATOR_CONTAINS.toString()));
        ((DefaultComboBoxModel) model).addElement(new Item(RB.getStringResource(RB_KEY,
                "equalTo.txt", locale), SearchCriteria.OPERATOR_EQUAL.toString()));
        ((DefaultComboBoxModel) model).addElement(new Item(RB.getStringResource(RB_KEY,
                "startWith.txt", locale), SearchCriteria.OPERATOR_STARTS_WITH.toString()));
        ((DefaultComboBoxModel) model).addElement(new Item(RB.getStringResource(RB_KEY,
                "endWith.txt", locale), SearchCriteria.OPERATOR_ENDS_WITH.toString()));
        ((DefaultComboBoxModel) model).addElement(new Item(RB.getStringResource(RB_KEY,
                "match.txt", locale), SearchCriteria.OPERATOR_MATCH_PATTERN.toString()));
        return model;
    }

    /*
     * Adds search components.
     */
    public void addSearchComponents()
    { 
        this.searchChoice = new ChoiceBox();

        this.searchValue = new TextEntry();

        this.searchButton = new Button();

        this.searchLabel = new Label();
        
        /* Register the components */
        this.setComponent(ValuePickerSearch.VALUEPICKER_SEARCH_CHOICE, this.searchChoice);
        this.setComponent(ValuePickerSearch.VALUEPICKER_SEARCH_VALUE, this.searchValue);
        this.setComponent(ValuePickerSearch.VALUEPICKER_SEARCH_BUTTON, this.searchButton);

        /* The search label style info should be the same as the master value picker */
        this.searchLabel.setStyleInfo((StyleInfo)this.valuePicker.getStyleMap().get(ValuePicker.VALUEPICKER_LABEL_STYLE));
        
        this.setComponent(ValuePickerSearch.VALUEPICKER_SEARCH_LABEL, this.searchLabel);
    }

    /*
     * Adds features to the TableView
     */
    public void addTableFeatures(TableView tv)
    {
        // Add the features only if the table view does not already have a
        // controller.

        if (tv.getFeatures().find(AJAXTableController.class) == null)
        {
            // Runs only when the table has no AJAXTableController, so repeated writes never
            // register a second controller or renderer attribute.
            this.tableController = AJAXTableController.save(tv, this.getRequest());

            /* Set update row selections to true */
            this.tableController.setUpdateRowSelections(true);
            
            // Show no text when the table has no rows
            CellContentsNoRowsRenderer renderer = tv.getDefaultNoRowsRenderer();
            // Assumes the table's default no-rows renderer is a CellContentsNoRowsRenderer; any
            // other type fails the cast.
            renderer.setText("");

            // Ordered multiple selection gets the same row selection mode as multiple selection.
            if (this.selectionMode == ValuePickerSearch.MULTIPLE_SELECTION
                    || this.selectionMode == ValuePickerSearch.ORDERED_MULTIPLE_SELECTION)
            {
                // Multiple row selection
                this.tableController.getRowSelections().setSelectionMode(2);

                // In multiple selection, double-click adds the row
                DefaultTableCellRenderer defaultRenderer = (DefaultTableCellRenderer) tv.getDefaultRenderer();
                // The handler calls "<master picker id>_Obj.add()", the same object used by the
                // search button.
                defaultRenderer.setCustomAttributes("onDblClick='" + this.valuePickerId + "_Obj.add();'");
            }
            else
            {
                // Single row selection
                this.tableController.getRowSelections().setSelectionMode(1);
            }

            // Ensure that the tableId is set instead of the name
            this.tableController.setContainerId(tv.getContainerId());

            // Register the controller with the table view.
            tv.getFeatures().add(this.tableController);
        }
    }

    /**
     * Updates valuePickerId and sets the ids of the search components for
     * each valuePicker write.
     */
    private void updateValuePickerId()
    {
        // Ids are rebuilt from the master's current id on every write. For example, master id
        // "vp1" gives "vp1_searchChoice", "vp1_searchValue" and "vp1_searchButton".
        this.valuePickerId = this.valuePicker.getId();
        
        this.searchChoice.setId(this.valuePickerId + "_searchChoice");
        this.searchValue.setId(this.valuePickerId + "_searchValue");
        this.searchButton.setId(this.valuePickerId + "_searchButton");

        // sourceComponent must be non-null here. write calls this before it re-reads the
        // registered source component.
        this.sourceComponent.setId(this.valuePickerId + "_valuePickerSourceSearch");
    }
    
    /*
     * Sets up the tableview for writing.
     */
    public void prepareSourceForWrite()
    {
        if (this.sourceComponent instanceof TableViewComposite)
        {
            TableView tv = (TableView) ((TableViewComposite) this.sourceComponent).getComponent("TABLEVIEW_TABLEDATA");

            // Give the table view its own id
            tv.setId(this.getId() + "vpsTable");

            // Add features
            this.addTableFeatures(tv);
        }
    }

    /**
     * Writes the value picker component.
     * 
     * @param out The PrintWriter to send the output
     */
    public void write(PrintWriter out) throws IOException
    {
        // Any exception is logged and swallowed, so write never throws and may leave partial
        // output already sent.
        try
        {
            this.updateValuePickerId();

            // The registered component replaces the field, so a source set through setComponent is
            // the one written.
            this.sourceComponent = this.getComponent(VALUEPICKER_SOURCE_COMPONENT);
          
            this.sourceComponent.setRequest(this.getRequest());
            this.sourceComponent.setResponse(this.getResponse());
            
            if (this.sourceComponent instanceof TableViewComposite)
            {              
                ((TableViewComposite) this.sourceComponent).getStyleMap()
                        .put("TABLEVIEW_CONTENT_STYLE",
                                new StyleInfo("valuePickerSource valuePickerSearchTable"));
                ((TableViewComposite) this.sourceComponent).getStyleMap().put(
                        "TABLEVIEW_CONTAINER_STYLE",
                        new StyleInfo("valuePickerFixedSourceSize valuePickerSearchTable"));
                
                ((TableViewComposite) this.sourceComponent).setAJAXControllerURL(this.getAJAXControllerURL());
                TableView tv = (TableView) ((TableViewComposite) this.sourceComponent)
                        .getComponent("TABLEVIEW_TABLEDATA");
                tv.setLockColumnHeaders(false);
                tv.setRowHeaderVisible(false);
                
                // A fresh adapter is built on every write, so provider changes show without
                // rebuilding the table.
                ValueProviderModelAdapter modelAdapter = new ValueProviderModelAdapter(
                        this.valueProvider, 603, null, 100, this
                                .getLocale());
                /*
                 * Does my valuepicker have a tree source component?
                 */
                boolean tree = false;
                // The master is a called picker only when it has a caller id. The caller is looked
                // up in the session by that id, and a missing entry counts as no tree.
                if (this.valuePicker.getCallerId() != null)
                {

                    ValuePicker caller = (ValuePicker) ComponentSessionManager.getSessionManager(
                            this.valuePicker.getRequest()).get(this.valuePicker.getCallerId());
                    if (caller != null
                            && caller
                                    .getComponent(ValuePicker.VALUEPICKER_SOURCE_COMPONENT) instanceof AjaxTreeView)
                    {
                        tree = true;
                    }
                }
                valuePicker.setTableModelColumns(modelAdapter, this.valueProvider, tree, this
                        .getLocale());
                
                // Show the column header only if the value is displayed or the caller has a tree source.
                tv.setColumnHeaderVisible(this.valueProvider.isValueDisplayed() || tree);
                try
                {
                    ((TableViewComposite) sourceComponent).setModel((TableModel) modelAdapter.getModel());
                }
                catch (ValueProviderException e)
                {
                    // On a provider failure the trace is printed and writing continues with the
                    // table's previous model.
                    e.printStackTrace();
                }
            }

            // Before each write, deselect rows that may have been previously
            // selected.
            if (this.tableController != null)
            {
                // Clearing here keeps rows selected in an earlier request from showing as selected
                // again.
                this.tableController.getRowSelections().clearSelection();
            }

            // The value picker script includes are written before the template that refers to
            // them.
            JavaScriptIncludeHandler.writeIncludes(out, "VALUEPICKER", this.getRequest());

            // Template ids come from the master id. For example, "vp1" gives "vp1_container",
            // "vp1_search" and "vp1_searchSource".
            this.getTemplateDictionary().put("ID", this.valuePickerId + "_container");

            this.getTemplateDictionary().put("SEARCH_ID", this.valuePickerId + "_search");
            this.getTemplateDictionary().put("SEARCH_SOURCE_ID",
                    this.valuePickerId + "_searchSource");

            // Add the method for the search
            if (this.searchButton != null)
            {
                // The search button calls the script object named after the master picker id, not
                // this component's id.
                this.searchButton.setOnClick(this.valuePickerId + "_Obj.search()");
            }

            if (this.sourceComponent != null)
            {
                // Runs after the model has been set, so the controller attaches to the table that
                // will be written.
                this.prepareSourceForWrite();
                if (this.sourceComponent instanceof JavaScriptEventHandlerInterface)
                {
                    // Each handler is passed on only when set, so a null here leaves the source's
                    // own handler in place.
                    if (this.getOnChange() != null)
                    {
                        ((JavaScriptEventHandlerInterface) this.sourceComponent)
                                .setOnChange(this.getOnChange());
                    }
                    if (this.getOnBlur() != null)
                    {
                        ((JavaScriptEventHandlerInterface) this.sourceComponent)
                                .setOnBlur(this.getOnBlur());
                    }
                    if (this.getOnFocus() != null)
                    {
                        ((JavaScriptEventHandlerInterface) this.sourceComponent)
                                .setOnFocus(this.getOnFocus());
                    }
                }
            }
            
            TemplateSupport.writeTemplate(this, null, out);
        }
        catch (Exception ex)
        {
            LoggerRepository2.getLogger(ValuePickerSearch.class.getName(), null).error(
                    ex.getMessage(), ex);
        }
    }

    /**
     * Returns the id of the source component that can be used to target
     * JavaScript methods to.
     */
    public String getSourceId()
    {
        // Returns null for any source that is not a TableViewComposite.
        if (this.sourceComponent instanceof TableViewComposite)
        {
            return ((TableViewComposite) this.sourceComponent).getComponent(
                    "TABLEVIEW_TABLEDATA").getId();
        }
        return null;
    }

    /**
     * Gets the image location.
     * 
     * @return location The image location
     */
    public String getImageLocation()
    {
        if (imageLocation != null)
        {
            return imageLocation;
        }
        // With no explicit location, falls back to the request-wide image location.
        return ComponentPropertyManager.getInstance(this.getRequest()).getImageLocation();
    }

    /**
     * Sets the image location.
     * 
     * @param imageLocation The image location
     */
    public void setImageLocation(String imageLocation)
    {
        this.imageLocation = imageLocation;
    }

    /**
     * Returns the value list used by this picker.
     */
    public ValueProviderInterface getValueProvider()
    {
        return this.valueProvider;
    }
 
    /**
     * Provides a composite that is pre-configured with a table view.
     */
    public TableViewComposite getDefaultTableView()
    {
        // The cell data type comes from the master picker, so table cells format values by that
        // type.
        sourceComponent = new ValuePickerTableViewComposite(valuePicker == null ? null
                : valuePicker.getDataType());
        TableView tv = (TableView) ((TableViewComposite) sourceComponent)
                .getComponent("TABLEVIEW_TABLEDATA");
        
        if (valuePicker.getFormObject() != null)
        {
            tv.setFormEnabled(false);
            tv.setFormObject(valuePicker.getFormObject());
        }
        // Registering under VALUEPICKER_SOURCE_COMPONENT lets write find this composite later.
        this.setComponent(ValuePickerSearch.VALUEPICKER_SOURCE_COMPONENT, sourceComponent);

        return (TableViewComposite) sourceComponent;
    }

    /**
     * Adds the source component, which is a TableViewComposite by default.
     */
    public void addSearchSourceComponent()
    {
        // Creates the default table only when no source exists yet. A second call keeps the
        // existing source.
        if (this.sourceComponent == null)
        {
            this.sourceComponent = this.getDefaultTableView();
        }
    }

    /**
     * @return Returns the onBlur.
     */
    public String getOnBlur()
    {
        return this.onBlur;
    }

    /**
     * @param onBlur The onBlur to set.
     */
    public void setOnBlur(String onBlur)
    {
        this.onBlur = onBlur;
    }

    /**
     * @return Returns the onChange.
     */
    public String getOnChange()
    {
        return this.onChange;
    }

    /**
     * @param onChange The onChange to set.
     */
    public void setOnChange(String onChange)
    {
        this.onChange = onChange;
    }

    /**
     * @return Returns the onFocus.
     */
    public String getOnFocus()
    {
        return this.onFocus;
    }

    /**
     * @param onFocus The onFocus to set.
     */
    public void setOnFocus(String onFocus)
    {
        this.onFocus = onFocus;
    }

    /**
     * Gets the selected value of the value picker search.
     * 
     * @return the selectedValue The value.
     */
    public Object getSelectedValue()
    {
        return selectedValue;
    }

    /**
     * Sets the value of the selected value of value picker search.
     * 
     * @param selectedValue The value
     */
    public void setSelectedValue(Object selectedValue)
    {
        // In single selection a non-null value is pushed to the source, and for an array only
        // element 0 is used. An empty array throws here; null leaves the source's data unchanged.
        if (this.selectionMode == ValuePickerSearch.SINGLE_SELECTION)
        {
            if (selectedValue != null)
            {
                if (selectedValue instanceof Object[])
                {
                    ((BaseTransformation) sourceComponent).setObjectData(((Object[]) selectedValue)[0]);
                }
                else
                {
                    ((BaseTransformation) sourceComponent).setObjectData(selectedValue);
                }
            }
        }
        else 
        {
            // In multiple selection a null value clears the table model. A non-null value is only
            // stored.
            if (selectedValue == null) {            
                this.sourceComponent = this.getComponent(VALUEPICKER_SOURCE_COMPONENT);
                if (sourceComponent instanceof TableViewComposite) {
                    ((TableViewComposite) sourceComponent).setModel(null);
                }
            }
        }
        // The value is stored in every mode. It is the property named by setObjectDataProperty in
        // the constructor.
        this.selectedValue = selectedValue;
    }

    /**
     * @return Returns the values.
     */
    public Object getValues()
    {
        return values;
    }

    /**
     * @return Returns the selectionMode.
     */
    public int getSelectionMode()
    {
        return selectionMode;
    }

    /**
     * Sets the Form for the ValuePicker.
     * 
     * @param form The Form
     */
    public void setFormObject(Form form)
    {
        this.formObject = form;
    }

    /**
     * Gets the Form for the ValuePicker.
     * 
     * @return the formObject
     */
    public Form getFormObject()
    {
        return formObject;
    }

    /**
     * Indicates whether the value picker is form enabled.
     * 
     * @return TRUE if the value picker is form enabled.
     */
    public boolean isFormEnabled()
    {
        return formEnabled;
    }

    /**
     * Sets whether the value picker is form enabled.
     * 
     * @param formEnabled TRUE if the value picker is form enabled.
     */
    public void setFormEnabled(boolean formEnabled)
    {
        this.formEnabled = formEnabled;
    }

    /**
     * @param valueProvider the valueProvider to set
     */
    public void setValueProvider(ValueProviderInterface valueProvider)
    {
        if (this.valuePicker != valueProvider)
        {
            this.valueProvider = valueProvider;
        }
    }
}
