package com.ralnoro.graphics.util.gtk;

/**
 * The tip provider a chart hands to its elements as user data; the host reads it back from the
 * element of a SelectResult to show a tip for the picked value.
 */
public interface Probe
{
}
