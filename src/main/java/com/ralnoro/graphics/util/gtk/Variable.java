package com.ralnoro.graphics.util.gtk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * A named column of values in the toolkit's dataflow network. A subclass supplies the raw
 * values; the variable adds a name, a label, a format, the formatted values as a pipe and the
 * list of unique formatted values. A variable holds no values until it is connected.
 */
public abstract class Variable
{
	private static int variableCount = 0;

	/** Prefix of the name a variable gets until one is set. */
	protected String defaultName = "Variable";
	protected String name;
	protected String label;
	protected Object format;
	protected boolean modified = true;
	protected boolean connected = false;

	/** Unique formatted values, sorted, and the first index holding each; built on demand. */
	private String[] uniqueValues;
	private int[] firstIndices;

	/** The formatted values of this variable. */
	public final StringPipe formattedValue = new StringPipe() {
		public String getValue(int index) throws MissingValueException
		{
			return getFormattedValue(index);
		}

		public void init(AInitAction action)
		{
			action.addValueCount(getValueCount());
		}

		public void reset(AResetAction action)
		{
		}

		public Formatter getFormatter()
		{
			return (format instanceof Formatter) ? (Formatter)format : null;
		}
	};

	/** The unique formatted values of this variable, sorted. */
	public final StringPipe formattedUniqueValue = new StringPipe() {
		public String getValue(int index) throws MissingValueException
		{
			buildUniqueValues();
			if ( index < 0 || index >= uniqueValues.length )
				throw new MissingValueException();
			return uniqueValues[index];
		}

		public void init(AInitAction action)
		{
			action.addValueCount(getUniqueValueCount());
		}

		public void reset(AResetAction action)
		{
		}

		public Formatter getFormatter()
		{
			return formattedValue.getFormatter();
		}
	};

	protected Variable()
	{
		this("Variable");
	}

	protected Variable(String defaultName)
	{
		this.defaultName = defaultName;
		name = defaultName + (++variableCount);
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/** @return the label, or the name when no label is set */
	public String getLabel()
	{
		return (label == null) ? name : label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	/**
	 * Sets the format of the formatted values; a {@link Formatter} is applied, any other format
	 * leaves the values as they are.
	 */
	public void setFormat(Object format)
	{
		this.format = format;
		setModified(true);
	}

	/** @return the format as a GTKFormat, the default one when another kind or none is set */
	public GTKFormat getFormat()
	{
		return (format instanceof GTKFormat) ? (GTKFormat)format : GTKFormat.DEFAULT;
	}

	/** @return the name of the data column the variable holds */
	public String getColumnName()
	{
		return getName();
	}

	public void setModified(boolean modified)
	{
		this.modified = modified;
		if ( modified ) {
			uniqueValues = null;
			firstIndices = null;
		}
	}

	public boolean isModified()
	{
		return modified;
	}

	public boolean isConnected()
	{
		return connected;
	}

	/** Marks the variable connected to the source that a subclass has installed. */
	protected void connectFrom()
	{
		connected = true;
		setModified(true);
	}

	public void disconnect()
	{
		connected = false;
		setModified(true);
	}

	public int getValueCount()
	{
		return connected ? getRawValueCount() : 0;
	}

	public boolean isMissing(int index)
	{
		return isRawValueMissing(index);
	}

	protected abstract int getRawValueCount();

	public abstract boolean isRawValueMissing(int index);

	/** @return the raw value at <code>index</code>; throws for a missing value */
	protected abstract Object getRawValue(int index) throws MissingValueException;

	/** @return the value at <code>index</code> through the format */
	public String getFormattedValue(int index) throws MissingValueException
	{
		Object raw = getRawValue(index);
		if ( format instanceof Formatter )
			return ((Formatter)format).format(raw);
		return String.valueOf(raw);
	}

	/**
	 * @return the formatted (<code>formatted</code> true) or raw value of <code>variable</code>
	 *         at <code>index</code>, or null when it is missing
	 */
	public static Object getValue(Variable variable, int index, boolean formatted)
	{
		try {
			return formatted ? variable.formattedValue.getValue(index) : variable.getRawValue(index);
		}
		catch ( MissingValueException e ) {
			return null;
		}
	}

	/** @return the number of distinct non-missing formatted values */
	public int getUniqueValueCount()
	{
		buildUniqueValues();
		return uniqueValues.length;
	}

	/**
	 * @param  uniqueIndex  position in the sorted list of unique formatted values
	 * @return the first observation index holding that value
	 */
	public int getFirstOccurringValueIndex(int uniqueIndex)
	{
		buildUniqueValues();
		return firstIndices[uniqueIndex];
	}

	private void buildUniqueValues()
	{
		if ( uniqueValues != null )
			return;
		HashMap<String, Integer> first = new HashMap<String, Integer>();
		int n = getValueCount();
		for ( int i = 0; i < n; i++ ) {
			if ( isMissing(i) )
				continue;
			try {
				String v = formattedValue.getValue(i);
				if ( !first.containsKey(v) )
					first.put(v, Integer.valueOf(i));
			}
			catch ( MissingValueException e ) {
			}
		}
		ArrayList<String> keys = new ArrayList<String>(first.keySet());
		Collections.sort(keys);
		uniqueValues = keys.toArray(new String[keys.size()]);
		firstIndices = new int[uniqueValues.length];
		for ( int i = 0; i < uniqueValues.length; i++ )
			firstIndices[i] = first.get(uniqueValues[i]).intValue();
	}
}
