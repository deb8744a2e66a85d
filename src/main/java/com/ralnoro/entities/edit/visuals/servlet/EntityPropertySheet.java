/*
 * Renders an editable HTML property sheet for a remote entity. An EntityToTableModelAdapter gives
 * one row per attribute of an attribute group, and a TableView shows those rows, each with an
 * editor chosen from the attribute's descriptor. setModel builds the adapter;
 * createAttributeEditors then picks each editor, adds built-in validators by SQL type code and
 * installs editors and renderers in the table; when subgroups are shown, populateComboBox fills a
 * group selector once. write passes the request, response and locale to every child, applies the
 * posted group choice and expert toggle, and prints the combo form, the table and the expert form.
 * showExpertButton must run before setModel for its effect on the combo to apply.
 */
package com.ralnoro.entities.edit.visuals.servlet;

import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.entities.AttributeDescriptorInterface;
import com.ralnoro.entities.AttributeGroup;
import com.ralnoro.entities.AttributeGroupInterface;
import com.ralnoro.entities.AttributeTypeInterface;
import com.ralnoro.entities.AttributeTypeUtility;
import com.ralnoro.entities.EntityUtil;
import com.ralnoro.entities.RemoteEntityInterface;
import com.ralnoro.entities.edit.models.EntityToTableModelAdapter;
import com.ralnoro.entities.edit.visuals.AttributeValueEditorInterface;
import com.ralnoro.entities.edit.visuals.EntityEditors;
import com.ralnoro.entities.persist.ConfigurationXMLPersistenceUtility;
import com.ralnoro.entities.persist.ParsedConfigurationXMLObject;
import com.ralnoro.servlet.tbeans.BaseActionTransformation;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.form.html.ChoiceBox;
import com.ralnoro.servlet.tbeans.form.html.Form;
import com.ralnoro.servlet.tbeans.form.html.Hidden;
import com.ralnoro.servlet.tbeans.form.html.PushButton;
import com.ralnoro.servlet.tbeans.html.Label;
import com.ralnoro.servlet.tbeans.tableview.TableCellContentsEditor;
import com.ralnoro.servlet.tbeans.tableview.TableCellEditor;
import com.ralnoro.servlet.tbeans.tableview.TableCellRenderer;
import com.ralnoro.servlet.tbeans.tableview.TableColumn;
import com.ralnoro.servlet.tbeans.tableview.html.CellContentsTextEntryEditor;
import com.ralnoro.servlet.tbeans.tableview.html.DefaultTableCellEditor;
import com.ralnoro.servlet.tbeans.tableview.html.TableView;
import com.ralnoro.servlet.tbeans.util.validators.DateStringValidator;
import com.ralnoro.servlet.tbeans.util.validators.HexColorStringValidator;
import com.ralnoro.servlet.tbeans.util.validators.IntegerInputValidator;
import com.ralnoro.servlet.tbeans.util.validators.NumericInputValidator;
import com.ralnoro.servlet.tbeans.util.validators.RequiredStringValidator;
import com.ralnoro.text.Message;
import com.ralnoro.util.Classes;
import com.ralnoro.util.Util;
import com.ralnoro.util.validators.CompositeValidator;
import com.ralnoro.util.validators.GenericValidatorInterface;

