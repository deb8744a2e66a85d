package com.ralnoro.storage.valueprovider;

import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A search of a value provider's values: an operator and the text searched for. The text is
 * compared with a value's label, ignoring case; the match operator takes the text as a pattern
 * in which * stands for any characters and ? for one.
 */
public class SearchCriteria {
	public static final Operator OPERATOR_CONTAINS = new Operator("CONTAINS");
	public static final Operator OPERATOR_EQUAL = new Operator("EQUAL");
	public static final Operator OPERATOR_STARTS_WITH = new Operator("STARTS_WITH");
	public static final Operator OPERATOR_ENDS_WITH = new Operator("ENDS_WITH");
	public static final Operator OPERATOR_MATCH_PATTERN = new Operator("MATCH_PATTERN");

	/** A search operator; its string is what a page sends for it. */
	public static final class Operator {
		private final String name;

		private Operator(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	private final Operator operator;
	private final String text;

	public SearchCriteria(Operator operator, String text) {
		this.operator = operator;
		this.text = text == null ? "" : text;
	}

	/** @return the operator whose string this is; contains for an unknown one. */
	public static Operator getOperator(String name) {
		for (Operator operator : new Operator[] {OPERATOR_EQUAL, OPERATOR_STARTS_WITH, OPERATOR_ENDS_WITH, OPERATOR_MATCH_PATTERN}) {
			if (operator.toString().equals(name))
				return operator;
		}
		return OPERATOR_CONTAINS;
	}

	public Operator getOperator() {
		return operator;
	}

	public String getText() {
		return text;
	}

	/** @return whether the label meets the search. */
	public boolean matches(String label) {
		String l = label == null ? "" : label.toLowerCase(Locale.ROOT);
		String t = text.toLowerCase(Locale.ROOT);
		if (operator == OPERATOR_EQUAL)
			return l.equals(t);
		if (operator == OPERATOR_STARTS_WITH)
			return l.startsWith(t);
		if (operator == OPERATOR_ENDS_WITH)
			return l.endsWith(t);
		if (operator == OPERATOR_MATCH_PATTERN) {
			StringBuilder regex = new StringBuilder();
			for (char c : t.toCharArray())
				regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
			try {
				return Pattern.matches(regex.toString(), l);
			} catch (PatternSyntaxException e) {
				return false;
			}
		}
		return l.contains(t);
	}
}
