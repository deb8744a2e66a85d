package com.ralnoro.graphics.data;

import com.ralnoro.graphics.silk.event.DataFilterListenerInterface;
import com.ralnoro.graphics.silk.event.DvrDataFilterEvent;
import com.ralnoro.graphics.silk.interfaces.DataFilterReadInterface;
import com.ralnoro.graphics.util.gtk.AInitAction;
import com.ralnoro.graphics.util.gtk.AResetAction;
import com.ralnoro.graphics.util.gtk.Formatter;
import com.ralnoro.graphics.util.gtk.MissingValueException;
import com.ralnoro.graphics.util.gtk.StringPipe;

/**
 * The raw-value pipe of a GTKStringDataFilterVariable: it reads one variable of a data filter as
 * strings, a numeric value as its formatted text, and marks the variable modified when the
 * filter's data, subset or formats change.
 */
public class GTKStringDataFilterConnection implements StringPipe, DataFilterListenerInterface {
	private GTKStringDataFilterVariable owner;
	private DataFilterReadInterface filter;
	private int variableIndex = -1;
	private String[] values;

	public GTKStringDataFilterConnection(GTKStringDataFilterVariable owner) {
		this.owner = owner;
	}

	public void connectFrom(DataFilterReadInterface data, int index) {
		disconnect();
		if (data == null || index < 0 || index >= data.getNumberVariables())
			return;
		filter = data;
		variableIndex = index;
		filter.addDataFilterListener(this);
	}

	public void connectFrom(DataFilterReadInterface data, String label) {
		connectFrom(data, (data == null) ? -1 : data.getVariableIndex(label));
	}

	public void disconnect() {
		if (filter != null)
			filter.removeDataFilterListener(this);
		filter = null;
		variableIndex = -1;
		values = null;
	}

	public int getValueCount() {
		return (filter == null) ? 0 : filter.getNumberObservations(variableIndex);
	}

	public String getVariableName() {
		return (filter == null) ? null : String.valueOf(filter.getVariableId(variableIndex));
	}

	/** @return a formatter through the variable's format in the filter, or null if it has none */
	public Object getFormat() {
		if (filter == null)
			return null;
		final Object id = filter.getVariableId(variableIndex);
		if (filter.getFormat(id, String.class) == null)
			return null;
		final DataFilterReadInterface f = filter;
		return new Formatter() {
			public String format(Object value) {
				String s = f.getFormattedValue(id, value, null);
				return (s == null) ? null : s.trim();
			}
		};
	}

	public boolean isMissing(int index) {
		if (filter == null)
			return true;
		return filter.isMissing(variableIndex, filter.getValue(variableIndex, index));
	}

	/** Drops the values read so far. */
	public void setModified() {
		values = null;
	}

	public String getValue(int index) throws MissingValueException {
		int n = getValueCount();
		if (index < 0 || index >= n || isMissing(index))
			throw new MissingValueException();
		if (values == null || values.length != n)
			values = new String[n];
		if (values[index] == null) {
			Object v = filter.getValue(variableIndex, index);
			if (v instanceof String)
				values[index] = (String) v;
			else {
				String s = filter.getFormattedValue(filter.getVariableId(variableIndex), (long) index, null);
				values[index] = (s == null) ? String.valueOf(v) : s.trim();
			}
		}
		return values[index];
	}

	public void init(AInitAction action) {
	}

	public void reset(AResetAction action) {
		values = null;
	}

	public Formatter getFormatter() {
		return (Formatter) getFormat();
	}

	/** A change of the data, subset, variables or formats marks the variable modified. */
	public void dataFilterChanged(DvrDataFilterEvent evt) {
		if (evt.type != 2 && evt.type != 8 && evt.type != 9)
			owner.setModified(true);
	}
}
