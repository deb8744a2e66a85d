/*
 * Holds one data column in a Vector whose element 0 is a VariableAttributes header (value class,
 * name, description, missing count, format) and whose elements 1..n are the values, so each value
 * index is shifted by one. The protected methods take that vector as a parameter, so UpdateData
 * can fill a fresh vector through the same SetValue checks and then swap it in. The public methods
 * apply them to the values field. SetValue fixes the column's class on the first value, keeps the
 * missing count, and widens the shared min and max. GetFormattedValue renders values with the
 * attached format, or with a BEST format built in the constructor.
 */
package com.ralnoro.graphics.util.ods.data;

import com.ralnoro.MissingValues;
import com.ralnoro.text.SASCharacterFormat;
import com.ralnoro.text.SASFormat;

import java.util.Locale;
import java.util.Vector;

public class BaseDataVariable implements DataVariableInterface {
    /**
     * Tags for the kind of input UpdateData received; as final fields with constant initializers
     * they can serve as switch case labels.
     */
    private final int isVector     = 0;
    private final int isdouble     = 1;
    private final int isDouble     = 2;
    private final int isString     = 3;

    /**
     * Smallest and largest non-missing values stored by SetValue; null until a non-missing value
     * is stored.
     */
    protected Object min;
    protected Object max;

    /**
     * Replaced as a whole by UpdateData, and read by the public accessors other than the min and
     * max getters.
     */
    protected Vector values;
    protected Locale locale;

    /**
     * Fallback format for non-String values when no format is attached; see GetFormattedValue.
     */
    protected SASFormat bestFmt = null;

    public BaseDataVariable(
            Locale localeIn,
            Class  typeIn,
            String nameIn,
            String descIn,
            Object dataIn) {

        /* Establish the Locale information.  If no Locale is passed in,           */
        /* SASFormat falls back to its default.                                     */
        locale = localeIn;

        /* Create a generic format instance for this object. This is the format that gets applied, */
        /* if there is no user specified format attached to this variable.                          */
        synchronized(this) {
            if (bestFmt == null) {
                // A null locale selects the getInstance overload without a locale.
                if (locale == null)
                    bestFmt = SASFormat.getInstance("BEST");
                else
                    bestFmt = SASFormat.getInstance("BEST",locale);
            }
        }

        // Initial data goes through UpdateData, so it is checked against typeIn and counted
        // exactly like a later update.
        if ((values = CreateVariableVector(typeIn, nameIn, descIn)) != null) {
            if (dataIn != null)
                UpdateData (dataIn);
        }

    }

    public BaseDataVariable(Locale localeIn, Class typeIn, String nameIn, String descIn) {
        this(localeIn, typeIn, nameIn,descIn, null);
    }

    public BaseDataVariable(Locale localeIn, Class  typeIn, String nameIn) {
        // The name doubles as the description.
        this(localeIn, typeIn, nameIn, nameIn, null);
    }

    public BaseDataVariable(Locale localeIn, String nameIn) {
        // No type is given, so the class is fixed by the first value stored.
        this(localeIn, null, nameIn, nameIn, null);
    }

    public BaseDataVariable(Locale localeIn) {
        this(localeIn, null, null, null, null);
    }

    public BaseDataVariable() {
        this(null, null, null, null, null);
    }

    /**
     * Builds a column vector holding only the header; typeIn may be null, in which case SetValue
     * records the class later.
     */
    protected Vector CreateVariableVector(Class typeIn, String nameIn, String descIn) {

        Vector v = null;
        VariableAttributes va = null;

        if ((va = new VariableAttributes(typeIn, nameIn, descIn)) == null)
            return null;

        if ((v = new Vector()) == null)
            return null;

        v.addElement(va);
        return v;

    }

    /**
     * Missing means a MissingValues instance or a NaN Double. Null is missing only when asked:
     * SetValue passes true to treat an unset min or max as empty, and false so that an appended
     * slot with no old value is not counted as a missing value being replaced.
     */
    protected boolean isMissingValue (Object o, boolean countNullAsMissing) {
        if (o == null)
            return countNullAsMissing;

        if (o instanceof MissingValues)
            return true;

        if (o instanceof Double) {
            if (((Double) o).isNaN())
                return true;
        }

        return false;
    }

