package com.ralnoro.graphics.util.gtk;

/**
 * Action passed down a network of pipes before its values are read, so each pipe can prepare
 * itself and hand the action on to the pipes it reads from.
 */
public class AInitAction
{
	public AInitAction()
	{
	}
}