import java.io.IOException;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.DefaultComboBoxModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class EntityPropertySheet extends BaseActionTransformation
{
    /**
     * Prefix for this class's keys in the RB resource lookups, such as the expert button labels
     * and the text for an unnamed group.
     */
    public static final String RB_KEY = "EntityPropertySheet.";
    public static String SHOW_EXPERT = "ShowExpert";
    public static final String HIDE_EXPERT = "HideExpert";
    /**
     * Class name of the registered string editor for the "Servlet" context, resolved once when the
     * class loads; used for modifiable attributes that get no more specific editor.
     */
    protected static final String DEFAULT_EDITOR = 
      EntityEditors.getEditorClassName(
        EntityEditors.STRING_EDITOR, "Servlet");
    /**
     * Class name of the registered static string editor for the "Servlet" context;
     * createDefaultEditor uses it for attributes that are not modifiable, so they show as
     * read-only text.
     */
    protected static final String LABEL_EDITOR = 
      EntityEditors.getEditorClassName(
        EntityEditors.STATIC_STRING_EDITOR, "Servlet");

    /**
     * Prefix handed to Util.getName to build this sheet's id; the ids of the child elements are
     * derived from that id by suffixes such as "_tv".
     */
    private static final String NAME_PREFIX = "epp";

    /**
    * The entity model presented by the property sheet.
    */
    protected RemoteEntityInterface model;

    /**
    * The visual object in charge of displaying the data.
    */
    protected TableView tableView;

    /**
    * The model implementation used with the table in the property
    * sheet.
    */
    protected EntityToTableModelAdapter tableModel;

    /**
     * Group whose attributes are listed; setModel replaces it with the group chosen in the combo
     * or, when none is given, with the entity's own group.
     */
    protected AttributeGroup attributeGroup;

    /**
    * The URL to save the data to when the user clicks Submit.
    */
    protected String URLName;

    /**
    * The label for the "No Default" value selection item in the 
    * combo box.
    */
    private String noDefaultValueSetString;

    /**
    * the container for the group combo box
    */
    private ChoiceBox groupCombo;

    /**
    * the label that appears in the cell area if there are no attributes
    * displayed
    */
    private Label noAttributesDisplayedArea;

    /**
     * Maps each display name in the group combo to its group, so write can turn the posted
     * "groupChoiceBox" value back into a group. A later group with the same name replaces the
     * earlier entry here.
     */
    protected HashMap nameMappings;
    /**
     * Set once a ComboValueEditor has been created; setModel then passes noDefaultValueSetString
     * on to the table model.
     */
    protected boolean noDefaultValueSetSpecified;

    /**
     * Whether the group combo is built and shown; read by setModel and by write.
     */
    private boolean displaySubgroups;
    /**
     * Whether expert groups are included in the adapter; write flips it when the expert form posts
     * its hidden value.
     */
    private boolean displayExpertGroups;
    /**
     * Keeps populateComboBox to a single run, because write calls setModel again each time a group
     * is chosen.
     */
    private boolean comboPopulated;
    /**
     * False until the first write that has an expert button; that first write only sets it, so the
     * posted toggle value is read on later writes only.
     */
    protected boolean expertButtonHasBeenClicked;

    /**
     * Maps each attribute descriptor to its editor; filled by createAttributeEditors and handed to
     * the table model. It is created once in initialize and never cleared, so entries from earlier
     * setModel calls remain unless the same descriptor is seen again.
     */
    protected Map editorMappings;
    protected PushButton expertButton;
    protected NumericInputValidator numericValidator;
    protected HexColorStringValidator colorValidator;
    protected DateStringValidator dateValidator;
    /**
     * Carries SHOW_EXPERT or HIDE_EXPERT inside the expert form; its posted value tells write
     * which way to toggle.
     */
    protected Hidden hiddenElementForExpertButton;

    /**
     * Every constructor sets the id first, because initialize derives the ids of the table and the
     * hidden field from getId.
     */
    public EntityPropertySheet()
    {
        setId(Util.getName(NAME_PREFIX));
        initialize();
    }

    public EntityPropertySheet(String URLName)
    {
        setId(Util.getName(NAME_PREFIX));
        // The URL must be stored before initialize, which copies it into the form action only when
        // it is non-null.
        this.URLName = URLName;
        initialize();
    }

    public EntityPropertySheet(Locale locale)
    {
        setId(Util.getName(NAME_PREFIX));
        // tableModel does not exist yet, so setLocale here only records the locale on the
        // superclass.
        setLocale(locale);
        initialize();
    }

    public EntityPropertySheet(String URLName, Locale locale)
    {
        setId(Util.getName(NAME_PREFIX));
        this.URLName = URLName;
        setLocale(locale);
        initialize();
    }
    
    public EntityPropertySheet(boolean displaySubgroups)
    {
        setId(Util.getName(NAME_PREFIX));
        this.displaySubgroups = displaySubgroups;
        initialize();
    }
    public EntityPropertySheet(boolean displaySubgroups,
                               boolean displayExpertGroups)
    {
        setId(Util.getName(NAME_PREFIX));
        this.displaySubgroups = displaySubgroups;
        this.displayExpertGroups = displayExpertGroups;
        initialize();
    }

    /**
     * Builds the TableView with editing and form validation turned on, plus the hidden field used
     * by the expert toggle. The group combo, its label and the expert button are created later, by
     * populateComboBox and showExpertButton.
     */
    protected void initialize()
    {
        tableView = new TableView();
        // With no URL the form keeps whatever action TableView gives it; setURL can set one later.
        if (URLName != null)
        {
            Form form = tableView.getFormObject();
            form.setAction(URLName);
        }
        tableView.setId(getId() + "_tv");

        tableView.setBorderWidth(1);
        tableView.getEditController().setEditEnabled(true);
        tableView.getFormObject().setValidationEnabled(true);

        editorMappings = new HashMap();

        hiddenElementForExpertButton = new Hidden();
        // The name "expertButtonInformation" must match the request parameter that write reads
        // back.
        hiddenElementForExpertButton.setName("expertButtonInformation");
        hiddenElementForExpertButton.setId(getId()+ "_expertButtonInformation");
   }

   /**
    * Restyles the table for a dialog: no column headers, small padding and spacing, no border, and
    * single-row editing turned off. Does nothing when tableView is null.
    */
   public void configureDialogMode()
   {
       if(tableView != null)
       {
           tableView.setColumnHeaderVisible(false);
           tableView.setCellPadding(2);
           tableView.setCellSpacing(2);
           tableView.setBorderWidth(0);
           tableView.getEditController().setSingleRowEditingEnabled(false);
       }
   }

   public RemoteEntityInterface getModel()
   {
       return model;
   }
   
   /**
    * Creates the submit button that toggles expert groups. Its label and the hidden value name the
    * action the next click asks for: while expert groups are displayed the label is the hide text
    * and the hidden value HIDE_EXPERT, otherwise the show text and SHOW_EXPERT.
    */
   public void showExpertButton()
   {
       expertButton = new PushButton();
       expertButton.setName("expertButton");
       expertButton.setId(getId() + "_expertButton");
       expertButton.setType("submit");
       if(displayExpertGroups)
       {
           expertButton.setLabel(RB.getStringResource(RB_KEY,
                                             "hideExpert.txt", getLocale()));
           hiddenElementForExpertButton.setText(HIDE_EXPERT);
       }
       else
       {
           expertButton.setLabel(RB.getStringResource(RB_KEY, 
                                             "showExpert.txt", getLocale()));
           hiddenElementForExpertButton.setText(SHOW_EXPERT);
       }       
   }
    
    /**
     * Binds the sheet to an entity and group: builds the table model, then an editor per attribute
     * name, then installs both in the table. A null group falls back to the entity's own group; a
     * RemoteException there is swallowed and leaves the group null. With a null entity only the
     * action provider and group are set, and the combo may still be built.
     */
    public void setModel(RemoteEntityInterface entityModel,
                         AttributeGroupInterface ag)
    {
        if(getActionProvider() == null)
        {
            setActionProvider(new HttpActionProvider());
        }
        // The cast requires the caller to pass an AttributeGroup implementation or null.
        attributeGroup = (AttributeGroup)ag;
        if(entityModel != null)
        {
            model = entityModel;
            if(attributeGroup == null)
            {
                try
                {
                    attributeGroup = 
                      (AttributeGroup)model.getAttributeGroup();
                }
                catch(RemoteException e)
                {
                }
            }
            // The adapter must exist before createAttributeEditors, which reads its attribute
            // names, and editorMappings must be filled before setEditorMappings hands them over.
            tableModel = new EntityToTableModelAdapter(model, 
                attributeGroup, displaySubgroups, displayExpertGroups);
            tableModel.setContext("Servlet");
            createAttributeEditors();
            tableModel.setEditorMappings(editorMappings);
            // Applied only when some attribute got a ComboValueEditor; the string comes from the
            // last such editor created.
            if(noDefaultValueSetSpecified)
            {
                tableModel.setNoDefaultValueSetString(noDefaultValueSetString);
            }
            tableModel.setLocale(getLocale());
            tableView.setModel(tableModel);
            // The table's edit column is added as an extra column once the model is set.
            TableColumn tc = tableView.getEditColumn();
            tableView.addColumn(tc);
        }
        if(displaySubgroups && !comboPopulated)
        {
           populateComboBox();
        }
    } 

    /**
     * Builds the group ChoiceBox from a preorder walk of the group tree, so each parent is listed
     * before its subgroups. Changing the selection submits the form with id getId() + "_f1", which
     * write prints around the combo.
     */
    protected void populateComboBox()
    {
        groupCombo = new ChoiceBox();
        groupCombo.setName("groupChoiceBox");
        groupCombo.setId(getId() + "_groupChoiceBox");
        groupCombo.setOnChange(getId() + "_f1.submit()");
        noAttributesDisplayedArea = new Label();
        noAttributesDisplayedArea.setId(getId() + "_label");

        nameMappings = new HashMap();
       
        DefaultComboBoxModel groupModel = new DefaultComboBoxModel();
        DefaultTreeModel groups = null;
        // Expert groups enter the tree when they are displayed or when an expert button exists, so
        // with a button the combo lists them even before the user turns them on.
        if(displayExpertGroups)
        {
            groups = EntityUtil.getAttributeGroupsTreeModel(attributeGroup,
                                                            true);
        }
        else
        {
            if(expertButton == null)
            {
                groups = EntityUtil.getAttributeGroupsTreeModel(attributeGroup,
                                                                false);
            }
            else
            {
                groups = EntityUtil.getAttributeGroupsTreeModel(attributeGroup,
                                                                true);
            }
        }
       
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)groups.getRoot();
        Enumeration nodes =  root.preorderEnumeration();


        String groupName = null;
        int attributeCount = 0;
        DefaultMutableTreeNode node = null;

        while(nodes.hasMoreElements())
        {
            node = (DefaultMutableTreeNode)nodes.nextElement();

            if(node.getUserObject() instanceof AttributeGroupInterface)
            {
                // have to show the node if the count for it is greater
                // than zero rather than only showing leaf nodes so that
                // we don't have to ensure that the Attributes get placed
                // in the leaf nodes instead of the AttributeGroups
                attributeCount = ((AttributeGroupInterface)(node.
                                 getUserObject())).count(false);
         
               // Example: a group with no attributes of its own but with subgroups is listed; a
               // leaf group whose count is 0 is skipped.
               if(attributeCount > 0 || !node.isLeaf())
               {
                    groupName = ((AttributeGroupInterface)(node.
                                 getUserObject())).getName();
                    // An unnamed group gets a name formatted from a resource pattern and its
                    // hashCode, so it still has a key in nameMappings.
                    if(groupName == null)
                    {
                       groupName = Message.format(RB.getStringResource(
                           RB_KEY, "unidentifiedGroup.pd.txt", getLocale()),
                           new Integer(((AttributeGroupInterface)(node.
                           getUserObject())).hashCode()));
                    }
                    nameMappings.put(
                    groupName, (AttributeGroupInterface)(node.
                      getUserObject()));
                    groupModel.addElement(groupName);
                }
            }
        }
        // Set before the combo model is attached; setModel checks this flag so later calls keep
        // the existing combo and name mappings.
        comboPopulated = true;
        groupCombo.setModel(groupModel);
    }

    /**
     * Looks up the entity's own group and delegates to the two-argument form. If getAttributeGroup
     * throws a RemoteException only model is changed; a null entity delegates with both arguments
     * null.
     */
    public void setModel(RemoteEntityInterface entityModel)
    {
        if(entityModel != null)
        {
            model = entityModel;
            try
            {
                attributeGroup = 
                  (AttributeGroup)entityModel.getAttributeGroup();
                setModel(entityModel, attributeGroup);
            }
            catch(RemoteException e)
            {

            }
        }
        else
        {
            setModel(null, null);
        }
    }

    /**
     * For each attribute name, in table order, picks an editor, adds built-in validators when none
     * are configured, and installs the editor and its renderer in the table. Choice order: the
     * descriptor's "Servlet" editor class; on ClassNotFoundException that name as a registered
     * editor key; with no name, a combo editor when the configuration XML has enumeration items;
     * otherwise createDefaultEditor.
     */
    protected void createAttributeEditors()
    {
        // The cast requires the adapter to return an ArrayList; the index i also gives the table
        // row, as i + 1.
        ArrayList al = (ArrayList)tableModel.getAttributeNames();
        int listSize = al.size(); 

        AttributeValueEditorInterface editor = null;
        Class editorClass = null;
 
        String editorName = null;

        // Create an editor for each attribute name in the table model 
        for(int i = 0; i < listSize; i++)
        {
            // get the AttributeDescriptor
            AttributeDescriptorInterface adi = attributeGroup.
                 getAttributeDescriptor((String)(al.get(i)), true);
            AttributeTypeInterface ati =  adi.getType();
            if(adi == null)
            {
               editorName = null;
            }
            else
            {
              editorName = adi.getEditor("Servlet");
            }
            // create the appropriate editor only if we are able to load
            // the class for the editor that is specified; otherwise,
            // use the default; null value for editor allowed
            try
            {
                if(editorName == null)
                {
                   // Without a named editor the configuration XML decides; when there is no
                   // configuration at all the default editor is used.
                   String configXMLString = adi.getConfigurationXML(); 
                   if(configXMLString == null)
                   {
                        editorClass = 
                          Classes.loadClass(DEFAULT_EDITOR, null, this);
                        editor =  createDefaultEditor(adi);
                   }
                   else
                   {
                        ParsedConfigurationXMLObject configXML = 
                          ConfigurationXMLPersistenceUtility.
                             createParsedConfigurationXMLObject(
                                                           configXMLString);
                        // When the parsed configuration lists enumeration items, the registered
                        // combo editor is used instead of a text editor.
                        if(configXML.getEnumerationItems() != null)
                        {
                            String editorClassName = 
                               EntityEditors.getEditorClassName(
                                    EntityEditors.COMBO_EDITOR, 
                                    "Servlet");
                            editorClass = 
                               Classes.loadClass(editorClassName, null, this);    
                            editor =
                             (AttributeValueEditorInterface)(editorClass.
                               newInstance());
                        }
                        else
                        {
                            // use default only if nothing else was specified
                            editorClass = 
                              Classes.loadClass(DEFAULT_EDITOR, null, this);
                            editor = createDefaultEditor(adi);
                        }
                    }
                }
                else
                {
                    // A named editor class is created with its no-argument constructor; a
                    // ComboValueEditor also supplies the no-default label later passed to the
                    // table model.
                    editorClass = Classes.loadClass(editorName, null, this);
                    editor = (AttributeValueEditorInterface)
                                (editorClass.newInstance());
                    if(editor instanceof ComboValueEditor)
                    {
                        noDefaultValueSetSpecified = true;
                        noDefaultValueSetString = 
                               ((ComboValueEditor)editor).
                                   getNoDefaultValueSetString();
                    }
                }
            }
            catch(java.lang.ClassNotFoundException cnfe)
            {
                // if the class can't be loaded, check for registered 
                // editor base on name, if not, then use the default
                String className = EntityEditors.getEditorClassName(
                                         editorName, 
                                             "Servlet");
                // The editor name was not a loadable class, so it is tried as a key of the
                // registered editors; when that lookup gives null, or the class fails to load or
                // instantiate, createDefaultEditor is used.
                if(className != null)
                {
                    try 
                    {
                        editorClass = Classes.loadClass(className, 
                                                        null, this);
                        editor = (AttributeValueEditorInterface)
                             (editorClass.newInstance());
                        if(editor instanceof ComboValueEditor)
                        {
                            noDefaultValueSetSpecified = true;
                            noDefaultValueSetString = 
                             ((ComboValueEditor)editor).
                                  getNoDefaultValueSetString();
                        }
                    } 
                    catch(Exception e)
                    {
                        editor = createDefaultEditor(adi);
                    }
                }
                else
                {
                    editor = createDefaultEditor(adi);
                }
               
            }
            catch(InstantiationException ie)
            {
                // Instantiation and access failures also fall back to the default editor.
                editor =  createDefaultEditor(adi);
            }
            catch(IllegalAccessException ie)
            {
                editor = createDefaultEditor(adi);
            }
            finally
            {
				// Runs after every branch, including the catch blocks. Built-in validators go only
				// to text entry editors whose type is known and whose descriptor's "Servlet"
				// validator list is non-null and empty, so configured validators take precedence.
				if (editor instanceof CellContentsTextEntryEditor && ati != null)
				{
					// Based on the type of the underlying attribute,
					// request the built in validators; if someone has supplied
					// a validator for the attribute, use that; if not, use
					// one of the built in ones based on data type

					ArrayList validators = (ArrayList) adi
							.getValidators("Servlet");

					// Branches by SQL type code, checked in order; each message is the attribute
					// label, a space, then the localized resource text, except for dates.
					if (validators != null && validators.size() == 0)
					{
						String msgCode = null;
						Message msgObject = null;
						// A required attribute of type code 12 gets only a required-value check
						// here.
						if (ati.getSQLType() == 12
								&& adi.isRequired())
						{
							RequiredStringValidator requiredStringValidator = new RequiredStringValidator();
							msgCode = com.ralnoro.servlet.tbeans.util.validators.RB.getStringResource("RequiredStringValidator.", "required.txt");
							msgObject = new Message(adi.getLabel(getLocale())
									+ " " + msgCode);
							requiredStringValidator
									.setValidationMessage(msgObject);
							((CellContentsTextEntryEditor) editor)
									.setValidator(requiredStringValidator);
						}
						else if (ati.getSQLType() == 6)
						{
							// Type code 6 gets numeric format checking.
							NumericInputValidator numericValidator = new NumericInputValidator();
							msgCode = com.ralnoro.servlet.tbeans.util.validators.RB.getStringResource("NumericInputValidator.", "numeric.txt");
							msgObject = new Message(adi.getLabel(getLocale())
									+ " " + msgCode);
							numericValidator.setValidationMessage(msgObject);
							if (adi.isRequired())
							{
								// For a required attribute a CompositeValidator holds the required
								// check first and the format check second; the integer, date and
								// colour branches repeat this pattern.
								CompositeValidator compositeValidator = new CompositeValidator();
								RequiredStringValidator requiredStringValidator = new RequiredStringValidator();
								msgCode = com.ralnoro.servlet.tbeans.util.validators.RB.getStringResource("RequiredStringValidator.", "required.txt");
								msgObject = new Message(adi.getLabel(getLocale())
										+ " " + msgCode);
								requiredStringValidator.setValidationMessage(msgObject);
								compositeValidator
										.addValidator(requiredStringValidator);
								compositeValidator
										.addValidator(numericValidator);
								((CellContentsTextEntryEditor) editor)
										.setValidator(compositeValidator);
							}
							else
							{
								((CellContentsTextEntryEditor) editor)
										.setValidator(numericValidator);
							}
						}
						else if (ati.getSQLType() == 4)
						{
							// Type code 4 gets integer checking, wrapped with the required check
							// when the attribute is required.
							IntegerInputValidator integerValidator = new IntegerInputValidator();
							msgCode = com.ralnoro.servlet.tbeans.util.validators.RB.getStringResource("IntegerInputValidator.", "invalidInteger.txt");
							msgObject = new Message(adi.getLabel(getLocale())
									+ " " + msgCode);
							integerValidator.setValidationMessage(msgObject);
							if (adi.isRequired())
							{
								CompositeValidator compositeValidator = new CompositeValidator();
								RequiredStringValidator requiredStringValidator = new RequiredStringValidator();
								msgCode = com.ralnoro.servlet.tbeans.util.validators.RB.getStringResource("RequiredStringValidator.", "required.txt");
								msgObject = new Message(adi.getLabel(getLocale())
										+ " " + msgCode);
								requiredStringValidator.setValidationMessage(msgObject);
								compositeValidator.addValidator(requiredStringValidator);
								compositeValidator.addValidator(integerValidator);
								((CellContentsTextEntryEditor) editor).setValidator(compositeValidator);
							}
							else
							{
								((CellContentsTextEntryEditor) editor).setValidator(integerValidator);
							}
						}
						else if (ati.getSQLType() == 91)
						{
							
							// Dates are parsed with the pattern ddMMMyyyy and US month
							// abbreviations regardless of the sheet's locale: two-digit day,
							// three-letter month, four-digit year, no separators.
							DateStringValidator sasDateValidator = new DateStringValidator(new SimpleDateFormat("ddMMMyyyy", Locale.US));
							msgCode = com.ralnoro.servlet.tbeans.util.validators.RB.getStringResource("DateValidator.", "invalidDate.txt");
							// Unlike the other messages, the resource text comes before the
							// attribute label here.
							msgObject = new Message(msgCode + " "
									+ adi.getLabel(getLocale()));
							sasDateValidator.setValidationMessage(msgObject);
							if (adi.isRequired())
							{
								CompositeValidator compositeValidator = new CompositeValidator();
								RequiredStringValidator requiredStringValidator = new RequiredStringValidator();
								msgCode = com.ralnoro.servlet.tbeans.util.validators.RB.getStringResource("RequiredStringValidator.", "required.txt");
								msgObject = new Message(adi.getLabel(getLocale())
										+ " " + msgCode);
								requiredStringValidator
										.setValidationMessage(msgObject);
								compositeValidator
										.addValidator(requiredStringValidator);
								compositeValidator
										.addValidator(sasDateValidator);
								((CellContentsTextEntryEditor) editor)
										.setValidator(compositeValidator);
							}
							else
							{
								((CellContentsTextEntryEditor) editor)
										.setValidator(sasDateValidator);
							}
						}
						else if (ati.getName() != null
								&& ati.getName().equals(
										AttributeTypeUtility.COLOR_NAME)
								&& ati.getSQLType() == 12)
						{
							// A colour attribute is recognised by the COLOR_NAME type name
							// together with type code 12; because the first branch also tests type
							// code 12, the order of these branches decides which validator such an
							// attribute gets.
							HexColorStringValidator colorValidator = new HexColorStringValidator(
									true);
							msgCode = com.ralnoro.servlet.tbeans.util.validators.RB.getStringResource("HexColorStringValidator.", "notValidColor.txt");
							msgObject = new Message(adi.getLabel(getLocale())
									+ " " + msgCode);
							colorValidator.setValidationMessage(msgObject);
							if (adi.isRequired())
							{
								CompositeValidator compositeValidator = new CompositeValidator();
								RequiredStringValidator requiredStringValidator = new RequiredStringValidator();
								compositeValidator
										.addValidator(requiredStringValidator);
								compositeValidator.addValidator(colorValidator);
								((CellContentsTextEntryEditor) editor)
										.setValidator(compositeValidator);
							}
							else
							{
								((CellContentsTextEntryEditor) editor)
										.setValidator(colorValidator);
							}
						}
					}
				}
				// Editors that are transformations need the current request, response and locale
				// to render; they receive the sheet's values at creation time.
				if(editor instanceof TransformationInterface)
                {
                   ((TransformationInterface)editor).setRequest(getRequest());
                   ((TransformationInterface)editor).setResponse(getResponse());
                   ((TransformationInterface)editor).setLocale(getLocale());
                }
                // Binds the editor to the entity and this attribute name, then records it under
                // its descriptor.
                editor.setEditInfo(model, (String)al.get(i));
                editorMappings.put(adi, editor);
                
                // Each attribute row is edited in column 2 through a DefaultTableCellEditor
                // wrapping the editor's edit GUI, and shown in column 1 by the editor's renderer.
                // Example: the third name (i = 2) goes to row 3; row 0 is not assigned here.
                TableCellEditor myEditor = new DefaultTableCellEditor(); 
                myEditor.setTableCellContentsEditor(
                       (TableCellContentsEditor)(editor.getEditGUI()));
       
                tableView.setCellEditor(i + 1, 2, myEditor);
                tableView.setCellRenderer(i + 1, 1, 
                     (TableCellRenderer)(editor.getRendererGUI()));
            }
        }
        // Editors that are also validators are added to the table's form, so the form validation
        // turned on in initialize covers them. The loop runs over every entry, including ones left
        // from earlier setModel calls.
        if(editorMappings != null)
        {
            Iterator iter = editorMappings.keySet().iterator();
            while(iter.hasNext())
            {
                AttributeDescriptorInterface ad = 
                   (AttributeDescriptorInterface)iter.next();
                AttributeValueEditorInterface editControl = 
                   (AttributeValueEditorInterface)editorMappings.get(ad);
                if(editControl instanceof GenericValidatorInterface)
                {
                   tableView.getFormObject().addComponent(
                     (TransformationInterface)editControl);    
                }
            }
        }
    }


    /**
     * Picks the static label editor for attributes that are not modifiable and the string editor
     * otherwise. Every failure, down to any Throwable, is caught, and the method then returns
     * null.
     */
    protected AttributeValueEditorInterface createDefaultEditor(
        AttributeDescriptorInterface adi) 
    {
        AttributeValueEditorInterface editor = null;
        Class editorClass = null;

        try 
        {
            if(!adi.isModifiable())
            {
                editorClass = 
                   Classes.loadClass(LABEL_EDITOR, null, this); 
                editor = (AttributeValueEditorInterface)(
                          editorClass.newInstance());
            }
            else
            {
                editorClass = 
                  Classes.loadClass(DEFAULT_EDITOR, null, this);
                editor = (AttributeValueEditorInterface)(
                          editorClass.newInstance());
            }
        }
        catch( ClassNotFoundException cnfe)
        {
            // there isn't anything much we can do with the exception at 
            // this point other than catch it
        }
        catch(InstantiationException ie)
        {
            // have to catch the exception here, but there isn't anything
            // we need to do with it
        } 
        catch(IllegalAccessException e)
        {
            // have to catch the exception here, but there isn't anything
            // we need to do with it
        }   
        catch(Throwable t)
        {
            // something unknown went wrong -- this is not 
            // good
        }

        return editor;
    }

    public TableView getTableView()
    {
        return tableView;
    }

    /**
     * Sets the locale and passes the locale on to the EntityToTableModelAdapter.
     */
    public void setLocale(Locale locale)
    {
        super.setLocale(locale);
        // Before setModel there is no adapter, so only the superclass records the locale.
        if (tableModel != null)
        {
            tableModel.setLocale(locale);
        }
    }

    /**
     * Retrieve the current URL that the table view points to when the user clicks Submit.
     *
     * @return The URL to be saved to.
     */
    public String getURL()
    {
        return URLName;
    }

    /**
     * Set the URL to save the data to when the user clicks Submit.  It can be an absolute URL,
     * or a relative one.
     *
     * @param URLName The URL to save the data to.
     */
    public void setURL(String URLName)
    {
        // A null URL is ignored, leaving the previous form action in place.
        if( URLName != null && tableView != null )
        {
            this.URLName = URLName;
            Form form = tableView.getFormObject();
            form.setAction(URLName);
        }
    }

    /**
     * Returns the name of the column with index columnIndex.
     *
     * @param columnIndex The index of the column to return the name of.
     * @return The name of the column or null if column does not exist.
     */
    public String getColumnName(int columnIndex)
    {
        if(tableModel != null)
        {
            return tableModel.getColumnName(columnIndex);
        }
        else
        {
            return null;
        }
    }

    /** 
     * Set the name of the column with index columnIndex to name columnName.
     *
     * @param columnName The name of the column.
     * @param columnIndex The index of the column.
     */
    public void setColumnName(String columnName, int columnIndex)
    {
        if (tableModel != null)
        {
            tableModel.setColumnName(columnName, columnIndex);
        }
    }

    public boolean isDisplayExpertGroups()
    {
        return displayExpertGroups;
    }

    /**
     * Only stores the flag; it takes effect when setModel next builds the adapter.
     */
    public void setDisplayExpertGroups(boolean displayExpertGroups)
    {
        this.displayExpertGroups = displayExpertGroups;
    }

    /**
     * Read at the next setModel, which also builds the combo then if it has not been built yet.
     */
    public void setDisplaySubgroups(boolean displaySubgroups)
    {
        this.displaySubgroups = displaySubgroups;
    }
   
    /**
     * Renders the sheet for one request. The order matters: the action provider is bound, the
     * posted group is applied through setModel, every child gets the request, response and locale,
     * and only then is HTML printed. An invisible sheet prints nothing; cleanUpResources runs on
     * both exits.
     */
    public void write(PrintWriter out) throws IOException
    {
        if ( !isVisible() )
        {
            cleanUpResources();
            return;
        }
        AttributeGroupInterface newGroup = null;

        HttpActionProvider actionProvider = getActionProvider();
        // The default actions for the column header area are hidden, so the table shows none
        // there; an action with no type is left as it is.
        if (actionProvider != null)
        {
            if (actionProvider.getLocale() == null)
            {
                actionProvider.setLocale(getLocale());
            }
            tableView.setActionProvider(actionProvider);

	    Collection actions = actionProvider.listDefaultActions("TABLEVIEW_SUPPORT", 
									"COLUMN_HEADER_AREA");

            Iterator iterator = actions.iterator();

            while (iterator.hasNext())
            {
                BaseAction action = (BaseAction) iterator.next();
		if(action.getActionType() != null)
                    tableView.setActionVisible(action.getActionType(), "COLUMN_HEADER_AREA", false);
            }
        }

        // The posted combo value selects a group by display name and rebuilds the table for it. An
        // unknown name maps to null, so setModel falls back to the entity's own group.
        if (groupCombo != null)
        {
            String val = getRequest().getParameter("groupChoiceBox");
            if(val != null)
            {
                newGroup = (AttributeGroupInterface)nameMappings.get(val);
                setModel(model, newGroup);
                groupCombo.setSelectedItem(val);
            }
        }
     
        Locale locale = getLocale();
        HttpServletRequest request = getRequest();
        HttpServletResponse response = getResponse();
        tableView.setResponse(response);
        tableView.setRequest(request);
        tableView.setLocale(locale);

        if (groupCombo != null)
        {
            groupCombo.setResponse(response);
            groupCombo.setRequest(request);
            groupCombo.setLocale(locale);
        }

        if (noAttributesDisplayedArea != null)
        {
            noAttributesDisplayedArea.setResponse(response);
            noAttributesDisplayedArea.setRequest(request);
            noAttributesDisplayedArea.setLocale(locale);
        }

        if (expertButton != null)
        {
            expertButton.setResponse(response);
            expertButton.setRequest(request);
            expertButton.setLocale(locale);
        }

        if (hiddenElementForExpertButton != null)
        {
            hiddenElementForExpertButton.setResponse(response);
            hiddenElementForExpertButton.setRequest(request);
            hiddenElementForExpertButton.setLocale(locale);
        }

        // Layout: a one-column table whose first row holds the combo form, then a spacer row, then
        // either the no-attributes label or the table followed by the expert form.
        out.println("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
        out.println("<tr><td>");
       
        if (groupCombo != null)
        {
            // The form id must be getId() + "_f1", because the combo's onChange script submits
            // that form.
            out.print("<form name = '"); 
            out.print(getId());
            out.print("_f1' id='");
            out.print(getId());
            out.println("_f1'>");
            groupCombo.write(out);
            out.println("</form>");
        }
        out.println("</td></tr>");

        out.println("<tr><td>&#160;</td></tr>");
        out.println("<tr><td>");
        // The label replaces the table only when a group was chosen in this request and that group
        // has no attributes of its own, its count(false) being 0.
        if(displaySubgroups && newGroup != null && (newGroup.count(false)) ==0)
        {
            noAttributesDisplayedArea.setText(
                RB.getStringResource("noAttributesToDisplay.txt", getLocale()));
            noAttributesDisplayedArea.write(out);
        }
        else
        {
            if(expertButton != null )
            {

                // The toggle is read from the second write on. Example: the hidden field posts
                // SHOW_EXPERT, so expert groups are turned on, the adapter refreshes, and the
                // button and hidden field switch to the hide state for the next click.
                if(expertButtonHasBeenClicked)
                {
                    String valButton = getRequest().getParameter(
                        "expertButtonInformation");

                    if(valButton != null)
                    {
                        if(valButton.equals(SHOW_EXPERT))
                        {
                            displayExpertGroups = true;
                            tableModel.setDisplayExpertGroups(true);
                            tableModel.refresh();
                            expertButton.setLabel(RB.getStringResource(
                               RB_KEY, "hideExpert.txt", getLocale()));
                            hiddenElementForExpertButton.setText(HIDE_EXPERT);
                        }
                        else
                        {
                           // Any posted value other than SHOW_EXPERT turns expert groups off.
                           displayExpertGroups = false;
                           tableModel.setDisplayExpertGroups(false);
                           tableModel.refresh();
                           expertButton.setLabel(RB.getStringResource(
                               RB_KEY, "showExpert.txt", getLocale()));
                           hiddenElementForExpertButton.setText(SHOW_EXPERT);
                        }
                    }
                }
                else
                {
                  expertButtonHasBeenClicked = true;
                }
            }
            tableView.write(out);
            // The hidden field and the button share the form with id getId() + "_f2", so clicking
            // the button posts the toggle value with it.
            if(expertButton != null)
            {
                out.print("<form name = '"); 
                out.print(getId());
                out.print("_f2' id='");
                out.print(getId());
                out.println("_f2'>");
                hiddenElementForExpertButton.write(out);
                expertButton.write(out);
                out.println("</form>");
            }
        }
        out.println("</td></tr>");
        out.println("</table>");
        cleanUpResources();
    }

    // Javadoc inherited.
    public void setId(String id)
    {
        // Child ids are rebuilt with the same suffixes used when the children were created, so
        // element ids stay in step with the sheet id. When a constructor calls this, no children
        // exist yet and only the superclass id is set.
        super.setId(id);
        if (tableView != null)
            tableView.setId(id + "_tv");
        if (groupCombo != null)
            groupCombo.setId(id + "_groupChoiceBox");
        if (noAttributesDisplayedArea != null)
            noAttributesDisplayedArea.setId(id + "_label");
        if ( hiddenElementForExpertButton != null )
            hiddenElementForExpertButton.setId(id + "_expertButtonInformation");
        if ( expertButton != null)
            expertButton.setId(id + "_expertButton");
    }
}
