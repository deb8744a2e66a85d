package com.ralnoro.graphics.util.gtk;

/**
 * Passed down a network by reset, telling pipes to drop what init cached.
 */
public class AResetAction
{
}
