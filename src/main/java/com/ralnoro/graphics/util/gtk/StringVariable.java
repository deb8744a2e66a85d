package com.ralnoro.graphics.util.gtk;

/**
 * A variable of string values. Its raw values come from a raw-value pipe that a data source
 * installs with {@link #setRawValuePipe}, or from another string variable.
 */
public class StringVariable extends Variable
{
	private StringPipe rawValuePipe;
	private int rawValueCount;
	private StringVariable source;

	/** The raw values of this variable. */
	public final StringPipe value = new StringPipe() {
		public String getValue(int index) throws MissingValueException
		{
			return (String)getRawValue(index);
		}

		public void init(AInitAction action)
		{
			if ( rawValuePipe != null )
				rawValuePipe.init(action);
		}

		public void reset(AResetAction action)
		{
			if ( rawValuePipe != null )
				rawValuePipe.reset(action);
		}

		public Formatter getFormatter()
		{
			return null;
		}
	};

	public StringVariable()
	{
		super("StringVariable");
	}

	/**
	 * Installs the pipe that supplies the raw values.
	 * @param  pipe   the raw-value pipe
	 * @param  count  the number of values it holds
	 */
	public void setRawValuePipe(StringPipe pipe, int count)
	{
		rawValuePipe = pipe;
		rawValueCount = count;
		source = null;
		setModified(true);
	}

	/** Takes its values, name and format from another string variable. */
	public void connectFrom(StringVariable variable)
	{
		setRawValuePipe(variable.value, variable.getValueCount());
		source = variable;
		setName(variable.getName());
		setLabel(variable.getLabel());
		setFormat(variable.format);
		connectFrom();
	}

	public void disconnect()
	{
		rawValuePipe = null;
		rawValueCount = 0;
		source = null;
		super.disconnect();
	}

	protected int getRawValueCount()
	{
		return (source != null) ? source.getValueCount() : rawValueCount;
	}

	public boolean isRawValueMissing(int index)
	{
		if ( source != null )
			return source.isMissing(index);
		if ( rawValuePipe == null || index < 0 || index >= getRawValueCount() )
			return true;
		try {
			return rawValuePipe.getValue(index) == null;
		}
		catch ( MissingValueException e ) {
			return true;
		}
	}

	protected Object getRawValue(int index) throws MissingValueException
	{
		if ( rawValuePipe == null || index < 0 || index >= getRawValueCount() )
			throw new MissingValueException();
		String v = rawValuePipe.getValue(index);
		if ( v == null )
			throw new MissingValueException();
		return v;
	}
}