    /**
     * Returns the header at element 0, or null for a null or empty vector or a first element of
     * another type; the accessors below fall back to null, 0 or false in that case.
     */
    protected VariableAttributes GetAttributes (Vector vec) {
        Object o = null;
        VariableAttributes va = null;

        if ( vec != null && vec.size() > 0 )
            o = vec.elementAt(0);

        if (o != null && o instanceof VariableAttributes)
            va = (VariableAttributes) o;

        return va;
    }

    protected Class GetObjectClass (Vector vec) {
        VariableAttributes va = GetAttributes(vec);
        if (va == null)      return null;
        else                 return va.objClass;
    }

    /**
     * MissingValues markers are recorded as Double, so a column that starts with a missing value
     * becomes numeric.
     */
    protected boolean SetObjectClass (Vector vec, Object objIn) {
        VariableAttributes va = GetAttributes(vec);
        if (va == null || objIn == null)      return false;

        if (objIn instanceof MissingValues)
            va.objClass = Double.class;
        else
            va.objClass = objIn.getClass();
        return true;
    }

    protected String GetName (Vector vec) {
        VariableAttributes va = GetAttributes(vec);
        if (va == null)      return null;
        else                   return va.name;
    }

    protected boolean SetName(Vector vec, String newName)  {
        VariableAttributes va = GetAttributes(vec);
        if (va == null)      return false;
        va.name = newName;
        return true;
    }

    protected String GetDescription(Vector vec) {
        VariableAttributes va = GetAttributes(vec);
        if (va == null)        return null;
        else                   return va.description;
    }

    protected boolean SetDescription (Vector vec, String newDesc)   {
        VariableAttributes va = GetAttributes(vec);
        if (va == null)      return false;
        va.description = newDesc;
        return true;
    }

    protected int GetNumberMissing (Vector vec) {
        VariableAttributes va = GetAttributes(vec);
        if (va == null)        return 0;
        else                   return va.nmiss;
    }

    protected boolean SetNumberMissing (Vector vec, int n)   {
        VariableAttributes va = GetAttributes(vec);
        // Negative counts are refused, so the count can't be set below zero through this setter.
        if (va == null || n < 0)   return false;
        va.nmiss = n;
        return true;
    }

    /**
     * Counts only the elements after the header: a vector of size 4 holds 3 values, and a
     * header-only or null vector gives 0.
     */
    protected int GetNumberValues(Vector v) {
        if (v == null || v.size() < 2) return 0;
        return v.size() - 1;
    }

    protected Object GetValue(Vector vec, int idx) {
        Object ret = null;

        // Index idx maps to element idx+1; with 3 values, idx 0..2 are valid and idx 3 returns
        // null.
        if (vec == null || idx < 0)    return null;
        if (idx >= vec.size() - 1)     return null;
        ret = vec.elementAt(idx + 1);

        return ret;

    }

