/*
 * Turns one value picker table cell into display text and writes it. Separator rows get a bare
 * cell with an empty styled div. A ValueItem shows its label object formatted by runtime type
 * (time, timestamp or date), or its label, or "label [name]" for a column descriptor. Other
 * objects go through the optional data type, with missing and special values mapped to localized
 * text. The resulting text is placed on the Label produced by the cell contents renderer. This
 * renderer's custom attributes and style info are restored after the cell is written.
 */
package com.ralnoro.servlet.tbeans.valuepicker;

import com.ralnoro.MissingValues;
import com.ralnoro.SpecialValues;
import com.ralnoro.actionprovider.ActionList;
import com.ralnoro.datatypes.BaseDateType;
import com.ralnoro.datatypes.CollectionType;
import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.datatypes.DateType;
import com.ralnoro.datatypes.StringType;
import com.ralnoro.datatypes.TimeStampType;
import com.ralnoro.datatypes.TimeType;
import com.ralnoro.models.datasources.DataSourceColumnInterface;
import com.ralnoro.servlet.tbeans.StyleInfo;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.html.Label;
import com.ralnoro.servlet.tbeans.tableview.AbstractBaseTableView;
import com.ralnoro.servlet.tbeans.tableview.TableCellContentsRenderer;
import com.ralnoro.servlet.tbeans.tableview.TableCellRenderer;
import com.ralnoro.servlet.tbeans.tableview.html.DefaultTableCellRenderer;
import com.ralnoro.servlet.tbeans.tableview.html.ResizingUtil;
import com.ralnoro.swing.models.ValueProviderModelAdapter;
import com.ralnoro.util.DatePeriod;
import com.ralnoro.util.ValueItem;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Locale;

/**
 * Displays <code>ValueItem</code> label object according to its datatype.
 */
