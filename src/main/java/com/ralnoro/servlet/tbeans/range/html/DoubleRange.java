package com.ralnoro.servlet.tbeans.range.html;

/**
 * A range of numbers.
 */
public class DoubleRange extends TextRange {
	private static final long serialVersionUID = 1L;
}
