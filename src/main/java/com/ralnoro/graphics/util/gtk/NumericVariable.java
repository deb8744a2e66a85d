package com.ralnoro.graphics.util.gtk;

/**
 * A variable of numeric values. Its raw values come from a raw-value pipe that a data source
 * installs with setRawValuePipe, or from another numeric variable; NaN is a missing value.
 */
public class NumericVariable extends Variable
{
  private NumericPipe rawValuePipe;
  private int rawValueCount;
  private NumericVariable source;

  /** The raw values of this variable. */
  public final NumericPipe value = new NumericPipe()
  {
    public double getValue(int index) throws MissingValueException
    {
      return ((Double) getRawValue(index)).doubleValue();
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
      return formattedValue.getFormatter();
    }
  };

  public NumericVariable()
  {
    super("NumericVariable");
  }

  /**
   * Installs the pipe that supplies the raw values.
   *
   * @param pipe the raw-value pipe
   * @param count the number of values it holds
   */
  public void setRawValuePipe(NumericPipe pipe, int count)
  {
    rawValuePipe = pipe;
    rawValueCount = count;
    source = null;
    setModified(true);
  }

  /** Takes its values, name and format from another numeric variable. */
  public void connectFrom(NumericVariable variable)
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
    try
    {
      getRawValue(index);
      return false;
    }
    catch (MissingValueException e)
    {
      return true;
    }
  }

  protected Object getRawValue(int index) throws MissingValueException
  {
    if ((rawValuePipe == null) || (index < 0) || (index >= getRawValueCount()))
      throw new MissingValueException();
    double v = rawValuePipe.getValue(index);
    if (Double.isNaN(v))
      throw new MissingValueException();
    return Double.valueOf(v);
  }

  /**
   * Numbers print through the variable's format, else through the default GTKFormat.
   */
  public String getFormattedValue(int index) throws MissingValueException
  {
    Object raw = getRawValue(index);
    return (format instanceof Formatter) ? ((Formatter) format).format(raw) : GTKFormat.DEFAULT.format(raw);
  }

  /**
   * @return every value, NaN where missing
   */
  public double[] newValueArray()
  {
    double[] values = new double[getValueCount()];
    for (int i = 0; i < values.length; i++)
    {
      try
      {
        values[i] = value.getValue(i);
      }
      catch (MissingValueException e)
      {
        values[i] = Double.NaN;
      }
    }
    return values;
  }

  /** @return the smallest non-missing value, NaN when there is none */
  public double getMin()
  {
    double min = Double.NaN;
    for (double v : newValueArray())
      if (!Double.isNaN(v) && (Double.isNaN(min) || (v < min)))
        min = v;
    return min;
  }

  /** @return the largest non-missing value, NaN when there is none */
  public double getMax()
  {
    double max = Double.NaN;
    for (double v : newValueArray())
      if (!Double.isNaN(v) && (Double.isNaN(max) || (v > max)))
        max = v;
    return max;
  }

  /** @return the sum of the non-missing values */
  public double getSum()
  {
    double sum = 0;
    for (double v : newValueArray())
      if (!Double.isNaN(v))
        sum += v;
    return sum;
  }
}
