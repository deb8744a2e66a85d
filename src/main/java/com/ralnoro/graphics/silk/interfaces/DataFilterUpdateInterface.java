package com.ralnoro.graphics.silk.interfaces;

/**
 * A data filter whose values and formats can be changed.
 */
public interface DataFilterUpdateInterface extends DataFilterReadInterface {

	public boolean setValue(Object variableId, long iobs, Object value);

	public boolean setValue(int idx, long iobs, Object value);

	public boolean setValue(Object variableId, long iobs, double value);

	public boolean setValue(int idx, long iobs, double value);

	/** @param fmtId a SASFormat or the name of one */
	public boolean setFormat(Object variableId, Object fmtId);

	public boolean isModelUpdatable(int varIdx, long iobs);
}
