/*
 * Builds the web form control that collects a value for one prompt, choosing the control by the
 * runtime type of the prompt definition. createComponent is the public entry point. It tests the
 * definition against each definition interface in a fixed order, and configures a text, numeric,
 * range, date, color, data source, file or library picker. Date kinds go to createDateComponent
 * and createDateRangeComponent. Supported special values (all, other, missing) become a combo
 * model from getSpecialValuesComboModel. Every range control then gets a shared template, label
 * and optional apply button through setupRangeComponent. Client-side hooks are named by appending
 * "_Obj." calls to componentId. The result is null when no branch matches or when a branch needs a
 * data provider that is absent.
 */
package com.ralnoro.prompts.components.webapp.util;

import com.ralnoro.MissingValues;
import com.ralnoro.SpecialValues;
import com.ralnoro.prompts.PromptUtil;
import com.ralnoro.prompts.components.webapp.visuals.model.PromptComponentModelInterface;
import com.ralnoro.prompts.definitions.ColorDefinitionInterface;
import com.ralnoro.prompts.definitions.DataSourceColumnDefinitionInterface;
import com.ralnoro.prompts.definitions.DataSourceDefinitionInterface;
import com.ralnoro.prompts.definitions.DateDefinitionInterface;
import com.ralnoro.prompts.definitions.DateRangeDefinitionInterface;
import com.ralnoro.prompts.definitions.DoubleDefinitionInterface;
import com.ralnoro.prompts.definitions.DoubleRangeDefinitionInterface;
import com.ralnoro.prompts.definitions.InputFileDefinitionInterface;
import com.ralnoro.prompts.definitions.IntegerDefinitionInterface;
import com.ralnoro.prompts.definitions.IntegerRangeDefinitionInterface;
import com.ralnoro.prompts.definitions.OutputFileDefinitionInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.definitions.SASLibraryDefinitionInterface;
import com.ralnoro.prompts.definitions.StringRangeDefinitionInterface;
import com.ralnoro.prompts.definitions.TextDefinition;
import com.ralnoro.prompts.definitions.TextDefinitionInterface;
import com.ralnoro.prompts.valueprovider.dynamic.DataProvider;
import com.ralnoro.servlet.tbeans.BaseTransformation;
import com.ralnoro.servlet.tbeans.ImmutableStyleInfo;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.datasource.DataSourceColumnItemListManager;
import com.ralnoro.servlet.tbeans.datasource.DataSourceColumnPicker;
import com.ralnoro.servlet.tbeans.datasource.DataSourcePicker;
import com.ralnoro.servlet.tbeans.datasource.IFilePicker;
import com.ralnoro.servlet.tbeans.datasource.SASLibraryPicker;
import com.ralnoro.servlet.tbeans.datasource.directoryfile.DirectoryFilePicker;
import com.ralnoro.servlet.tbeans.form.BaseFormElement;
import com.ralnoro.servlet.tbeans.form.html.ComboBoxView;
import com.ralnoro.servlet.tbeans.form.html.Password;
import com.ralnoro.servlet.tbeans.form.html.TextArea;
import com.ralnoro.servlet.tbeans.form.html.TextEntry;
import com.ralnoro.servlet.tbeans.html.Button;
import com.ralnoro.servlet.tbeans.html.ColorPicker;
import com.ralnoro.servlet.tbeans.html.DateIntervalPicker;
import com.ralnoro.servlet.tbeans.html.DatePicker;
import com.ralnoro.servlet.tbeans.html.Label;
import com.ralnoro.servlet.tbeans.html.TimePicker;
import com.ralnoro.servlet.tbeans.html.TimeStampPicker;
import com.ralnoro.servlet.tbeans.itemlistmanager.ItemListManagerTableView;
import com.ralnoro.servlet.tbeans.models.Item;
import com.ralnoro.servlet.tbeans.range.BaseRange;
import com.ralnoro.servlet.tbeans.range.html.DateIntervalPickerRange;
import com.ralnoro.servlet.tbeans.range.html.DatePickerRange;
import com.ralnoro.servlet.tbeans.range.html.DoubleRange;
import com.ralnoro.servlet.tbeans.range.html.IntegerRange;
import com.ralnoro.servlet.tbeans.range.html.StringRange;
import com.ralnoro.servlet.tbeans.range.html.TimePickerRange;
import com.ralnoro.servlet.tbeans.range.html.TimeStampPickerRange;
import com.ralnoro.servlet.tbeans.tableview.html.CellContentsLabelRenderer;
import com.ralnoro.servlet.tbeans.util.validators.ServerSideInputValidator;
import com.ralnoro.servlet.tbeans.valuepicker.ValuePickerTableCellRenderer;
import com.ralnoro.util.DateTypes;
import com.ralnoro.util.SupportedSpecialValues;
import com.ralnoro.util.SupportedSpecialValuesInterface;
import com.ralnoro.util.ValueItem;
import com.ralnoro.util.log.LoggerRepository2;
import com.ralnoro.util.transforms.ObjectToStringTransform;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

