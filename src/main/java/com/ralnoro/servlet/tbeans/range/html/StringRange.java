package com.ralnoro.servlet.tbeans.range.html;

/**
 * A range of texts.
 */
public class StringRange extends TextRange {
	private static final long serialVersionUID = 1L;
}
