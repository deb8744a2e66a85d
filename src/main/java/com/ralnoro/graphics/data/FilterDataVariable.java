package com.ralnoro.graphics.data;

import com.ralnoro.graphics.silk.interfaces.DataFilterReadInterface;
import com.ralnoro.graphics.util.DefaultStatistics;
import com.ralnoro.graphics.util.ods.data.DataVariableInterface;
import com.ralnoro.text.SASFormat;

/**
 * Delegates a DataFilter's data methods through the DataVariableInterface
 */
public
class FilterDataVariable implements DataVariableInterface {

    protected DataFilterReadInterface data = null;
    protected Object varId = null;
    /**
     * Created only when a data filter is given. While it is null, the missing count is 0 and the
     * minimum and maximum are null.
     */
    protected DefaultStatistics stats = null;

    public
    FilterDataVariable() {
    }// FilterDataVariable

    public
    FilterDataVariable(DataFilterReadInterface df, Object id) {
        this();
        data = df;
        varId = id;
        if (data != null) {
            stats = new DefaultStatistics(data);
        }
    }// FilterDataVariable

    /**
     * The name is the text form of the variable identifier. It cannot be changed, so SetName
     * always returns false.
     */
    public String
            GetName() {
        if (varId != null) {
            return varId.toString();
        }
        return null;
    }// GetName

    public boolean
    SetName(String newName) {
        return false;
    }// SetName

    public String
            GetDescription() {
        if (data != null && varId != null) {
            Object description = data.getVariableDescription(varId);
            if (description != null) {
                return description.toString();
            }
            return null;
        }
        return null;
    }// GetDescription

    public boolean
    SetDescription(String newDesc) {
        return false;
    }// SetDescription

    /**
     * Returns the number of missing values for this variable
     */
    public int
            GetNumberMissing() {
        if (stats != null && varId != null) {
            // A statistic that is absent or not a Number counts as no missing values.
            Object numMissing = stats.getStatistic("NMISS", varId);
            if (numMissing != null && numMissing instanceof Number) {
                return ((Number) numMissing).intValue();
            }
            return 0;
        }
        return 0;
    }// GetNumberMissing

    /**
     * Returns the class of object stored in the data for this variable
     */
    public Class
            GetObjectClass() {
        if (data != null && varId != null) {
            return data.getVariableClass(varId);
        }
        return null;
    }// GetObjectClass

    /**
     * Returns the total number of observations for this variable
     */
    public int
            GetNumberValues() {
        if (data != null && varId != null) {
            return data.getNumberObservations(varId);
        }
        return 0;
    }// GetNumberValues

    /**
     * Returns a specific data value.
     *
     * @param idx - Observation number
     */
    public Object
            GetValue(int idx) {
        if (data != null && varId != null) {
            return data.getValue(varId, idx);
        }
        return null;
    }// GetValue

    /**
     * Replaces a specific data value. Not supported.
     *
     * @param idx      - Observation number
     * @param newValue - Value for that data point
     * @return always false
     */
    public boolean
            SetValue(int idx, Object newValue) {
        return false;
    }// SetValue

    /**
     * Returns the minimum data value.
     */
    public Object
            GetMinimumValue() {
        if (stats != null && varId != null) {
            return stats.getStatistic("MIN", varId);
        }
        return null;
    }// GetMinimumValue

    /**
     * Returns the maximum data value.
     */
    public Object
            GetMaximumValue() {
        if (stats != null && varId != null) {
            return stats.getStatistic("MAX", varId);
        }
        return null;
    }// GetMaximumValue

    /**
     * Deletes a specific data value. Not supported.
     *
     * @param idx - Observation number
     */
    public boolean
            DeleteValue(int idx) {
        return false;
    }// DeleteValue

    /**
     * Returns the format for this variable.
     *
     * @return null if no data or variable is set
     */
    public String
            GetFormat() {
        if (data != null && varId != null) {
            // Asks the filter for the format in its String form. The result is cast, so the filter
            // must return a String or null for that return type.
            return (String) data.getFormat(varId, String.class);
        }
        return null;
    }// GetFormat

    /**
     * Sets the format for this variable. Not supported.
     *
     * @param name - Format name
     * @return always false
     */
    public boolean
            SetFormat(String name) {
        return false;
    }// SetFormat

    /**
     * Returns a formatted data value.
     *
     * @param rawValue - The raw data value to format
     * @return The formatted data value or <code>rawValue.toString()</code> if
     * no format is available
     */
    public String
            GetFormattedValue(Object rawValue) {
        // A null value always yields null. Any non-null value falls back to its toString form when
        // no data, variable or SASFormat is available.
        if (data != null && varId != null && rawValue != null) {
            SASFormat format = (SASFormat) data.getFormat(varId, SASFormat.class);
            if (format != null) {
                return format.format(rawValue);
            }
            return rawValue.toString();
        }
        return rawValue != null ? rawValue.toString() : null;
    }// GetFormattedValue

    /**
     * Always false: this view never takes new data.
     */
    public boolean
            UpdateData(Object dataIn) {
        return false;
    }// UpdateData

}// FilterDataVariable
