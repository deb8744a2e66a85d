/*
 * Drives the where-expression Parser in two stages. parseInfix turns infix text into a postfix
 * Vector, or returns a message string when the text is malformed. evaluatePostfix then computes
 * the value, resolving names through a lookup backed by the vars map. eval asserts that the first
 * stage succeeded before running the second, while parse hands back the raw first-stage result so
 * that message tests can compare strings.
 */
package com.ralnoro.graphics.data.where;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The where-expression parser: its precedence, functions, missing values, strings and logic,
 * and the messages of malformed expressions.
 */
class ParserTest {

	private final Map<String, Object> vars = new HashMap<String, Object>();

	private Object eval(String expression) {
		Parser p = new Parser();
		// A name absent from the map resolves to null, since Map.get returns null for a missing
		// key.
		p.setParseInfoObject(name -> vars.get(name));
		Object postfix = p.parseInfix(expression);
		assertTrue(postfix instanceof Vector, expression + " gave " + postfix);
		return p.evaluatePostfix((Vector) postfix);
	}

	private Object parse(String expression) {
		return new Parser().parseInfix(expression);
	}

	@Test
	void arithmeticFollowsPrecedenceAndAssociativity() {
		assertEquals(7.0, eval("1 + 2 * 3"));
		assertEquals(9.0, eval("(1 + 2) * 3"));
		assertEquals(3.0, eval("10 - 4 - 3"));
		// ** is right-associative: 3 ** 2 = 9 is taken first, then 2 ** 9 = 512. Left-to-right
		// grouping would give 64.
		assertEquals(512.0, eval("2 ** 3 ** 2"));
		// Unary minus binds looser than **, so this is -(2 ** 2) = -4, not 4.
		assertEquals(-4.0, eval("-2 ** 2"));
		assertEquals(5.0, eval("1.5e1 / 3"));
	}

	@Test
	void functionsParseTheirArguments() {
		vars.put("x", 16.0);
		// logx is read as a variable and not as log applied to x: 2 + 1 = 3.
		vars.put("logx", 2.0);
		assertEquals(4.0, eval("sqrt(16)"));
		assertEquals(5.0, eval("sqrt(x) + 1"));
		// Function names ignore case and allow a space before the parenthesis: sqrt(16 + 9) = 5.
		assertEquals(5.0, eval("SQRT (x + 9)"));
		assertEquals(5.0, (Double) eval("abs(-3) + log10(100)"), 1e-12);
		assertEquals(1.0, eval("exp(0) * cos(0)"));
		assertEquals(3.0, eval("logx + 1"));
	}

	@Test
	void missingValuesSortLowestAndSpread() {
		vars.put("m", Double.NaN);
		// A missing value compares below 5, whether written as the literal . or held in a
		// variable.
		assertEquals(Boolean.TRUE, eval(". < 5"));
		assertEquals(Boolean.TRUE, eval("5 > m"));
		assertEquals(Boolean.TRUE, eval("m = ."));
		// Division by zero gives a missing value, which equals the literal '.'.
		assertEquals(Boolean.TRUE, eval("1 / 0 = ."));
		// <> and >< yield a number rather than a Boolean. With m missing, 3 <> m is 3, and 3 >< 5
		// is 3, the smaller operand.
		assertEquals(3.0, eval("3 <> m"));
		assertEquals(3.0, eval("3 >< 5"));
		assertTrue(Double.isNaN((Double) eval("m + 1")));
	}

	@Test
	void stringsAndLogic() {
		vars.put("name", "Eve");
		assertEquals(Boolean.TRUE, eval("name = 'Eve'"));
		// Double and single quotes both delimit strings. ? tests whether the left string contains
		// the right, and ^? negates it.
		assertEquals(Boolean.TRUE, eval("name ? \"v\""));
		assertEquals(Boolean.FALSE, eval("name ^? 'v'"));
		assertEquals(Boolean.TRUE, eval("'b' > 'a' & 'a' < 'b'"));
		assertEquals(Boolean.TRUE, eval("1 > 2 | 2 > 1"));
		// Comparing a string with a number, or using an unknown variable, evaluates to null
		// instead of throwing.
		assertNull(eval("name < 5"));
		assertNull(eval("unknown = 1"));
	}

	@Test
	void malformedExpressionsGiveTheParsersMessage() {
		// Only an unfinished expression and an unclosed parenthesis get their own texts; the other
		// malformed cases here share the generic message.
		assertEquals("Unexpected end of expression found", parse("1 +"));
		assertEquals("Error in expression, unmatched parenthesis", parse("(1 + 2"));
		assertEquals("Error in expression", parse("1 + )"));
		assertEquals("Error in expression", parse("sqrt(4"));
		assertEquals("Error in expression", parse("a $ b"));
		assertEquals("Error in expression", parse("'open"));
		assertEquals("Error in expression", parse("1 2"));
	}
}
