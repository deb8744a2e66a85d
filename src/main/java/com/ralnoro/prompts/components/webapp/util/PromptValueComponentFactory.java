/*
 * Builds the web widget that shows and edits one prompt's value, choosing its kind from the prompt
 * definition and returning it with the model's current value loaded. Fixed prompts get a read-only
 * text area or label showing their default value, and they return early. Value-providing prompts
 * get a PromptValuePicker. The exception is when there is no provider: then they get a list
 * editor, a plain component from PromptDefinitionComponentFactory, or a picker over the group's
 * modal choices. All other prompts are delegated to PromptDefinitionComponentFactory. After the
 * choice, shared steps apply the definition's value-count limits, fall back to a text entry if
 * nothing was built, and set the prompt value.
 */
package com.ralnoro.prompts.components.webapp.util;

import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.datatypes.DataTypeUtil;
import com.ralnoro.datatypes.DoubleType;
import com.ralnoro.prompts.DynamicPromptValueContextInterface;
import com.ralnoro.prompts.DynamicValueProviderInterface;
import com.ralnoro.prompts.PromptDynamicValueProviderWrapper;
import com.ralnoro.prompts.components.webapp.visuals.PromptValueListEditor;
import com.ralnoro.prompts.components.webapp.visuals.PromptValuePicker;
import com.ralnoro.prompts.components.webapp.visuals.model.PromptComponentModelInterface;
import com.ralnoro.prompts.components.webapp.visuals.model.PromptGroupPanelModelInterface;
import com.ralnoro.prompts.definitions.DoubleDefinitionInterface;
import com.ralnoro.prompts.definitions.ModalGroupDefinition;
import com.ralnoro.prompts.definitions.OLAPMemberNameDefinitionInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.definitions.SelectableDefinitionInterface;
import com.ralnoro.prompts.definitions.TextDefinitionInterface;
import com.ralnoro.prompts.definitions.ValueProviderDefinitionInterface;
import com.ralnoro.prompts.valueprovider.dynamic.DataProvider;
import com.ralnoro.servlet.tbeans.BaseTransformation;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.datasource.DataSourceColumnPicker;
import com.ralnoro.servlet.tbeans.form.html.TextArea;
import com.ralnoro.servlet.tbeans.html.Label;
import com.ralnoro.servlet.tbeans.itemlistmanager.AbstractItemListManager;
import com.ralnoro.servlet.tbeans.tableview.html.CellContentsLabelRenderer;
import com.ralnoro.servlet.tbeans.tableview.html.DefaultTableCellRenderer;
import com.ralnoro.servlet.tbeans.tableview.html.TableView;
import com.ralnoro.servlet.tbeans.valuepicker.TargetValueListEditor;
import com.ralnoro.servlet.tbeans.valuepicker.ValuePicker;
import com.ralnoro.servlet.tbeans.valuepicker.ValuePickerTableCellRenderer;
import com.ralnoro.storage.valueprovider.AllowUserValuesInterface;
import com.ralnoro.storage.valueprovider.StaticValueProvider;
import com.ralnoro.storage.valueprovider.ValueProviderInterface;
import com.ralnoro.util.SupportedSpecialValues;
import com.ralnoro.util.SupportedSpecialValuesInterface;
import com.ralnoro.util.ValueItem;
import com.ralnoro.util.log.LoggerRepository2;
import com.ralnoro.util.transforms.DataTypeToDisplayStringTransform;
import com.ralnoro.util.transforms.DoubleTypeToDisplayStringTransform;
import com.ralnoro.util.transforms.TransformInterface;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Factory implementation that creates a ValuePicker if the prompt is dynamic/value providing.
 * 
 */
public class PromptValueComponentFactory
{

