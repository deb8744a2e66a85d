package com.ralnoro.graphics.silk.interfaces;

/**
 * A data filter whose variables can be defined and removed as well as updated.
 */
public interface DataFilterWriteInterface extends DataFilterUpdateInterface {

	/**
	 * Defines a variable, or clears an existing one, and fills it.
	 * @param data the values; anything that Extract reads
	 */
	public boolean defineVariable(Object id, Object desc, Object data);

	public boolean removeVariable(Object id);

	public boolean removeVariable(int idx);
}