/**
 * Holds only static members, so callers use it without an instance; all configuration lives in the
 * static fields below.
 */
public class PromptDefinitionComponentFactory {
   /**
    * Prefix string; setupRangeComponent passes the same literal
    * "PromptDefinitionComponentFactory." together with the keys "apply.txt" and "range.txt".
    */
   public static final String RB_KEY = "PromptDefinitionComponentFactory.";
   /**
    * Width passed to setSize on every single-line entry built here: the Password control,
    * createTextEntry, and the integer and double text entries.
    */
   private static int entryFieldSize = 50;
   /**
    * Shared by the date, time and timestamp pickers and by their range variants, so all of them
    * use one fixed zone; the week, month, quarter, year and weekday interval pickers get no zone
    * here.
    */
   private static TimeZone GMT_TIMEZONE = TimeZone.getTimeZone("GMT");
   /**
    * Key under which setupRangeComponent stores the apply button in a range control's component
    * map.
    */
   public static String APPLY_BUTTON = "APPLY_BUTTON";
   /**
    * Key under which setupRangeComponent stores the range caption label.
    */
   public static String RANGE_LABEL = "RANGE_LABEL";
   /**
    * Style map key that setupRangeComponent binds to rangeStyle on every range control.
    */
   public static String PROMPT_RANGE_CONTAINER_STYLE = "PROMPT_RANGE_CONTAINER_STYLE";
   /**
    * One immutable style instance with the "promptRangeContainer" class, shared by all range
    * controls instead of being created per call.
    */
   private static final ImmutableStyleInfo rangeStyle = new ImmutableStyleInfo("promptRangeContainer");

   /**
    * Builds the list of special-value choices in a fixed order: ALL, then OTHER, then the
    * missing-value entry, each added only when supported. For example, with all and missing
    * supported, missing not hidden and useDot true, the model holds two items, ALL and then an
    * item whose value is ".". With nothing supported the model is empty.
    */
   private static ComboBoxModel getSpecialValuesComboModel(SupportedSpecialValues specialValues, Locale locale, boolean useDot) {
      DefaultComboBoxModel model = new DefaultComboBoxModel();
      ValueItem vi;
      if(specialValues.isAllSupported()) {
         vi = new ValueItem();
         vi.setLabel(SpecialValues.toDisplayString(SpecialValues.ALL, locale));
         vi.setValue(SpecialValues.ALL);
         model.addElement(vi);
      }

      if(specialValues.isOtherSupported()) {
         vi = new ValueItem();
         vi.setLabel(SpecialValues.toDisplayString(SpecialValues.OTHER, locale));
         vi.setValue(SpecialValues.OTHER);
         model.addElement(vi);
      }

      // A supported missing value is still left out when the definition asks for it to be hidden,
      // so both flags must agree before the item is added.
      if(!specialValues.isMissingValuesHiddenIfSupported() && specialValues.isMissingValuesSupported()) {
         vi = new ValueItem();
         // The label comes from the MissingValues enum in both cases, but the stored value
         // differs: the literal "." for the dot form, or the string form of _BLANK_ otherwise.
         if(useDot) {
            vi.setLabel(MissingValues.toDisplayString(MissingValues.Dot, locale));
            vi.setValue(".");
         } else {
            vi.setLabel(MissingValues.toDisplayString(MissingValues._BLANK_, locale));
            vi.setValue(MissingValues._BLANK_.toString());
         }

         model.addElement(vi);
      }

      return model;
   }

   /**
    * Wraps the special-values model in an editable combo box rendered in an iframe. The
    * dot-or-blank choice tests the concrete class TextDefinition rather than
    * TextDefinitionInterface, so only instances of that class get the blank indicator; every other
    * definition passed here gets the dot.
    */
   private static ComboBoxView getSpecialValuesComboBoxView(SupportedSpecialValuesInterface definition, Locale locale) {
      ComboBoxView comboBox = new ComboBoxView();
      comboBox.setEditable(true);
      comboBox.setRenderUsingIFrame(true);

      // Determine which display value should be used for missing values.
      // Character >> Use missing value indicator (_ BLANK_)
      // Numeric (Integer/Double/Date/Time/Timestamp) >> use missing value symbol (.)
      comboBox.setModel(getSpecialValuesComboModel(definition.getSupportedSpecialValues(), locale, !(definition instanceof TextDefinition)));

      return comboBox;
   }

