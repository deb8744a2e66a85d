package com.ralnoro.servlet.tbeans.range.html;

/**
 * A range of whole numbers.
 */
public class IntegerRange extends TextRange {
	private static final long serialVersionUID = 1L;
}
