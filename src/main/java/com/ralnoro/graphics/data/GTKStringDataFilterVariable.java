package com.ralnoro.graphics.data;

import com.ralnoro.graphics.silk.interfaces.DataFilterReadInterface;
import com.ralnoro.graphics.util.gtk.StringVariable;

/**
 *	Simple <code>StringVariable</code> implementation that receives data through a
 *	<code>DataFilterReadInterface</code> object.
 */
public class GTKStringDataFilterVariable extends StringVariable
		implements GTKDataFilterVariableInterface {
   /** Pipe connection that supplies data values to this variable. */
	private GTKStringDataFilterConnection connection;

	/**
	 * The connection is created with this variable as its owner, so every connectFrom overload can
	 * use it right after construction.
	 */
	public GTKStringDataFilterVariable() {
		super();
		connection = new GTKStringDataFilterConnection(this);
	}

	/**
     *	Sets the data filter and data id that this object will use to obtain 
     *	the correct data values.
     *  @param  data  Object representing the new data; must implement <code>DataFilterReadInterface</code> 
     *  @param  variableId  variable id for the variable in the data object; a <code>Number</code>
     *          index or a <code>String</code> label, other ids are ignored
     */
	public void connectFrom(DataFilterReadInterface data, Object variableId) {
		// A Number id is truncated with intValue, so 2.9 selects index 2.
		if ( variableId instanceof Number )
			connectFrom(data, ((Number)variableId).intValue());
		else if ( variableId instanceof String )
			connectFrom(data, (String)variableId);
    }

    /**
     *	Sets the data filter and data id that this object will use to obtain 
     *	the correct data values.
     *  @param  data  <code>DataFilterReadInterface</code> representing the new data
     *  @param  variableIndex  variable index in range   0 <= variableIndex < data.getNumberVariables()
     */
	public void connectFrom(DataFilterReadInterface data, int variableIndex) {
		connection.connectFrom(data, variableIndex);
		connectFrom();
	}

    /**
     *	Sets the data filter and data id that this object will use to obtain 
     *	the correct data values.
     *  @param  data  <code>DataFilterReadInterface</code> representing the new data
     *  @param  variableLabel  label of the variable to connect
     */
	public void connectFrom(DataFilterReadInterface data, String variableLabel) {
		connection.connectFrom(data, variableLabel);
		connectFrom();
	}

   /** Sets the name, label, and other default properties of this variable
    *  to be the same as the variable to which is it connected.
    *  Normally this method does not need to be called directly; instead
    *  it is called by one of the <tt>connectFrom()</tt> methods.
    */
	protected void connectFrom() {
		// The pipe and its value count are installed first, so the superclass and the later name
		// and format steps see the connected data.
		setRawValuePipe(connection, connection.getValueCount());
		// Only a name that still begins with the default prefix is replaced, so a name set by the
		// caller survives reconnection.
		if ( getName().startsWith(defaultName) ) {
			setName(connection.getVariableName());
			setLabel(connection.getVariableName());
		}
		super.connectFrom();
		// Without a format on the connection, the variable keeps its current format.
		if ( connection.getFormat() != null )
			setFormat(connection.getFormat());
	}

	protected int getRawValueCount() {
		return connection.getValueCount();
	}

   /**
    * Disconnects this source from the data that supplies it.
    */
	public void disconnect() {
		// The connection is released before the superclass resets its own state.
		connection.disconnect();
		super.disconnect();
	}

   /**
    *	Checks for missing value in position <code>index</code>
    *  @param  index  index of a value
    *  @return <code>true</code> if the value is missing, <code>false</code> otherwise
    */
	public boolean isRawValueMissing(int index) {
		return connection.isMissing(index);
	}

	public void setModified(boolean modified) {
		super.setModified(modified);
		// Only a change to true reaches the connection; clearing the flag stays local. The
		// connection is null until super() in the constructor returns, so calls made during
		// superclass construction are skipped.
		if ( modified && connection != null )
			connection.setModified();
	}
}
