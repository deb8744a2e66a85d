package com.ralnoro.graphics.data;

import com.ralnoro.graphics.silk.interfaces.DataFilterReadInterface;

/**
 * A toolkit variable whose values come from one variable of a data filter.
 */
public interface GTKDataFilterVariableInterface {

	public void connectFrom(DataFilterReadInterface data, Object variableId);

	public void disconnect();
}
