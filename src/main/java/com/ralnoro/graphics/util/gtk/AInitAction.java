package com.ralnoro.graphics.util.gtk;

/**
 * Action passed down a network of pipes before its values are read, so each pipe can prepare
 * itself and hand the action on to the pipes it reads from. Each data source (variable, vector)
 * reports how many values it holds; the element that started the init draws that many values.
 */
public class AInitAction
{
	private int valueCount = -1;

	public AInitAction()
	{
	}

	public void addValueCount(int count)
	{
		if ( count > valueCount )
			valueCount = count;
	}

	/** @return the largest count reported, or -1 when only constants were reached */
	public int getValueCount()
	{
		return valueCount;
	}
}