  /**
   * Creates the widget.
   *
   * @param promptComponentModel The definition used to create the component
   * @param componentId ID to assign to the component
   * @param dynamicPromptValueContext The dynamic prompt context. This is used by a
   *          <code>PromptDynamicValueProviderWrapper</code> to look up a dynamic prompts value from
   *          a the values of it's parent prompts.
   * @return <code>TransformationInterface</code>
   */
  public TransformationInterface createComponent(PromptComponentModelInterface promptComponentModel, String componentId,
      DynamicPromptValueContextInterface dynamicPromptValueContext, boolean applyVisible, Locale locale)
  {
    // Passing a null group means the modal-group branch of the main overload can never be taken
    // from here, so a ModalGroupDefinition without a provider falls through to the selection-type
    // branches.
    return createComponent(promptComponentModel, (PromptGroupPanelModelInterface) null, componentId, dynamicPromptValueContext, applyVisible, locale);
  }
  
  /**
   * Creates the widget.
   *
   * @param promptComponentModel The definition used to create the component
   * @param groupModel The parent group that contains this prompt
   * @param componentId ID to assign to the component
   * @param dynamicPromptValueContext The dynamic prompt context. This is used by a
   *          <code>PromptDynamicValueProviderWrapper</code> to look up a dynamic prompts value from
   *          a the values of it's parent prompts.
   * @return <code>TransformationInterface</code>
   */
  public TransformationInterface createComponent(PromptComponentModelInterface promptComponentModel, PromptGroupPanelModelInterface groupModel, String componentId,
      DynamicPromptValueContextInterface dynamicPromptValueContext, boolean applyVisible, Locale locale)
  {
    // Stays null until one of the branches below assigns it; a null left at the end triggers the
    // text-entry fallback.
    TransformationInterface valueComponent = null;

    // The definition from which to create the component
    PromptDefinitionInterface promptDefinition = promptComponentModel.getPromptDefinition();
    
    // Without a dynamic context no data provider is passed on, so every component built below
    // receives null for it.
    DataProvider dataProvider = null;
    
    if (dynamicPromptValueContext != null)
      dataProvider = (DataProvider) dynamicPromptValueContext.getDataProvider();
    
    // Fixed prompts return from inside this block, so the count limits and the final setObjectData
    // from the model value further down never run for them.
    if(promptDefinition.isFixed())
    {
      //fixed prompts don't have fixed values. They have default values that are concealed from users
      if (promptDefinition instanceof SelectableDefinitionInterface) {
      	SelectableDefinitionInterface selDef = (SelectableDefinitionInterface) promptDefinition;
	    	// A selectable fixed prompt of selection type 301 or 302, or a text prompt allowing
	    	// multiple lines, gets a read-only 50-column text area; every other fixed prompt falls
	    	// back to the Label below.
	    	if (selDef.getSelectionType() == 301 || 
	    	    selDef.getSelectionType() == 302 ||
	    			((selDef instanceof TextDefinitionInterface) && ((TextDefinitionInterface)selDef).isAllowMultipleLines()))
	    	  {
		    valueComponent = new TextArea();
		    ((TextArea)valueComponent).setColumns(50);
		    ((TextArea)valueComponent).setReadOnly(true);
	    	}
      }
      
      if(valueComponent == null)
      {
        valueComponent = new Label();
      }
      
      if(promptDefinition.isDefaultValueSet())
      {
        Object defObject = promptDefinition.getDefaultValue();
        
        // A Color default is shown as a swatch instead of text, and the method returns straight
        // away so the display-string step is skipped.
        if(defObject instanceof Color)
        { 
        	Color color = (Color)defObject;
        	String red = Integer.toHexString(color.getRed());
        	String green = Integer.toHexString(color.getGreen());
        	String blue= Integer.toHexString(color.getBlue());
        	// Integer.toHexString drops leading zeros, so single digits are padded to keep six hex
        	// digits; for example Color(255, 8, 0) gives "ff", "8" and "0", which become
        	// "#ff0800".
        	if (red.length() == 1)
        		red = "0" + red;
        	if (green.length() == 1)
        		green = "0" + green;
        	if (blue.length() == 1)
        		blue = "0" + blue;
        	String colorString = new StringBuffer("#").append(red).append(green).append(blue).toString();
        	((Label)valueComponent).setText("<div style=\"width:100px; background-color:" + colorString +"\">" + "&#160;"+"</div>");
        	((Label)valueComponent).setEncodeText(false);
        	// Encoding is turned off just before this so the div markup renders as HTML rather
        	// than as escaped text.
        	return valueComponent;
          
        }else
        {
          ((BaseTransformation)valueComponent).setObjectData(promptDefinition.getPromptDataType().getDisplayString(defObject, locale));
        }
      }
      else
      {
        // With no default set, the component is still returned, just empty, after the error is
        // logged.
        LoggerRepository2.getLogger(PromptDefinitionComponentFactory.class.getName(), null).error("Fixed prompt requires a default value. " + promptDefinition.getPromptName());
      }
      return valueComponent;
    }
    
    // Check if the prompt a dynamic value provider
    if (promptDefinition instanceof ValueProviderDefinitionInterface)
    {
	  // Check if the definition is a value provider definition
	  ValueProviderDefinitionInterface valueProviderDefinition = (ValueProviderDefinitionInterface) promptDefinition;
      // Decides below whether an entry editor is built for the picker and whether a null entry is
      // added to single combos.
      boolean allowUserValues = valueProviderDefinition.isAllowUserValues();
      // Get a valueProvider from the definition
      Object valueProvider = valueProviderDefinition.getValueProvider();
      // Definitions that are not selectable are treated as selection type 300.
      int selType = 300;
      if (promptDefinition instanceof SelectableDefinitionInterface)
    	selType = ( (SelectableDefinitionInterface)promptDefinition).getSelectionType();
      if (valueProvider == null)
      {
        // Modal groups have no value provider of their own, so their choices are built from the
        // sibling groups the group model reports for this prompt.
        if (promptDefinition instanceof ModalGroupDefinition && groupModel != null)
        {
          List modalChoices = groupModel.getModalGroups(promptComponentModel);
          StaticValueProvider svp = new StaticValueProvider();
          List values = new ArrayList();
          for (Iterator iterator = modalChoices.iterator(); iterator.hasNext();)
          {
            // Each choice becomes a ValueItem pairing the group's label with its modal choice
            // value; hidden groups are skipped so they cannot be selected.
            PromptGroupPanelModelInterface choiceGroup = (PromptGroupPanelModelInterface)iterator.next();          
            // skip any label that is marked hidden
            if (choiceGroup.isHiddenGroup())
            {
              continue;
            }
            String label = choiceGroup.getLabel();
            ValueItem item = new ValueItem(label, choiceGroup.getModalChoiceGroupValue());
            values.add(item);
          }
          // Populate the value provider.
          svp.setValues(values, locale);
          // Maps the selection type to the picker's selection: 300 and 302 pass through unchanged
          // and any other value becomes 301, e.g. selType 305 yields 301.
          int selection = 301;
          if (selType == 300)
            selection = 300;
          else if (selType == 302)
            selection = 302;
          else
            selection = 301;
          valueComponent = new PromptValuePicker(svp, 402, 
              selection, null,allowUserValues, null, promptDefinition.getPromptDataType(), valueProviderDefinition.getPageSize(), dataProvider);
        }
        else if (selType == 300)
        {
          // A single-value prompt without a provider needs only the plain component for its data
          // type.
          valueComponent = PromptDefinitionComponentFactory.createComponent(promptComponentModel, componentId, dataProvider, applyVisible, locale);
        }
        else if (selType == 301 || selType == 302)
        {
          // The plain component is reused as the entry field of the list editor; its data is
          // cleared so it starts empty, while the chosen values live in the list.
          TransformationInterface editor = PromptDefinitionComponentFactory.createComponent(promptComponentModel, componentId, dataProvider, applyVisible, locale);
          if (editor instanceof BaseTransformation)
          {
            ((BaseTransformation) editor).setObjectData(null);
          }
          // The editor and renderer work on the contained data type, the element type of the
          // prompt's list value, not on the list type itself.
          DataTypeInterface dataType = DataTypeUtil.getContainedDataType(promptDefinition.getPromptDataType());
          PromptValueListEditor list = new PromptValueListEditor(editor,dataType, locale);
          
          // When the caller does not show an apply button, the list shows its own only if the
          // dynamic context reports a dependent of this prompt.
          if (!applyVisible)
          {
        	  if (promptComponentModel.getDynamicPromptValuesContext() != null)
        	    list.setApplyButtonVisible((promptComponentModel.getDynamicPromptValuesContext().hasDependent(promptComponentModel)));
        	  
          }
          
          ValuePickerTableCellRenderer renderer = new ValuePickerTableCellRenderer(dataType);
          CellContentsLabelRenderer contentsRenderer = new CellContentsLabelRenderer();
          // Double prompts keep their minimum decimal places in the list display, so with a
          // minimum of 2 a value of 5 is shown with two decimals; other types use the locale
          // display string.
          if(promptDefinition instanceof DoubleDefinitionInterface && dataType instanceof DoubleType)
          {
        	  int minDecPlaces = ((DoubleDefinitionInterface)promptDefinition).getMinimumDecimalPlaces();
        	  TransformInterface inTransform = new DoubleTypeToDisplayStringTransform((DoubleType)dataType, locale, minDecPlaces);
        	  contentsRenderer.setInputTransform(inTransform);		      	  
          }else
          {
        	  DataTypeToDisplayStringTransform inTransform = new DataTypeToDisplayStringTransform(dataType, locale);
        	  contentsRenderer.setInputTransform(inTransform);		      
        	  
          }
          renderer.setTableCellContentsRenderer(contentsRenderer);
          // The table is looked up by its child name; if it is missing, the list keeps its default
          // renderer.
          TableView tv = (TableView)list.getComponent("ITEMLISTMANAGER_TABLE");
          if(tv != null)
            tv.setDefaultRenderer(renderer);
          
          if(selType == 301)
          {
            // values of this selection type cannot be reordered
            list.setReorderingAllowed(false);
          }
          valueComponent = list;
        }
      }
      else
      {
        // Dynamic providers are wrapped so their values can be drawn from the context; every
        // provider is also wrapped when the page-size property is -1.
        if((valueProvider instanceof DynamicValueProviderInterface) ||
        		(getNumberOfListValuesDisplayed() == -1))
        {
        	// Wrap the provider so its values can be looked up through the dynamic prompt context,
        	// e.g. from the values of parent prompts.
            valueProvider = new PromptDynamicValueProviderWrapper((ValueProviderInterface)valueProvider, dynamicPromptValueContext, promptComponentModel);
        }
        // Same mapping as in the modal-group case: 300 and 302 are kept and any other type becomes
        // 301.
        int selection = 301;
        if (selType == 300)
          selection = 300;
        else if (selType == 302)
          selection = 302;
        else
        	selection = 301;
        
        TransformationInterface editor = null;
        // An entry editor exists only when user values are allowed; otherwise the picker gets null
        // and offers just the provider's values.
        if (allowUserValues)
          editor = PromptDefinitionComponentFactory.createComponent(promptComponentModel, componentId, dataProvider, applyVisible, locale);
        
        // The definition must implement SupportedSpecialValuesInterface here, or this cast throws
        // ClassCastException.
        SupportedSpecialValues specialValues = ((SupportedSpecialValuesInterface)promptDefinition).getSupportedSpecialValues();
        
        boolean cleanse = true;
        // This rereads the provider from the definition rather than using the possibly wrapped
        // local one, so the StaticValueProvider check sees the real provider type.
        ValueProviderInterface vp = valueProviderDefinition.getValueProvider();
        // Cleansing is skipped for no provider or a static one, and also when the provider or the
        // definition allows user values.
        if(vp == null || vp instanceof StaticValueProvider)
          cleanse = false;
        else if (((vp instanceof AllowUserValuesInterface) && ((AllowUserValuesInterface)vp).isAllowUserValues()) ||
            ((valueProviderDefinition instanceof AllowUserValuesInterface) && ((AllowUserValuesInterface) valueProviderDefinition).isAllowUserValues()))
        {
          cleanse = false;//accept user values and don't need cleansing
        }
        if(cleanse)
        {
          // Gives a copy without missing-values support whenever the original supports missing
          // values.
          specialValues = cleanseSupportedSpecialValues(specialValues);
        }
        
        // Selection type 402 is passed as given; the page size comes from the definition, not from
        // the system property read above.
        valueComponent = new PromptValuePicker((ValueProviderInterface)valueProvider, 402, 
            selection, editor, allowUserValues, specialValues, promptDefinition.getPromptDataType(), valueProviderDefinition.getPageSize(), dataProvider);
                
        // This follows the same rule as the list editor: with no caller apply button, the picker
        // shows one only when the prompt has dependents in the context.
        if (!applyVisible)
        {
      	  if (promptComponentModel.getDynamicPromptValuesContext() != null)
      		((PromptValuePicker)valueComponent).setApplyButtonVisible((promptComponentModel.getDynamicPromptValuesContext().hasDependent(promptComponentModel)));
        }
        
        ((ValuePicker)valueComponent).setAddNullValueForSingleComboSelection(!allowUserValues ? !promptDefinition.isRequired() : false);
        // OLAP member prompts take this branch even for multi-selection, so they skip the target
        // renderer and decimal-place setup below.
        if (promptDefinition instanceof OLAPMemberNameDefinitionInterface)
        {
          // If this is an OLAP member prompt, give it the data source it needs to query for its data.
          ((ValuePicker)valueComponent).setDataSource(((OLAPMemberNameDefinitionInterface)promptDefinition).getDataSource());
        }else if((selection == 301 || selection == 302) &&
              !((ValueProviderInterface)valueProvider).isValueDisplayed())
        {
          DataTypeInterface dataType = DataTypeUtil.getContainedDataType(promptDefinition.getPromptDataType());
          DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
          CellContentsLabelRenderer contentsRenderer = new CellContentsLabelRenderer();
          contentsRenderer.setInputTransform(new DataTypeToDisplayStringTransform(dataType, locale));
          renderer.setTableCellContentsRenderer(contentsRenderer);
          // The picker is expected to contain its target list editor under this name; a missing
          // child or one of another type would fail at the cast.
          TargetValueListEditor target = (TargetValueListEditor)((PromptValuePicker)valueComponent).getComponent(PromptValuePicker.VALUEPICKER_TARGET_COMPONENT);
          TableView tv = (TableView)target.getComponent("ITEMLISTMANAGER_TABLE");
          if(tv != null)
            tv.setDefaultRenderer(renderer);
          // Decimal places are only applied when the contained type really is DoubleType, so a
          // double definition over another type is left alone.
          if(promptDefinition instanceof DoubleDefinitionInterface && dataType instanceof DoubleType)
          {
        	  int minDecPlaces = ((DoubleDefinitionInterface)promptDefinition).getMinimumDecimalPlaces();
        	  ((PromptValuePicker)valueComponent).setMinimumDecimalPlaces(minDecPlaces);
          }	
        }else
        {
            // Single-value pickers, and multi-value ones whose provider displays values, still get
            // the minimum decimal places for double prompts.
            if(promptDefinition instanceof DoubleDefinitionInterface)
            {
            	DataTypeInterface dataType = DataTypeUtil.getContainedDataType(promptDefinition.getPromptDataType());
            	if(dataType instanceof DoubleType)
            	{
	          	  int minDecPlaces = ((DoubleDefinitionInterface)promptDefinition).getMinimumDecimalPlaces();
	          	  ((PromptValuePicker)valueComponent).setMinimumDecimalPlaces(minDecPlaces);
            	}
            }	
        	
        }
      }
    }
    else
    {
      // this is not a dynamic value provider
      valueComponent = PromptDefinitionComponentFactory.createComponent(promptComponentModel, componentId, dataProvider, applyVisible, locale);
    }
    
		// Count limits from the definition are copied onto whichever component type supports them;
		// a DataSourceColumnPicker takes only the maximum, and other components get none.
		if (promptDefinition instanceof SelectableDefinitionInterface)
		{
			if (valueComponent instanceof ValuePicker)
		    {
				((ValuePicker)valueComponent).setMaximumValueCount(((SelectableDefinitionInterface)promptDefinition).getMaximumValueCount());
				((ValuePicker)valueComponent).setMinimumValueCount(((SelectableDefinitionInterface)promptDefinition).getMinimumValueCount());
		    }else if (valueComponent instanceof AbstractItemListManager)
		    {
				((AbstractItemListManager)valueComponent).setMaximumValueCount(((SelectableDefinitionInterface)promptDefinition).getMaximumValueCount());
				((AbstractItemListManager)valueComponent).setMinimumValueCount(((SelectableDefinitionInterface)promptDefinition).getMinimumValueCount());
			
		    }else if ((valueComponent instanceof DataSourceColumnPicker))
		    {
		      ((DataSourceColumnPicker)valueComponent).setMaximumValueCount(((SelectableDefinitionInterface)promptDefinition).getMaximumValueCount());
		    	
		    }
		   	    	

		}
		  
    // If nothing was built, the prompt still gets a usable text entry instead of null.
    if(valueComponent == null)
    {
      LoggerRepository2.getLogger(PromptDefinitionComponentFactory.class.getName(), null).error("Unable to make prompt value component for definition. " +
            "Creating a default TextEntry - " + promptDefinition.getPromptName());

      valueComponent = PromptDefinitionComponentFactory.createTextEntry();
    }

    if (valueComponent != null)
    {
      // Set the value according to the component model
      ((BaseTransformation) valueComponent).setObjectData(promptComponentModel.getPromptValue());
    }
   
    return valueComponent;
  }
    