   /**
    * Returns the control for the model's prompt definition. dataProvider is read only by the data
    * source, column, file and library branches. applyVisible forces an apply button onto range
    * controls. locale drives labels, special-value text and number transforms. componentId is the
    * prefix for the client hook names, so "p1" yields calls such as "p1_Obj.reset()".
    */
   public static TransformationInterface createComponent(PromptComponentModelInterface promptComponentModel, String componentId, DataProvider dataProvider, boolean applyVisible, Locale locale) {
      TransformationInterface promptValueComponent = null;
      PromptDefinitionInterface promptDefinition = promptComponentModel.getPromptDefinition();
      // The text branches are ordered: multi-line wins over masked, and masked wins over special
      // values. A definition that is both masked and multi-line therefore gets a plain text area.
      if(promptDefinition instanceof TextDefinitionInterface) {
         TextDefinitionInterface textDefinition = (TextDefinitionInterface)promptDefinition;
         TextArea textArea;
         if(textDefinition.isAllowMultipleLines()) {
            textArea = new TextArea();
            // Rows come from the definition, while the column count is a separate literal 50
            // rather than entryFieldSize.
            textArea.setRows(textDefinition.getDisplayedLines());
            textArea.setColumns(50);
            promptValueComponent = textArea;
         } else if(textDefinition.isMasked()) {
            Password password = new Password();
            password.setSize(entryFieldSize);
            // A negative maximum length leaves the field unbounded; 0 and any higher value are
            // passed through, so 0 still sets a limit.
            if(textDefinition.getMaximumLength() > -1) {
               password.setMaximumLength(textDefinition.getMaximumLength());
            }

            promptValueComponent = password;
         } else if(textDefinition.getValueProvider() == null && PromptUtil.isSpecialValuesAvailable(textDefinition.getSupportedSpecialValues())) {
            promptValueComponent = getSpecialValuesComboBoxView(textDefinition, locale);
         } else {
            TextEntry textEntry = createTextEntry();
            if(textDefinition.getMaximumLength() > -1) {
               textEntry.setMaximumLength(textDefinition.getMaximumLength());
            }

            promptValueComponent = textEntry;
         }
      } else if(promptDefinition instanceof IntegerDefinitionInterface) {
         IntegerDefinitionInterface integerDefinition = (IntegerDefinitionInterface)promptDefinition;
         // With special values the integer prompt gets the combo box. Otherwise it gets a text
         // entry whose client pre- and post-validation hooks are componentId plus
         // "_Obj.preValidation()" and "_Obj.postValidation()".
         if(PromptUtil.isSpecialValuesAvailable(integerDefinition.getSupportedSpecialValues())) {
            promptValueComponent = getSpecialValuesComboBoxView(integerDefinition, locale);
         } else {
            TextEntry intTextEntry = new TextEntry();
            intTextEntry.setSize(entryFieldSize);
            promptValueComponent = intTextEntry;
            intTextEntry.setPreValidationFunction(componentId + "_Obj.preValidation()");
            intTextEntry.setPostValidationFunction(componentId + "_Obj.postValidation()");
         }

         // The server-side INTEGER validator and client object creation are added only when the
         // chosen control is a BaseFormElement and the selection type is anything other than 300.
         if(promptValueComponent instanceof BaseFormElement && integerDefinition.getSelectionType() != 300) {
            BaseFormElement element = (BaseFormElement)promptValueComponent;
            element.setValidator(new ServerSideInputValidator("INTEGER"));
            element.setJavaScriptObjectCreationEnabled(true);
         }
      } else if(promptDefinition instanceof DoubleDefinitionInterface) {
         DoubleDefinitionInterface doubleDefinition = (DoubleDefinitionInterface)promptDefinition;
         // Mirrors the integer branch, except that the validator type is DOUBLE and a number
         // transform is attached afterwards.
         if(PromptUtil.isSpecialValuesAvailable(doubleDefinition.getSupportedSpecialValues())) {
            promptValueComponent = getSpecialValuesComboBoxView(doubleDefinition, locale);
         } else {
            TextEntry doubleTextEntry = new TextEntry();
            doubleTextEntry.setSize(entryFieldSize);
            promptValueComponent = doubleTextEntry;
            doubleTextEntry.setPreValidationFunction(componentId + "_Obj.preValidation()");
            doubleTextEntry.setPostValidationFunction(componentId + "_Obj.postValidation()");
         }

         if(promptValueComponent instanceof BaseFormElement && doubleDefinition.getSelectionType() != 300) {
            BaseFormElement element = (BaseFormElement)promptValueComponent;
            element.setValidator(new ServerSideInputValidator("DOUBLE"));
            element.setJavaScriptObjectCreationEnabled(true);
         }

         // The transform is built from the locale, so incoming double values are turned into
         // strings for that locale, with its null string set to null. It is attached only if the
         // chosen control is a BaseTransformation.
         if(promptValueComponent instanceof BaseTransformation) {
            ObjectToStringTransform transform = new ObjectToStringTransform(locale);
            transform.setNullString(null);
            ((BaseTransformation)promptValueComponent).setInputTransform(transform);
         }
      } else if(promptDefinition instanceof IntegerRangeDefinitionInterface) {
         // The integer, double and string range branches only set localized minimum and maximum
         // labels here; the shared range setup and the error handler are applied after the chain,
         // at the BaseRange check.
         IntegerRangeDefinitionInterface intRangeDefinition = (IntegerRangeDefinitionInterface)promptDefinition;
         IntegerRange intRange = new IntegerRange();
         intRange.setMinimumLabel(intRangeDefinition.getMinLabel(locale));
         intRange.setMaximumLabel(intRangeDefinition.getMaxLabel(locale));
         promptValueComponent = intRange;
      } else if(promptDefinition instanceof DoubleRangeDefinitionInterface) {
         DoubleRangeDefinitionInterface doubleRangeDefinition = (DoubleRangeDefinitionInterface)promptDefinition;
         DoubleRange doubleRange = new DoubleRange();
         // The double range gets the same locale transform as the single double prompt, so both
         // render numbers alike.
         ObjectToStringTransform transform = new ObjectToStringTransform(locale);
         transform.setNullString(null);
         doubleRange.setInputTransform(transform);
         doubleRange.setMinimumLabel(doubleRangeDefinition.getMinLabel(locale));
         doubleRange.setMaximumLabel(doubleRangeDefinition.getMaxLabel(locale));
         promptValueComponent = doubleRange;
      } else if(promptDefinition instanceof StringRangeDefinitionInterface) {
         StringRangeDefinitionInterface stringRangeDefinition = (StringRangeDefinitionInterface)promptDefinition;
         StringRange stringRange = new StringRange();
         stringRange.setMinimumLabel(stringRangeDefinition.getMinLabel(locale));
         stringRange.setMaximumLabel(stringRangeDefinition.getMaxLabel(locale));
         promptValueComponent = stringRange;
      } else if(promptDefinition instanceof DateDefinitionInterface) {
         promptValueComponent = createDateComponent((DateDefinitionInterface)promptDefinition, componentId, locale);
      } else if(promptDefinition instanceof DateRangeDefinitionInterface) {
         promptValueComponent = createDateRangeComponent((DateRangeDefinitionInterface)promptDefinition, componentId, locale);
      } else if(promptDefinition instanceof ColorDefinitionInterface) {
         // The color picker allows typed custom colors and hides the automatic entry.
         // "transparent" is then removed from the list that getModel returns.
         ColorPicker colorPicker = new ColorPicker();
         colorPicker.setAllowCustomEntry(true);
         colorPicker.setAutomaticVisible(false);
         List defaultModel = colorPicker.getModel();
         Item color = colorPicker.getColorFromModel("transparent");
         int index = defaultModel.lastIndexOf(color);
         // The color != null test runs first, so remove is not called with the -1 that lastIndexOf
         // returns when looking up a null color. The message prints only if the removed element
         // itself was null.
         if(color != null && defaultModel.remove(index) == null) {
            System.out.println("Could not remove color \'transparent\' from defaultModel.");
         }

         promptValueComponent = colorPicker;
      } else if(promptDefinition instanceof DataSourceDefinitionInterface) {
         // Each data source, file and library branch needs the provider's user context. Without a
         // provider it logs an error and leaves the result null, which is what createComponent
         // then returns.
         if(dataProvider != null) {
            DataSourceDefinitionInterface dataSourceDefinition = (DataSourceDefinitionInterface)promptDefinition;
            promptValueComponent = new DataSourcePicker(dataProvider.getUserContext(), dataSourceDefinition.getAllowedDataSourceTypes());
         } else {
            LoggerRepository2.getLogger(PromptDefinitionComponentFactory.class.getName(), null).error("Dataprovider required for DataSourceDefinitionInterface");
         }
      } else if(promptDefinition instanceof DataSourceColumnDefinitionInterface) {
         if(dataProvider != null) {
            DataSourceColumnDefinitionInterface dataSourceColumnDefinition = (DataSourceColumnDefinitionInterface)promptDefinition;
            // The column picker receives the allowed source types, allowed column types, selection
            // type and preset data sources straight from the definition.
            DataSourceColumnPicker dataSourcePicker = new DataSourceColumnPicker(dataProvider.getUserContext(), dataSourceColumnDefinition.getAllowedDataSourceTypes(), dataSourceColumnDefinition.getAllowedColumnTypes(), dataSourceColumnDefinition.getSelectionType(), dataSourceColumnDefinition.getDataSources());
            // The inner item list manager is looked up by key. Its table's default renderer is
            // replaced with one built for the prompt's data type, which draws cell contents as
            // labels. The step is skipped when the lookup does not yield a
            // DataSourceColumnItemListManager.
            TransformationInterface t = dataSourcePicker.getComponent("DATASOURCECOLUMN_ITEMLISTMANAGER");
            if(t instanceof DataSourceColumnItemListManager) {
               ValuePickerTableCellRenderer renderer = new ValuePickerTableCellRenderer(promptDefinition.getPromptDataType());
               CellContentsLabelRenderer contentsRenderer = new CellContentsLabelRenderer();
               renderer.setTableCellContentsRenderer(contentsRenderer);
               ItemListManagerTableView table = (ItemListManagerTableView)((DataSourceColumnItemListManager)t).getComponent("ITEMLISTMANAGER_TABLE");
               table.setDefaultRenderer(renderer);
            }

            // The value count limit and the multiple-source flag are applied after the renderer
            // swap; both come from the definition.
            dataSourcePicker.setMaximumValueCount(dataSourceColumnDefinition.getMaximumValueCount());
            dataSourcePicker.setAllowMultipleDataSource(dataSourceColumnDefinition.isAllowMultipleDataSources());
            promptValueComponent = dataSourcePicker;
         } else {
            LoggerRepository2.getLogger(PromptDefinitionComponentFactory.class.getName(), null).error("Dataprovider required for DataSourceColumnDefinitionInterface");
         }
      } else if(promptDefinition instanceof InputFileDefinitionInterface) {
         if(dataProvider != null) {
            InputFileDefinitionInterface inputFileDefinition = (InputFileDefinitionInterface)promptDefinition;
            String logicalServerName = inputFileDefinition.getLogicalServerName();
            List fileTypes = inputFileDefinition.getFileTypes();
            IFilePicker filePicker;
            DirectoryFilePicker dsp;
            // File selection mode 0 builds a DirectoryFilePicker, and mode 2 builds one locked to
            // directories with its checkbox hidden. Any other mode builds an IFilePicker. Every
            // input branch sets the type "INPUT_TYPE".
            if(inputFileDefinition.getFileSelectionMode() == 0) {
               dsp = new DirectoryFilePicker(dataProvider.getUserContext(), logicalServerName, fileTypes);
               dsp.setLogicalServerName(logicalServerName);
               dsp.setType("INPUT_TYPE");
               promptValueComponent = dsp;
            } else if(inputFileDefinition.getFileSelectionMode() == 2) {
               dsp = new DirectoryFilePicker(dataProvider.getUserContext(), logicalServerName, fileTypes);
               dsp.setDirectoriesOnlyCheckBoxVisible(false);
               dsp.setDirectoriesOnly(true);
               dsp.setType("INPUT_TYPE");
               dsp.setLogicalServerName(logicalServerName);
               promptValueComponent = dsp;
            } else {
               filePicker = new IFilePicker(dataProvider.getUserContext(), logicalServerName, fileTypes);
               filePicker.setLogicalServerName(logicalServerName);
               filePicker.setType("INPUT_TYPE");
               promptValueComponent = filePicker;
            }
         } else {
            LoggerRepository2.getLogger(PromptDefinitionComponentFactory.class.getName(), null).error("Dataprovider required for InputFileDefinitionInterface");
         }
      } else if(promptDefinition instanceof OutputFileDefinitionInterface) {
         if(dataProvider != null) {
            OutputFileDefinitionInterface outputFileDefinition = (OutputFileDefinitionInterface)promptDefinition;
            String logicalServerName = outputFileDefinition.getLogicalServerName();
            List fileTypes = outputFileDefinition.getFileTypes();
            IFilePicker filePicker;
            DirectoryFilePicker dsp;
            // Same mode mapping as the input file branch, but no picker type is set here.
            if(outputFileDefinition.getFileSelectionMode() == 0) {
               dsp = new DirectoryFilePicker(dataProvider.getUserContext(), logicalServerName, fileTypes);
               dsp.setLogicalServerName(logicalServerName);
               promptValueComponent = dsp;
            } else if(outputFileDefinition.getFileSelectionMode() == 2) {
               dsp = new DirectoryFilePicker(dataProvider.getUserContext(), logicalServerName, fileTypes);
               dsp.setDirectoriesOnlyCheckBoxVisible(false);
               dsp.setDirectoriesOnly(true);
               dsp.setLogicalServerName(logicalServerName);
               promptValueComponent = dsp;
            } else {
               filePicker = new IFilePicker(dataProvider.getUserContext(), logicalServerName, fileTypes);
               filePicker.setLogicalServerName(logicalServerName);
               promptValueComponent = filePicker;
            }
         } else {
            LoggerRepository2.getLogger(PromptDefinitionComponentFactory.class.getName(), null).error("Dataprovider required for OutputFileDefinitionInterface");
         }
      } else if(promptDefinition instanceof SASLibraryDefinitionInterface) {
         if(dataProvider != null) {
            // The library picker needs only the user context from the provider.
            promptValueComponent = new SASLibraryPicker(dataProvider.getUserContext());
         } else {
            LoggerRepository2.getLogger(PromptDefinitionComponentFactory.class.getName(), null).error("Dataprovider required for SASLibraryDefinitionInterface");
         }
      }

      // Runs after the whole instanceof chain, so every range result, from either the numeric and
      // string branches or createDateRangeComponent, receives the template, style, label and apply
      // button. It also gets the reset handler, which uses the same componentId + "_Obj.reset()"
      // string as createDateRangeComponent.
      if(promptValueComponent instanceof BaseRange) {
         setupRangeComponent((BaseRange)promptValueComponent, promptComponentModel, applyVisible, locale);
         ((BaseRange)promptValueComponent).setErrorHandlerFunctionName(componentId + "_Obj.reset()");
      }

      return promptValueComponent;
   }

