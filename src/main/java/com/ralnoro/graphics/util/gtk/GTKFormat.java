package com.ralnoro.graphics.util.gtk;

import java.math.BigDecimal;

/**
 * The toolkit's default display format: numbers with at most eight significant digits and no
 * trailing zeros (3.0 prints as 3), anything else as its text.
 */
public class GTKFormat implements Formatter
{
  public static final GTKFormat DEFAULT = new GTKFormat();

  public String format(Object value)
  {
    if (value instanceof Number)
    {
      double d = ((Number) value).doubleValue();
      if (Double.isNaN(d) || Double.isInfinite(d))
        return ".";
      BigDecimal b = new BigDecimal(d).round(new java.math.MathContext(8)).stripTrailingZeros();
      return (b.scale() < 0) ? b.setScale(0).toPlainString() : b.toPlainString();
    }
    return String.valueOf(value);
  }

  public String format(Double value)
  {
    return format((Object) value);
  }
}