  /**
   * Reads the page size from the "com.ralnoro.prompts.pagesize" system property. If the property is
   * unset or not an integer (for example "abc" or " 50"), it returns 100. "-1" returns -1.
   */
  private int getNumberOfListValuesDisplayed()
  {
	  // A missing property gives 100 at once; only a parseable value, including negatives, is
	  // returned as is.
	  String psize = System.getProperty("com.ralnoro.prompts.pagesize");
	  if(psize == null)
	      return 100;
	  try{
		  // Integer.valueOf does not trim, so any value with surrounding spaces falls to the catch
		  // and yields 100.
		  return Integer.valueOf(psize).intValue();
	  }catch(NumberFormatException e){}
	  
	  return 100;  
  }
  
  /**
   * Returns the given object unchanged unless it supports missing values. In that case a new
   * SupportedSpecialValues copies only the all, other and none flags, leaving the caller's object
   * unmodified. A null input is returned as null.
   */
  private SupportedSpecialValues cleanseSupportedSpecialValues(SupportedSpecialValues ssv)
  {
    if(ssv != null && ssv.isMissingValuesSupported())
    {
      SupportedSpecialValues s = new SupportedSpecialValues();
      s.setAllSupported(ssv.isAllSupported());
      s.setOtherSupported(ssv.isOtherSupported());
      s.setNoneSupported(ssv.isNoneSupported());
      ssv = s;
    }
    
    return ssv;
  }

}
