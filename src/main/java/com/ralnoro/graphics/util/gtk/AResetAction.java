package com.ralnoro.graphics.util.gtk;

/**
 * Action passed down a network of pipes when their cached state is to be dropped.
 */
public class AResetAction
{
	public AResetAction()
	{
	}
}
