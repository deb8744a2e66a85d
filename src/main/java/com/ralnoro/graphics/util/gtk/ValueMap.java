package com.ralnoro.graphics.util.gtk;

/**
 * A map from data values to display values (positions or colors), shared by the mappers that
 * read a variable through it.
 */
public interface ValueMap
{
}
