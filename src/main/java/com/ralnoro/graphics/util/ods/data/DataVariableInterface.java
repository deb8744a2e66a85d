/*
 * Declares index-based access to one data column: its name, description, values and their class,
 * missing count, value range and a format given by name. Each setter, DeleteValue and UpdateData
 * returns a boolean.
 */
package com.ralnoro.graphics.util.ods.data;

/**
 * One variable (column) of data: its name, description, values, range and format.
 */
public interface DataVariableInterface {

	public String GetName();

	public boolean SetName(String newName);

	public String GetDescription();

	public boolean SetDescription(String newDesc);

	public int GetNumberMissing();

	public Class GetObjectClass();

	public int GetNumberValues();

	public Object GetValue(int idx);

	public boolean SetValue(int idx, Object newValue);

	public Object GetMinimumValue();

	public Object GetMaximumValue();

	public boolean DeleteValue(int idx);

	public String GetFormat();

	public boolean SetFormat(String name);

	/**
	 * Formats a value passed in, not one looked up by index.
	 */
	public String GetFormattedValue(Object rawValue);

	public boolean UpdateData(Object dataIn);
}
