/*
 * STAND-IN for the toolkit's GL renderer (com.ralnoro.graphics.util.gtk.gl), which is not
 * available here. It draws nothing: it keeps, for each value index, the values that the element's
 * properties give, so that a run can read back what a chart drew, and it picks by those values.
 */
package com.ralnoro.graphics.util.gtk.gl;

import com.ralnoro.graphics.util.gtk.AInitAction;
import com.ralnoro.graphics.util.gtk.BooleanProperty;
import com.ralnoro.graphics.util.gtk.Element;
import com.ralnoro.graphics.util.gtk.Input;
import com.ralnoro.graphics.util.gtk.MissingValueException;
import com.ralnoro.graphics.util.gtk.NumericProperty;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the stand-in elements: its public property fields (and those of a transform field) are
 * read by name. The key properties must have a value at an index for that index to be drawn;
 * the others are recorded as null where missing.
 */
public abstract class GlElement extends Element
{
  public final BooleanProperty selectEnabled = new BooleanProperty();
  public final BooleanProperty selectDetailEnabled = new BooleanProperty();

  private final String[] keys;

  protected GlElement(String... keys)
  {
    this.keys = keys;
  }

  /** The element's properties by name; transform properties as "transform.translateX". */
  public Map<String, Input> getProperties()
  {
    Map<String, Input> props = new LinkedHashMap<String, Input>();
    try
    {
      for (Field f : getClass().getFields())
      {
        Object o = f.get(this);
        if (o instanceof Input)
          props.put(f.getName(), (Input) o);
        else if (o instanceof Transform)
          for (Field tf : Transform.class.getFields())
            props.put(f.getName() + "." + tf.getName(), (Input) tf.get(o));
      }
    }
    catch (IllegalAccessException e)
    {
      throw new IllegalStateException(e);
    }
    return props;
  }

  /** The number of values to draw: the largest count of the connected sources, or 1. */
  public int getValueCount()
  {
    AInitAction action = new AInitAction();
    for (Input in : getProperties().values())
      in.init(action);
    return Math.max(1, action.getValueCount());
  }

  /** The property values at index, or null when a key property is missing there. */
  public Map<String, Object> getValues(int index)
  {
    Map<String, Object> values = new LinkedHashMap<String, Object>();
    for (Map.Entry<String, Input> e : getProperties().entrySet())
    {
      Object v = null;
      try
      {
        v = Input.getValue(e.getValue(), index);
      }
      catch (MissingValueException mve)
      {
        for (String k : keys)
          if (k.equals(e.getKey()))
            return null;
      }
      values.put(e.getKey(), v);
    }
    return values;
  }

  /** The screen box {x, y, width, height} of a drawn value, or null when it cannot be picked. */
  protected double[] getBounds(Map<String, Object> values)
  {
    return null;
  }

  protected static double num(Map<String, Object> values, String name)
  {
    Object o = values.get(name);
    return (o instanceof Number) ? ((Number) o).doubleValue() : 0;
  }

  protected static NumericProperty one()
  {
    return new NumericProperty(1);
  }
}