   /**
    * Public helper used by the plain text branch; the integer and double branches build their own
    * TextEntry with the same entryFieldSize width.
    */
   public static TextEntry createTextEntry() {
      TextEntry textEntry = new TextEntry();
      textEntry.setSize(entryFieldSize);
      return textEntry;
   }

   /**
    * Maps the date type to a picker. DATE, TIME and TIMESTAMP get their own picker classes with
    * the GMT zone. WEEKDAY, WEEK, MONTH, QUARTER and YEAR share DateIntervalPicker with the
    * matching type. Every picker includes relative values. Any other date type leaves the result
    * null, and the later steps then do nothing.
    */
   private static TransformationInterface createDateComponent(DateDefinitionInterface dateDefinition, String componentId, Locale locale) {
      BaseTransformation promptValueComponent = null;
      if(dateDefinition.getDateType() == DateTypes.DATE) {
         promptValueComponent = new DatePicker();
         ((DatePicker)promptValueComponent).setRelativeValuesIncluded(true);
         ((DatePicker)promptValueComponent).setTimeZone(GMT_TIMEZONE);
      } else if(dateDefinition.getDateType() == DateTypes.WEEKDAY) {
         promptValueComponent = new DateIntervalPicker();
         ((DateIntervalPicker)promptValueComponent).setType(DateTypes.WEEKDAY);
         ((DateIntervalPicker)promptValueComponent).setRelativeValuesIncluded(true);
      } else if(dateDefinition.getDateType() == DateTypes.WEEK) {
         promptValueComponent = new DateIntervalPicker();
         ((DateIntervalPicker)promptValueComponent).setType(DateTypes.WEEK);
         ((DateIntervalPicker)promptValueComponent).setRelativeValuesIncluded(true);
      } else if(dateDefinition.getDateType() == DateTypes.MONTH) {
         promptValueComponent = new DateIntervalPicker();
         ((DateIntervalPicker)promptValueComponent).setType(DateTypes.MONTH);
         ((DateIntervalPicker)promptValueComponent).setRelativeValuesIncluded(true);
      } else if(dateDefinition.getDateType() == DateTypes.QUARTER) {
         promptValueComponent = new DateIntervalPicker();
         ((DateIntervalPicker)promptValueComponent).setType(DateTypes.QUARTER);
         ((DateIntervalPicker)promptValueComponent).setRelativeValuesIncluded(true);
      } else if(dateDefinition.getDateType() == DateTypes.YEAR) {
         promptValueComponent = new DateIntervalPicker();
         ((DateIntervalPicker)promptValueComponent).setType(DateTypes.YEAR);
         ((DateIntervalPicker)promptValueComponent).setRelativeValuesIncluded(true);
      } else if(dateDefinition.getDateType() == DateTypes.TIME) {
         promptValueComponent = new TimePicker();
         ((TimePicker)promptValueComponent).setRelativeValuesIncluded(true);
         ((TimePicker)promptValueComponent).setTimeZone(GMT_TIMEZONE);
      } else if(dateDefinition.getDateType() == DateTypes.TIMESTAMP) {
         promptValueComponent = new TimeStampPicker();
         ((TimeStampPicker)promptValueComponent).setRelativeValuesIncluded(true);
         ((TimeStampPicker)promptValueComponent).setTimeZone(GMT_TIMEZONE);
      }

      // The definition's default value is pushed into the picker only when the definition reports
      // one as set, and never into a null result.
      if(promptValueComponent != null && dateDefinition.isDefaultValueSet()) {
         promptValueComponent.setObjectData(dateDefinition.getDefaultValue());
      }

      // Special values always use the dot form here. Each picker class has its own setModel, so
      // the instanceof chain is needed to reach the right one.
      if(PromptUtil.isSpecialValuesAvailable(dateDefinition.getSupportedSpecialValues())) {
         if(promptValueComponent instanceof DatePicker) {
            ((DatePicker)promptValueComponent).setModel(getSpecialValuesComboModel(dateDefinition.getSupportedSpecialValues(), locale, true));
         } else if(promptValueComponent instanceof DateIntervalPicker) {
            ((DateIntervalPicker)promptValueComponent).setModel(getSpecialValuesComboModel(dateDefinition.getSupportedSpecialValues(), locale, true));
         } else if(promptValueComponent instanceof TimePicker) {
            ((TimePicker)promptValueComponent).setModel(getSpecialValuesComboModel(dateDefinition.getSupportedSpecialValues(), locale, true));
         } else if(promptValueComponent instanceof TimeStampPicker) {
            ((TimeStampPicker)promptValueComponent).setModel(getSpecialValuesComboModel(dateDefinition.getSupportedSpecialValues(), locale, true));
         }
      }

      return promptValueComponent;
   }