    /**
     * A negative idx appends, an idx within 0..count-1 replaces, and any other idx returns false.
     * The first value stored fixes the column class, and each later value must match it exactly,
     * except that a Double column also accepts MissingValues markers.
     */
    protected boolean SetValue (Vector vec, int idx, Object newValue)   {
        boolean oldIsMissing = false;
        boolean newIsMissing = false;

        Object oldValue = null;
        Class objClass = GetObjectClass(vec);

        if (vec == null || newValue == null)            return false;
        // No class yet, so the new value's class is adopted, with MissingValues mapped to Double
        // as SetObjectClass does.
        if (objClass == null) {
            if (newValue instanceof MissingValues)
                objClass = Double.class;
            else
                objClass = newValue.getClass();
            SetObjectClass(vec, newValue);
        }

        // Example: in a Double column an Integer or a String is rejected, while a MissingValues
        // marker or a NaN Double is accepted and counted as missing.
        if (objClass == Double.class) {
            if ((newValue instanceof MissingValues == false) &&
                    newValue.getClass() != Double.class)
                return false;
        } else {
            if (newValue.getClass() != objClass)
                return false;
        }

        if (newValue instanceof MissingValues)
            newIsMissing = true;
        else {
            if (newValue instanceof Double) {
                if (((Double) newValue).isNaN()) {
                    newIsMissing = true;
                }
            }
        }

        if (idx >= 0 && idx < GetNumberValues(vec))
            oldValue = GetValue(vec, idx);

        // On append there is no old value, and null is not counted as missing here, so the count
        // changes only by the new value.
        oldIsMissing = isMissingValue(oldValue, false);
        if (idx < 0)
            vec.addElement(newValue);
        else {
            if (idx >= GetNumberValues(vec))
                return false;

            vec.setElementAt(newValue, idx+1);
        }

        // The count moves only on a change of state: replacing NaN with 3.0 subtracts one,
        // replacing 2.0 with NaN adds one, and missing-for-missing leaves it alone.
        if (oldIsMissing == false && newIsMissing == true)
            SetNumberMissing (vec, GetNumberMissing(vec) + 1);
        else if (oldIsMissing == true && newIsMissing == false)
            SetNumberMissing (vec, GetNumberMissing(vec) - 1);

        // Missing values never reach min or max, and the bounds only move outward here. Doubles
        // compare numerically and Strings by compareTo, so storing "b" then "a" makes min "a". The
        // bounds are object fields rather than per vector, which is why UpdateData clears them
        // before refilling.
        if (!newIsMissing) {
            if (isMissingValue(min, true))
                min = newValue;
            else {
                if (newValue instanceof Double) {
                    if ((Double) newValue < (Double) min)
                        min = newValue;
                }
                else if (newValue instanceof String) {
                    if ((((String) newValue).compareTo((String) min)) < 0)
                        min = newValue;
                }
            }

            if (isMissingValue(max, true))
                max = newValue;
            else {
                if (newValue instanceof Double) {
                    if ((Double) newValue > (Double) max)
                        max = newValue;
                }
                else if (newValue instanceof String) {
                    if ((((String) newValue).compareTo((String) max)) > 0)
                        max = newValue;
                }
            }
        }

        return true;
    }

    /**
     * Removes element idx+1 and decrements the missing count if the removed value was missing; min
     * and max are left as they are.
     */
    protected boolean DeleteValue (Vector vec, int idx)   {
        boolean oldIsMissing = false;
        Object oldValue = null;
        if (vec == null || idx < 0 || idx >= GetNumberValues(vec))
            return false;

        oldValue = GetValue(vec, idx);
        oldIsMissing = isMissingValue(oldValue, false);
        vec.removeElementAt (idx + 1);
        if (oldIsMissing == true)
            SetNumberMissing (vec, GetNumberMissing(vec) - 1);

        return true;
    }

    protected String GetFormat(Vector vec) {
        VariableAttributes va = GetAttributes(vec);

        if (va != null) {
            if (va.format == null) return null;
            else                   return va.format.getName();
        }

        return null;
    }

    /**
     * Requires a known class, and a null name clears the format. Character formats
     * (SASCharacterFormat) are accepted only for String columns, and other formats only for
     * non-String columns. For example, a character format on a Double column returns false and
     * keeps the old format.
     */
    protected boolean SetFormat(Vector vec, String name) {
        SASFormat fmt = null;
        VariableAttributes va = GetAttributes(vec);


        if (va == null || va.objClass == null)
            return false;

        if (name == null) {
            va.format = null;
            return true;
        }

        if (locale != null)
            fmt = SASFormat.getInstance(name, locale);
        else
            fmt = SASFormat.getInstance(name);

        if (fmt == null) return false;

        if ( (va.objClass == String.class && (Object) fmt instanceof SASCharacterFormat == false) ||
                (va.objClass != String.class && (Object) fmt instanceof SASCharacterFormat)) {
            return false;
        }

        va.format = fmt;
        return true;
    }