public class ValuePickerTableCellRenderer extends DefaultTableCellRenderer implements
        TableCellRenderer
{

    /**
     * Optional type used to coerce and format raw cell values. When null, only the ValueItem,
     * SpecialValues and separator paths apply, and anything else falls back to the object itself.
     */
    private DataTypeInterface dataType;

    public ValuePickerTableCellRenderer()
    {
        this(null);
    }

    public ValuePickerTableCellRenderer(DataTypeInterface dataType)
    {
        this.dataType = dataType;
    }

    /*
     * Writes the string representation of the cell contents.
     */
    public void write(PrintWriter out, AbstractBaseTableView tableview, Object obj,
            String rowSelectionKey, ActionList actions) throws IOException
    {
        // The separator test comes first, so a separator row never reaches writeBeginCell or the
        // contents renderer and writes its own td instead.
        if (this.isValueItemSeparator(obj))
        {
            this.writeSeparatorHtml(out, tableview);
            return;
        }
        Object returnValue = null;
        Locale locale = this.getLocale();
        if (obj instanceof ValueItem)
        {
            /*
             * The valuePickerList renderer will get data as ValueItem and coerces
             * the label object of ValueItem properly according to its datatype.
             */
            ValueItem item = (ValueItem) obj;
            Object input = item.getLabelObject();
            
            // Time and Timestamp both extend java.util.Date, so they must be tested before the
            // plain date case. Otherwise a time or timestamp label would be formatted by DateType.
            if (input instanceof Date)
            {
                if (input instanceof Time) {
                    returnValue = TimeType.DEFAULT_INSTANCE.getDisplayString(input, locale);
                } else if (input instanceof Timestamp) {
                    returnValue = TimeStampType.DEFAULT_INSTANCE.getDisplayString(input, locale);
                } else {
                    returnValue = DateType.DEFAULT_INSTANCE.getDisplayString(input, locale);
                }                
            }
            else if (item.getLabel() != null)
            { 
                // A column descriptor value is shown as its label plus its name, for example label
                // "Sales" with name "SALES_AMT" gives "Sales [SALES_AMT]".
                if (item.getValue() instanceof DataSourceColumnInterface)
                {
                    /*
                     * Display the column label followed by the column name in brackets.
                     */
                    StringBuffer label = new StringBuffer();
                    label.append(
                            ((DataSourceColumnInterface) item.getValue()).getColumnLabel())
                            .append(" [").append(
                                    ((DataSourceColumnInterface) item.getValue()).getColumnName())
                            .append("]");
                    returnValue = label.toString();
                }
                else if (!(this.dataType instanceof BaseDateType))
                {
                    /*
                     * Return the label directly, if valuePickerList is
                     * initiated by a date formatted list box source. we
                     * shouldn't expose date format to end users.
                     */
                    returnValue = item.getLabel();
                }
            }
        }
        else if (obj instanceof SpecialValues)
        {
            returnValue = SpecialValues.toDisplayString((SpecialValues) obj, locale);
        }
         
        // Reached only when nothing above produced text and a data type is configured.
        if (this.dataType != null && returnValue == null)
        {
            /*
             * The TypedValueSource renderer will get raw data as String
             * according to the datatype.
             */
            if (obj instanceof MissingValues)
            {
                returnValue = MissingValues.toDisplayString((MissingValues) obj, locale);
            }
            else if (obj instanceof String && !(this.dataType instanceof StringType))
            {
                // A raw string for a non-string type may encode a numeric missing value. When it
                // does not, the lookup gives null and the string goes on to coercion below.
                MissingValues missingValue = MissingValues.getNumericMissingValues((String) obj);
                if (missingValue != null)
                {
                    returnValue = MissingValues.toDisplayString(missingValue, locale);
                }
            }
            
            // Same subclass-first ordering as for labels, but a plain date here is coerced through
            // the configured data type rather than DateType.
            if ((returnValue == null) && (obj instanceof Date))
            {
                if (obj instanceof Time) {
                    returnValue = TimeType.DEFAULT_INSTANCE.getDisplayString(obj, locale);
                } else if (obj instanceof Timestamp) {
                    returnValue = TimeStampType.DEFAULT_INSTANCE.getDisplayString(obj, locale);
                } else {
                    returnValue = this.dataType.getDisplayString(this.dataType.coerceValue(obj, locale), locale);
                }
            }
            
            if (returnValue == null)
            {
                try
                {   
                    // We do not support a scenario where the collection is built from rows each having a collection (multi-select).
                    // Therefore, we give priority for the dataType object if it is a collection. 
                    if (dataType instanceof CollectionType && obj instanceof String) {
                        returnValue = obj;
                    }
                    else
                    {
                        returnValue = this.dataType.getDisplayString(this.dataType.coerceValue(obj,
                            locale), locale);
                    }
                }
                catch (Exception e)
                {
                    // Leave the value unformatted if it cannot be coerced
                }
            }
        }
        
        // The data-type paths can leave a DatePeriod, SpecialValues or MissingValues object rather
        // than text, so each is converted to its localized display string here.
        if (returnValue instanceof DatePeriod)
        {
            returnValue = ((DatePeriod) returnValue).toDisplayString(null, locale);
        }
        else if(returnValue instanceof SpecialValues)
        {
            returnValue = SpecialValues.toDisplayString((SpecialValues) returnValue, locale);
        }
        else if(returnValue instanceof MissingValues)
        {
            returnValue = MissingValues.toDisplayString((MissingValues)returnValue, locale);
        }
        
        // Last resort: the original cell object is shown, through its toString when set on the
        // label.
        if (returnValue == null)
        {
            returnValue = obj;
        }
        
        // Captured so that whatever cell writing sets on this renderer's attributes and style does
        // not carry over to the next cell written by it.
        String customAttributes = this.getCustomAttributes();
        StyleInfo currentStyleInfo = this.getStyleInfo();

        ResizingUtil.writeBeginCell(out, tableview, this);
        TableCellContentsRenderer tableCellContentsRenderer = this.getTableCellContentsRenderer();
        tableCellContentsRenderer.setRequest(tableview.getRequest());
        tableCellContentsRenderer.setResponse(tableview.getResponse());
        tableCellContentsRenderer.setLocale(this.getLocale());
        TransformationInterface tbean = tableCellContentsRenderer
                .getCellContentsRendererComponent(tableview, obj, actions);
        // Only a Label receives the computed text, after whitespace encoding is switched on. Any
        // other component from the contents renderer writes itself unchanged.
        if (tbean instanceof Label)
        {
            ((Label) tbean).setEncodeWhiteSpace(true);
            
            if (obj instanceof ValueItem && returnValue == null)
            {
                ((Label) tbean).setText(((ValueItem) obj).getLabel());
            }
            else
            {
                ((Label) tbean).setText(returnValue == null ? null : returnValue.toString());
            }
        }

        tbean.write(out);

        // Restore the original values
        this.setCustomAttributes(customAttributes);
        this.setStyleInfo(currentStyleInfo);

        this.writeEndCell(out);
    }

    /**
     * Compared by equals against the adapter's SEPARATOR constant, so a null input is never a
     * separator.
     */
    private boolean isValueItemSeparator(Object input)
    {
        if (input != null && input.equals(ValueProviderModelAdapter.SEPARATOR))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    private void writeSeparatorHtml(PrintWriter out, AbstractBaseTableView table)
    {
        // The separator style is read from the style map two parent composites above the table,
        // under VALUEPICKER_SEPARATOR_STYLE. When no style is set there, the class
        // valuePickerSeparator is written instead.
        StyleInfo separatorStyleInfo = (StyleInfo) table.getParentComposite().getParentComposite()
                .getStyleMap().get(ValuePicker.VALUEPICKER_SEPARATOR_STYLE);

        String styleInfoString = separatorStyleInfo == null ? " class='valuePickerSeparator'" 
                : separatorStyleInfo.write(new StringBuffer(), null).toString();
        out.print("<td><div" + styleInfoString + ">" + "</div></td>");
    }
}