   /**
    * Prepares a range control before it is returned. It sets the "Prompt_Range" template and the
    * shared container style, then adds a caption label. An apply button is added when the caller
    * asks for one or when the dynamic values context reports that another prompt depends on this
    * one. A null context counts as having no dependent.
    */
   private static void setupRangeComponent(BaseRange rangeComponent, PromptComponentModelInterface promptComponentModel, boolean applyVisible, Locale locale) {
      rangeComponent.setTemplateKey("Prompt_Range");
      rangeComponent.getStyleMap().put(PROMPT_RANGE_CONTAINER_STYLE, rangeStyle);
      boolean hasDependent = false;
      if(promptComponentModel.getDynamicPromptValuesContext() != null) {
         hasDependent = promptComponentModel.getDynamicPromptValuesContext().hasDependent(promptComponentModel);
      }

      // The button starts disabled, and its id is the range id plus "_applyButton", e.g.
      // "r1_applyButton" for range "r1".
      if(applyVisible || hasDependent) {
         Button btn = new Button();
         btn.setLabel(RB.getStringResource("PromptDefinitionComponentFactory.", "apply.txt", locale));
         btn.setEnabled(false);
         btn.setId(rangeComponent.getId() + "_applyButton");
         rangeComponent.setComponent(APPLY_BUTTON, btn);
      }

      // The label is added whether or not a button was added, under the RANGE_LABEL key with text
      // from the "range.txt" key.
      Label label = new Label();
      label.setText(RB.getStringResource("PromptDefinitionComponentFactory.", "range.txt", locale));
      rangeComponent.setComponent(RANGE_LABEL, label);
   }