    public String GetName() {
        return GetName(values);
    }

    public boolean SetName(String newName)  {
        return SetName(values, newName);
    }

    public String GetDescription() {
        return GetDescription(values);
    }

    public boolean SetDescription(String newDesc) {
        return SetDescription(values, newDesc);
    }

    public int GetNumberMissing() {
        return GetNumberMissing(values);
    }

    public Class GetObjectClass () {
        return GetObjectClass(values);
    }

    public int GetNumberValues()  {
        return GetNumberValues(values);
    }

    public Object GetValue(int idx) {
        return GetValue(values, idx);
    }

    public boolean SetValue(int idx, Object newValue) {
        return SetValue(values, idx, newValue);
    }

    public Object GetMinimumValue() {
        return min;
    }

    public Object GetMaximumValue() {
        return max;
    }

    public boolean DeleteValue(int idx)  {
        return DeleteValue(values, idx);
    }

    public String GetFormat() {
        return GetFormat(values);
    }

    public boolean SetFormat (String name) {
        return SetFormat(values, name);
    }

    /**
     * Chooses, in order: toString when there is no header; the String itself for a String column
     * without a format; the BEST format for other columns without a format; otherwise the attached
     * format. The value is not checked against the column class.
     */
    public String GetFormattedValue(Object rawValue) {

        String result = null;
        VariableAttributes va = GetAttributes(values);

        if (rawValue == null)          return null;
        if (va == null)                result = rawValue.toString();
        else {
            if (va.format == null) {
                if (va.objClass == String.class) {
                    result = (String) rawValue;
                }
                else if (bestFmt != null)   {
                    result = bestFmt.format(rawValue);
                }
                else
                    result = rawValue.toString();
            }
            else
                result = va.format.format(rawValue);
        }

        return result;
    }

    /**
     * Accepts a Vector, double[], Double[] or String[]; any other type returns false, and null
     * gives an empty column. A new vector with the current class, name and description is filled
     * through SetValue, so the existing class still applies. For example, String[] data for a
     * Double column fails on its first element.
     */
    public boolean UpdateData(Object dataIn) {

        boolean allTypesOK = true;
        Object o = null;
        int inType = isVector;
        int count = 0;

        /* Determine what type of array has been passed in          */

        if (dataIn == null) {
            inType = isVector;
            count = 0;
        }
        else if (dataIn instanceof Vector) {
            inType = isVector;
            count = ((Vector) dataIn).size();
        }
        else if (dataIn instanceof double[]) {
            inType = isdouble;
            count = ((double[]) dataIn).length;
        }
        else if (dataIn instanceof Double[]) {
            inType = isDouble;
            count = ((Double[]) dataIn).length;
        }
        else if (dataIn instanceof String[]) {
            inType = isString;
            count = ((String[]) dataIn).length;
        }
        else
            return false;

        /* Create a new vector to hold the data                     */

        Vector d = null;
        if ((d = CreateVariableVector (GetObjectClass(),GetName(), GetDescription())) == null)
            return false;

        // Cleared here so they are rebuilt from only the new elements as each one is appended.
        this.max = null;
        this.min = null;

        for (int i = 0; i < count; i++) {
            switch (inType) {
                case isVector:
                    o = ((Vector) dataIn).elementAt(i);
                    break;
                case isdouble:
                    // Primitive doubles are boxed so SetValue sees a Double; Double.NaN becomes a
                    // missing value.
                    o = new Double((((double[]) dataIn)[i]));
                    break;
                case isDouble:
                    o = (Object) ((Double[]) dataIn)[i];
                    break;
                case isString:
                    o = (Object) ((String[]) dataIn)[i];
                    break;
            }
            // A null element or a rejected value aborts the whole update.
            if (o == null)
                return false;

            if (SetValue(d, -1, o) == false)
                return false;
        }

        // values is replaced only after every element was stored, so an aborted update leaves the
        // old values in place.
        values = d;
        return true;
    }



}