   /**
    * Maps the date type to a range control, following the same type-to-class mapping as
    * createDateComponent. Each branch sets the componentId + "_Obj.reset()" error handler and
    * localized minimum and maximum labels. Only DATE, TIME and TIMESTAMP get the GMT zone, and the
    * five interval kinds share DateIntervalPickerRange with setType. Unlike the single pickers, no
    * default value or special values are applied.
    */
   private static TransformationInterface createDateRangeComponent(DateRangeDefinitionInterface dateRangeDefinition, String componentId, Locale locale) {
      if(dateRangeDefinition.getDateType() == DateTypes.DATE) {
         DatePickerRange datePickerRange = new DatePickerRange();
         datePickerRange.setTimeZone(GMT_TIMEZONE);
         datePickerRange.setErrorHandlerFunctionName(componentId + "_Obj.reset()");
         datePickerRange.setMinimumLabel(dateRangeDefinition.getMinLabel(locale));
         datePickerRange.setMaximumLabel(dateRangeDefinition.getMaxLabel(locale));
         return datePickerRange;
      } else if(dateRangeDefinition.getDateType() == DateTypes.WEEKDAY) {
         DateIntervalPickerRange dateIntervalRange = new DateIntervalPickerRange();
         dateIntervalRange.setErrorHandlerFunctionName(componentId + "_Obj.reset()");
         dateIntervalRange.setType(DateTypes.WEEKDAY);
         dateIntervalRange.setMinimumLabel(dateRangeDefinition.getMinLabel(locale));
         dateIntervalRange.setMaximumLabel(dateRangeDefinition.getMaxLabel(locale));
         return dateIntervalRange;
      } else if(dateRangeDefinition.getDateType() == DateTypes.WEEK) {
         DateIntervalPickerRange dateIntervalRange = new DateIntervalPickerRange();
         dateIntervalRange.setErrorHandlerFunctionName(componentId + "_Obj.reset()");
         dateIntervalRange.setType(DateTypes.WEEK);
         dateIntervalRange.setMinimumLabel(dateRangeDefinition.getMinLabel(locale));
         dateIntervalRange.setMaximumLabel(dateRangeDefinition.getMaxLabel(locale));
         return dateIntervalRange;
      } else if(dateRangeDefinition.getDateType() == DateTypes.MONTH) {
         DateIntervalPickerRange dateIntervalRange = new DateIntervalPickerRange();
         dateIntervalRange.setErrorHandlerFunctionName(componentId + "_Obj.reset()");
         dateIntervalRange.setType(DateTypes.MONTH);
         dateIntervalRange.setMinimumLabel(dateRangeDefinition.getMinLabel(locale));
         dateIntervalRange.setMaximumLabel(dateRangeDefinition.getMaxLabel(locale));
         return dateIntervalRange;
      } else if(dateRangeDefinition.getDateType() == DateTypes.QUARTER) {
         DateIntervalPickerRange dateIntervalRange = new DateIntervalPickerRange();
         dateIntervalRange.setErrorHandlerFunctionName(componentId + "_Obj.reset()");
         dateIntervalRange.setType(DateTypes.QUARTER);
         dateIntervalRange.setMinimumLabel(dateRangeDefinition.getMinLabel(locale));
         dateIntervalRange.setMaximumLabel(dateRangeDefinition.getMaxLabel(locale));
         return dateIntervalRange;
      } else if(dateRangeDefinition.getDateType() == DateTypes.YEAR) {
         DateIntervalPickerRange dateIntervalRange = new DateIntervalPickerRange();
         dateIntervalRange.setErrorHandlerFunctionName(componentId + "_Obj.reset()");
         dateIntervalRange.setType(DateTypes.YEAR);
         dateIntervalRange.setMinimumLabel(dateRangeDefinition.getMinLabel(locale));
         dateIntervalRange.setMaximumLabel(dateRangeDefinition.getMaxLabel(locale));
         return dateIntervalRange;
      } else if(dateRangeDefinition.getDateType() == DateTypes.TIME) {
         // TIME sets the error handler before the zone; the order differs from the DATE branch,
         // which sets the zone first.
         TimePickerRange timePickerRange = new TimePickerRange();
         timePickerRange.setErrorHandlerFunctionName(componentId + "_Obj.reset()");
         timePickerRange.setTimeZone(GMT_TIMEZONE);
         timePickerRange.setMinimumLabel(dateRangeDefinition.getMinLabel(locale));
         timePickerRange.setMaximumLabel(dateRangeDefinition.getMaxLabel(locale));
         return timePickerRange;
      } else if(dateRangeDefinition.getDateType() == DateTypes.TIMESTAMP) {
         TimeStampPickerRange timeStampPickerRange = new TimeStampPickerRange();
         timeStampPickerRange.setErrorHandlerFunctionName(componentId + "_Obj.reset()");
         timeStampPickerRange.setTimeZone(GMT_TIMEZONE);
         timeStampPickerRange.setMinimumLabel(dateRangeDefinition.getMinLabel(locale));
         timeStampPickerRange.setMaximumLabel(dateRangeDefinition.getMaxLabel(locale));
         return timeStampPickerRange;
      } else {
         return null;
      }
   }
}
