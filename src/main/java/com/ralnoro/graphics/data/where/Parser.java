package com.ralnoro.graphics.data.where;

import com.ralnoro.graphics.silk.util.ResourceLoader;
import com.ralnoro.graphics.util.StringCompare;

import java.util.ResourceBundle;
import java.util.Stack;
import java.util.Vector;

/**
 * Turns an infix where-expression into postfix tokens and evaluates them. Token types used: 1
 * operator, 2 constant, 3 end, 4 opening parenthesis, 5 name, 6 closing parenthesis, 7 function.
 * lastToken is kept between getToken calls, so one instance parses one expression at a time.
 */
public class Parser {

	/**
	* keeps track of the last token returned by getToken
	*/
	protected Token lastToken = null;
	/**
	* this object provides information for an as yet unknown set of variable
	*/
	protected ParseInfoInterface infoObj = null;
	/**
	* represents the different operators, indexed by operator id
	*/
	protected Operator ops[] = {
		new Operator(true, 0, 2, 1, "&"),
		new Operator(true, 1, 6, 2, "*"),
		new Operator(false, 2, 7, 2, "**"),
		new Operator(true, 3, 5, 2, "+"),
		new Operator(true, 4, 5, 2, "-"),
		new Operator(true, 5, 6, 2, "/"),
		new Operator(true, 6, 3, 1, "<"),
		new Operator(true, 7, 3, 1, "<="),
		new Operator(false, 8, 7, 2, "<>"),	// max binds tighter than the comparison operators
		new Operator(true, 9, 3, 1, "="),
		new Operator(true, 10, 3, 1, ">"),
		new Operator(false, 11, 7, 2, "><"),	// min binds tighter than the comparison operators
		new Operator(true, 12, 3, 1, ">="),
		new Operator(true, 13, 3, 1, "^="),
		new Operator(true, 14, 1, 1, "|"),
		new Operator(true, 15, 0, 0, "("),
		new Operator(true, 16, 3, 1, "?"),
		new Operator(true, 17, 3, 1, "^?")
	};
	ResourceBundle rb = ResourceLoader.loadBundle("com.ralnoro.graphics.data.Resources_SGCommon");


/**
* getString
* returns the substring thats delimited by the two indexes, inclusive
*/
protected String getString(int start, int end, String sb) {
	String s = null;
	// Adds one because substring's end is exclusive. A bad range or a null string gives null
	// instead of throwing.
	try { s = sb.substring(start, end+1); }
	catch (StringIndexOutOfBoundsException e) { return null; }
	catch (NullPointerException e2) { return null; }
	return s;
	}
/**
* eatWhiteSpace
* returns the index of the next non-whitespace character starting from examining str at startIndex
*/
protected int eatWhiteSpace(String str, int startIndex) {
	int i=startIndex;
	try {
		char c = str.charAt(i);
		// Only spaces and tabs are skipped. At the end of the string the returned index equals its
		// length.
		while (c==' ' || c=='\t') {
			i++;
			c = str.charAt(i);
			}
		} catch (StringIndexOutOfBoundsException e) {}
	return i;
	}
/**
* Operator Information.
*/
protected int getTokenPriority(Token token) {
	int out = 0;
	// Functions are checked by type first because their ids overlap the operator table (cos uses
	// 10, like ">"). Operators take the priority stored at ops[id], so each table entry must sit
	// at the index equal to its id.
	if (token.type == 7) {	// function
		// Unary minus sits below the functions but ties with "**", which stacks on a tie. So
		// "-a**b" becomes a b ** then the negation, i.e. -(a**b), while "-a*b" negates a before
		// multiplying.
		if (token.id == 26) out = 7;	// unary minus
		else out = 8;
		}
	else if (token.id >= 0 && token.id < 18) out = ops[token.id].priority;
	return out;
	}

/**
* Operator Information.
*/
protected boolean isLeftRightAssociativity(Token token) {
	if (token.type == 7) return false;	// functions are not left-to-right associative
	if (token.id >= 0 && token.id < 18) return ops[token.id].assoc;
	return false;
	}

/**
* compare priority
* negative if first has a lower priority than second
* 0 if they are the same
* positive if first has a higher priority than second.
*/
int comparePriority(Token first, Token second) {
	int i = getTokenPriority(first);
	int j = getTokenPriority(second);
	return i - j;
	}

/**
* The isReserved() function determines whether or not a symbol belongs to the
* reserved word list. If so, it returns a function token covering the word, so
* that its parenthesized argument is parsed next; otherwise, it returns null.
* Note: the reserved words, currently the functions, require arguments
*/
protected Token isReserved(String strg, int startIndex) {
	int i = startIndex;
	int rsrv_word = 0;	// length of the function name found, 0 if none
	int id = -1;		// id of the function found
	String func = null;
	Token token = null;
	try {
		i = eatWhiteSpace(strg, i);
		int first = i;
		char c = strg.charAt(i);
		switch (c) {
			case 'A':
			case 'a': i++; c = strg.charAt(i);
				if (c=='b' || c=='B') {
					i++; c = strg.charAt(i);
					if (c=='s' || c=='S') {		// reserved word abs
						rsrv_word = 3; func = "abs"; id = 19;
						}
					}
				break;
			case 'C':
			case 'c': i++; c = strg.charAt(i);
				if (c=='o' || c=='O') {
					i++; c = strg.charAt(i);
					if ((c=='s' || c=='S')) {		// reserved word cos
						rsrv_word = 3; func = "cos"; id = 10;
						}
					}
				break;
			case 'E':
			case 'e': i++; c = strg.charAt(i);
				if (c=='x' || c=='X') {
					i++; c = strg.charAt(i);
					if (c=='p' || c=='P') {		// reserved word exp
						rsrv_word = 3; func = "exp"; id = 20;
						}
					}
				break;
			case 'L':
			case 'l': i++; c = strg.charAt(i);
				if (c=='o' || c=='O') {
					i++; c = strg.charAt(i);
					if (c=='g' || c=='G') {		// reserved word log10 or log.
						i++; c = strg.charAt(i);
						// After "log", a "1" must be followed by "0" to make log10. "log1" gives
						// no function, and the text is left for getName.
						if (c=='1') {
							i++; c = strg.charAt(i);
							if (c=='0') {
								rsrv_word = 5; func = "log10"; id = 22;
								}
							}
						else {
							rsrv_word = 3; func = "log"; id = 21;
							}
						}
					}
				break;
			case 'S':
			case 's': i++; c = strg.charAt(i);
				if (c=='i' || c=='I') {
					i++; c = strg.charAt(i);
					if (c=='n' || c=='N') {		// reserved word sin
						rsrv_word = 3; func = "sin"; id = 23;
						}
					}
				else if (c=='q' || c=='Q') {
					i++; c = strg.charAt(i);
					if (c=='r' || c=='R') {
						i++; c = strg.charAt(i);
						if (c=='t' || c=='T') {		// reserved word sqrt
							rsrv_word = 4; func = "sqrt"; id = 24;
							}
						}
					}
				break;
			case 'T':
			case 't': i++; c = strg.charAt(i);
				if (c=='a' || c=='A') {
					i++; c = strg.charAt(i);
					if (c=='n' || c=='N') {			// reserved word tan
						rsrv_word = 3; func = "tan"; id = 25;
						}
					}
				break;
			}
		// Only a reserved word followed by "(" counts as a function. The scan then checks that
		// the argument has its matching ")"; an unbalanced argument runs off the string and null
		// is returned.
		if (rsrv_word != 0) {	// we found a function, look for "(value)" to get the rest;
			i = eatWhiteSpace(strg, first + rsrv_word);
			if (strg.charAt(i) != '(') return null;
			int open = i;
			i++;
			int paren_level = 1;
			while (paren_level != 0) {
				c = strg.charAt(i);
				if (c == ')') paren_level--;
				else if (c == '(') paren_level++;
				i++;
				}
			// ok, we've made it to here, so plop in the info.
			token = new Token();
			token.type = 7;
			token.id = id;
			token.len = open-startIndex;
			token.value = func;
			return token;
			}
		}
	catch (StringIndexOutOfBoundsException e) { return null; }
	return null;
	}


/**
* isConstant
* This function determines whether or not the given substring is a constant.
* If so, the function returns a constant token holding its value;
* otherwise, it returns null.
*String: a quoted string.
*
*Fixed Point Decimal Constant:
*	 [+]{digits}.{digits}
*	Example +123.456
*
*Floating Point Decimal Constant:
*	Example 234.567e+890<BR>
*	The symbol "e" may appear in uppercase or lowercase.
*/
protected Token isConstant(String strg, int startIndex) {
	boolean numeric = true;
	int digits = 0, len;
	Double d = null;
	String s = null;
	Token token = null;
	int first = startIndex;
	int i = startIndex;
	try {
		i = eatWhiteSpace(strg, i);
		first = i;
		char c = strg.charAt(i);
		if (c=='+') {
			// Same rule as for minus: after an operand the plus is left to isOperation as
			// addition, otherwise it is taken as the sign of a number.
			if (lastToken != null && (lastToken.type==2 || lastToken.type==5 || lastToken.type==6))
				return null;		// then must be an operator = plus
			else i++;
			}
		else if (c=='\"' || c=='\'') {
			// A quoted literal runs to the next matching quote, with no escape. Its length covers
			// any leading blanks and both quotes, while its value leaves the quotes out, so ''
			// gives an empty string. With no closing quote the scan runs off the end and null is
			// returned.
			numeric = false;
			char quote = c;
			i++;
			while (strg.charAt(i) != quote) i++;
			// what we have is a "literal" string.
			token = new Token();
			token.type = 2;
			token.len = i-startIndex+1;
			token.value = getString(first+1, i-1, strg);
			return token;
			}
		c = strg.charAt(i);
		if (Character.isDigit(c) || c=='.') {	// digits to the left of the decimal point
			while (Character.isDigit(strg.charAt(i))) {
				i++;
				digits++;
				}
			if (strg.charAt(i)=='.') i++;
			while ((i < strg.length()) && Character.isDigit(strg.charAt(i))) {
				i++;
				digits++;
				}
			// Only a lone point with no digits on either side becomes a missing value. Any other
			// digitless text is not a constant.
			if (digits==0) {
				if (c=='.') {	// then assume this is a "NaN"
					token = new Token();
					token.type = 2;
					token.len = i-startIndex;
					token.value = new Double(Double.NaN);
					return token;
					}
				return null;
				}
			c = strg.charAt(i);
			if (c=='e' || c=='E') {
				i++;
				c = strg.charAt(i);
				if (c=='+' || c=='-') i++;
				while (Character.isDigit(strg.charAt(i))) i++;
				// The exponent needs at least one digit, so "1e+" followed by other text is
				// rejected.
				if (!Character.isDigit(strg.charAt(i-1))) return null;
				}
			}
		}
	catch (StringIndexOutOfBoundsException e) { }
	// A number at the very end of the string stops by running off it. The catch leaves i just past
	// its last character.
	if (!numeric) return null;	// then we couldn't get an end quote.
	// A sign with no digits after it, as in "+x", is not a constant.
	if (digits==0) return null;
	len = i-startIndex;
	
	try {
		s = getString(first, i-1, strg);
		d = Double.valueOf(s);
		}
	catch (NumberFormatException e) { return null; }

	token = new Token();
	token.type = 2;
	token.len = len;
	token.value = d;
	return token;
	}


/**
* getName()
* This function determines whether or not the given substring is an identifier.
* If so, the function returns a name token for it; otherwise, it
* returns null.
*/
protected Token getName(String srcstr, int startIndex) {
	int i = startIndex;
	int size = 0;
	String s = null;
	Token token = null;
	int first = i = eatWhiteSpace(srcstr, i);
	try {
		char c = srcstr.charAt(i);
		if (!Character.isLetter(c) && c!='_') return null;
		i++;
		c = srcstr.charAt(i);
		while (Character.isLetterOrDigit(c) || c=='_') {
			i++;
			c = srcstr.charAt(i);
			}
		}
	catch (StringIndexOutOfBoundsException e) { }
	size = i-startIndex;
	token = new Token();
	token.type = 5;
	token.len = size;
	s = getString(first, i-1, srcstr);
	token.value = s;
	return token;
	}


/**
* isOperation()
* This function takes a string and checks for operation symbols.  If a symbol
* was found, an operator token (or a unary minus function token) is returned;
* otherwise null.
*/
protected Token isOperation(String srcstr, int startIndex) {
	Token token = null;
	int i = eatWhiteSpace(srcstr, startIndex);
	try {
		char c = srcstr.charAt(i);
		switch (c) {
			case '&':
				token = new Token();
				token.type = 1;
				token.len = i-startIndex+1;
				token.id = 0;
				token.value = "&";
				break;
			case '*':
				if (srcstr.charAt(i+1)=='*') {
					i++;
					token = new Token();
					token.type = 1;
					token.len = i-startIndex+1;
					token.id = 2;
					token.value = "**";
					}
				else {
					token = new Token();
					token.type = 1;
					token.len = i-startIndex+1;
					token.id = 1;
					token.value = "*";
					}
				break;
			// A minus right after a constant, name or closing parenthesis is subtraction. Anywhere
			// else, such as at the start or after "*", it becomes the unary minus function. This
			// relies on lastToken, which parseInfix resets for each expression.
			case '-':
				// binary minus only after an operand, otherwise unary minus
				if (lastToken != null && (lastToken.type==2 || lastToken.type==5 || lastToken.type==6)) {
					token = new Token();
					token.type = 1;
					token.len = i-startIndex+1;
					token.value = "-";
					token.id = 4;
					}
				else {
					token = new Token();
					token.type = 7;
					token.id = 26;
					token.len = i-startIndex+1;
					token.value = new Double(-1);
					}
				break;
			case '+':
				token = new Token();
				token.type = 1;
				token.len = i-startIndex+1;
				token.value = "+";
				token.id = 3;
				break;
			case '/':
				token = new Token();
				token.type = 1;
				token.len = i-startIndex+1;
				token.value = "/";
				token.id = 5;
				break;
			case '<':
				if (srcstr.charAt(i+1)=='>') {
					token = new Token();
					token.type = 1;
					token.len = i-startIndex+2;
					token.id = 8;
					token.value = "<>";
					}
				else if (srcstr.charAt(i+1)=='=') {
					token = new Token();
					token.type = 1;
					token.len = i-startIndex+2;
					token.id = 7;
					token.value = "<=";
					}
				else {
					token = new Token();
					token.type = 1;
					token.len = i-startIndex+1;
					token.id = 6;
					token.value = "<";
					}
				break;
			case '>':
				if (srcstr.charAt(i+1)=='<') {
					token = new Token();
					token.type = 1;
					token.len = i-startIndex+2;
					token.id = 11;
					token.value = "><";
					}
				else if (srcstr.charAt(i+1)=='=') {
					token = new Token();
					token.type = 1;
					token.len = i-startIndex+2;
					token.id = 12;
					token.value = ">=";
					}
				else {
					token = new Token();
					token.type = 1;
					token.len = i-startIndex+1;
					token.id = 10;
					token.value = ">";
					}
				break;
			case '=':
				token = new Token();
				token.type = 1;
				token.len = i-startIndex+1;
				token.value = "=";
				token.id = 9;
				break;
			case '^':
				if (srcstr.charAt(i+1)=='=') {
					token = new Token();
					token.type = 1;
					token.len = i-startIndex+2;
					token.value = "^=";
					token.id = 13;
					}
				else if (srcstr.charAt(i+1)=='?') {
					token = new Token();
					token.type = 1;
					token.len = i-startIndex+2;
					token.value = "^?";
					token.id = 17;
					}
				break;
			case '|':
				token = new Token();
				token.type = 1;
				token.len = i-startIndex+1;
				token.id = 14;
				token.value = "|";
				break;
			case '?':
				token = new Token();
				token.type = 1;
				token.len = i-startIndex+1;
				token.value = "?";
				token.id = 16;
				break;
			}
		}
	catch (StringIndexOutOfBoundsException e) { return null; }
	return token;
	}

/**
* isSpecial()
* This function checks for the end of the expression or a parenthesis and
* returns the matching token; otherwise null.
*/
protected Token isSpecial(String strg, int startIndex) {
	Token token = null;
	int i = eatWhiteSpace(strg, startIndex);
	// Trailing blanks count as the end of the expression. The end token has length 0.
	if (i >= strg.length()) {
		token = new Token();
		token.len = 0;
		token.type = 3;
		token.value = null;
		return token;
		}
	char c = strg.charAt(i);
	switch (c) {
		case '(':
			token = new Token();
			token.type = 4;
			token.len = i-startIndex+1;
			token.id = 15;
			token.value = "(";
			break;
		case ')':
			token = new Token();
			token.type = 6;
			token.len = i-startIndex+1;
			token.value = ")";
			break;
		}
	return token;
	}


/**
* getToken()
* Returns the next token of srcstr starting at startIndex, or null if none
* can be recognized. The returned token is remembered as lastToken.
*/
protected Token getToken(String srcstr, int startIndex) {
	Token token = null;
	// Order matters. End and parentheses come first. Reserved words are tried before names so
	// "sin(" is not read as a variable. Constants come before operators so a leading sign joins
	// the number. A reserved word not followed by "(" falls through to getName, so "sinx" or a
	// bare "log" stay names.
	if ( (token = isSpecial(srcstr, startIndex)) == null
		&& (token = isReserved(srcstr, startIndex)) == null
		&& (token = isConstant(srcstr, startIndex)) == null
		&& (token = isOperation(srcstr, startIndex)) == null
		&& (token = getName(srcstr, startIndex)) == null)
		return null;
	lastToken = token;
	return token;
	}

// ###############################################################################################################################
// The public interface


/**
* Set the object that can provide value of any variable
*/
public void setParseInfoObject(ParseInfoInterface infoObj) {
	this.infoObj = infoObj;
	}

/**
* This method parses the expression and puts the tokens in the order of postfix,
* in other words the usual operator precedence is handled here. The returned Vector
* can then be fed to evaluatePostfix.<BR>
* The expression contains quoted string that represent "literal" text, names that
* evaluate to unknown values, and constants.<BR>
* The "?" and "^?" operators represent "contains" and "does not contain".<BR>
* Logical operators
*      Meaning:              Symbol:
*-----------------------------------------
*          AND                 &<BR>
*          OR                  |<BR>
*----------------------------------------<BR>
*      Relational operators:<BR>
*      Meaning:              Symbol:<BR>
*----------------------------------------<BR>
*     not equal to            ^=<BR>
*     less than               &lt;<BR>
*     greater than            &gt;<BR>
*     equal to                =<BR>
*     less than or equal to   &lt;=<BR>
*     greater or equal        &gt;=<BR>
*     minimum                 &gt;&lt;<BR>
*     maximum                 &lt;&gt;<BR>
*----------------------------------------<BR>
*     add                     +<BR>
*     subtract                -<BR>
*     divide                  /<BR>
*     multiply                *<BR>
*     exponent                **<BR>
*-----------------------------------------<BR>
*     arcsine                 ASIN(x)   not implemented<BR>
*     arccosine               ACOS(x)    "      "       "<BR>
*     cosine                  COS(x)<BR>
*     sine                    SIN(x)<BR>
*     tangent                 TAN(x)<BR>
*     exponential             EXP(x)<BR>
*     square root             SQRT(x)<BR>
*     log base 10             LOG10(x)<BR>
*     log base e              LOG(x)<BR>
*
*/
public Object parseInfix(String infix) {
	int i = 0;
	boolean loop2 = true;
	Token token;
	Stack tstack = new Stack();
	Vector postfix = new Vector();
	// Clears the token from any earlier parse so a leading "-" or "+" is read as a sign.
	lastToken = null;
	// The outer loop expects an operand, opening parenthesis or function. The inner loop after an
	// operand expects an operator, a closing parenthesis or the end, and any other token is an
	// error. The result is either the postfix Vector or a message String, so callers must test its
	// type.
	while (i < infix.length()) {
		token = getToken(infix, i);
		if (token == null) {
			return ResourceLoader.getResourceString( this.rb, "Parser.Error_in_expression.txt", "Error in expression" );
			}
		switch (token.type) {
			case 2:	// constant
			case 5: {	// name
				postfix.addElement(token);
				i += token.len;
				loop2 = true;
				do {
					token = getToken(infix, i);
					if (token == null) {
						return ResourceLoader.getResourceString( this.rb, "Parser.Error_in_expression.txt", "Error in expression" );
						}
					switch (token.type) {
						case 1 : {	// operator
							boolean test_higher = true;
							do {
								if (tstack.isEmpty()) {
									tstack.push(token);
									loop2 = false;
									test_higher = false;
									}
								else {
									Token entry = (Token) tstack.pop();
									// A new operator of higher priority is stacked above the top
									// entry, and a lower one sends the top to the output and tries
									// again. On a tie, left-to-right operators send the top out,
									// so "a-b-c" gives a b - c -. Right-to-left ones stack
									// instead, so "2**3**2" gives 2 3 2 ** ** = 512.
									int ret_val = comparePriority(token, entry);
									if (ret_val > 0) {
										tstack.push(entry);
										tstack.push(token);
										loop2 = false;
										test_higher = false;
										}
									else if (ret_val < 0) postfix.addElement(entry);
									else {	// test assoc, then
										if (isLeftRightAssociativity(token)) postfix.addElement(entry);
										else {
											tstack.push(entry);
											tstack.push(token);
											loop2 = false;
											test_higher = false;
											}
										}
									}
							} while (test_higher);
							break;
							}
						case 3:	// end of expression
							while (!tstack.isEmpty()) {
								Token entry = (Token) tstack.pop();
								// An opening parenthesis still on the stack at the end has no
								// matching ")".
								if ( entry.type == 4 ) {
									return ResourceLoader.getResourceString( this.rb, "Parser.Error_in_expression_unmatched_parenthesis.txt", "Error in expression, unmatched parenthesis" );
									}
								postfix.addElement(entry);
								}
							// The end token stays in the output as the terminator that
							// evaluatePostfix stops at.
							postfix.addElement(token);
							return postfix;
						case 6:	// closing parenthesis
							// A ")" with nothing stacked has no opening partner.
							if (tstack.isEmpty()) {
								return ResourceLoader.getResourceString( this.rb, "Parser.Error_in_expression.txt", "Error in expression" );
								}
							else {
								// Operators and functions above the matching "(" go to the output,
								// and the "(" itself is dropped. loop2 stays true, since a ")"
								// closes an operand and an operator or end must follow.
								Token entry = (Token) tstack.pop();
								while (entry.type != 4) {
									if (entry.type==7 || entry.type==1) {
										postfix.addElement(entry);
										}
									if (tstack.isEmpty()) {
										return ResourceLoader.getResourceString( this.rb, "Parser.Error_in_expression.txt", "Error in expression" );
										}
									entry = (Token) tstack.pop();
								}
							}
							break;
						default:
							return ResourceLoader.getResourceString( this.rb, "Parser.Error_in_expression.txt", "Error in expression" );
						}
					i += token.len;
					} while (loop2);
				break;
				}
			case 4:	// opening parenthesis
			case 7:	// function
				tstack.push(token);
				i += token.len;
				break;
			default:
				return ResourceLoader.getResourceString( this.rb, "Parser.Error_in_expression.txt", "Error in expression" );
			}
		}
	// Reached when the input ends right after an operator, parenthesis or function with no
	// trailing blank, e.g. "a +".
	return ResourceLoader.getResourceString( this.rb, "Parser.Unexpected_end_of_expression_found.txt", "Unexpected end of expression found" );
	}

// #######################################################################################################
// These are the routines that are used to compute the values


/**
* returns a Double if both a and b are Doubles and the operator token is one of the arith types,<BR>
* if both a and b are of the same type and the token is a logical type, returns a Boolean,<BR>
* otherwise returns null.<BR>
* Arithmetic operators work with * NaN, compare/not with NaN, but demand that Doubles be of same type
*/
protected Object doBinaryOperation(Object a, Object b, Token token) {
	boolean aIsNumeric=false, bIsNumeric=false, aIsMissing=false, bIsMissing=false;
	double av = Double.NaN;
	double bv = Double.NaN;
	Object out = null;
	String aStr = null, bStr = null;
	if (a == null || b == null) return null;	// shouldn't ever happen
	if (a instanceof Number) {
		av = ((Number) a).doubleValue();
		aIsNumeric = true;
		aIsMissing = Double.isNaN(av);
		}
	if (b instanceof Number) {
		bv = ((Number) b).doubleValue();
		bIsNumeric = true;
		bIsMissing = Double.isNaN(bv);
		}
	try {
		switch (token.id) {
			case 0:	// &
				// Both operands are already evaluated, since postfix leaves no short-circuit. A
				// non-Boolean side throws ClassCastException and gives null.
				out = new Boolean(((Boolean) a).booleanValue() && ((Boolean) b).booleanValue());
				break;
			case 1:	// *
				if (aIsMissing || bIsMissing) out = new Double(Double.NaN);
				else out = new Double(av * bv);
				break;
			case 2:	// **
				if (aIsMissing || bIsMissing) out = new Double(Double.NaN);
				else out = new Double(Math.pow(av, bv));
				break;
			case 3:	// +
				if (aIsMissing || bIsMissing) out = new Double(Double.NaN);
				else out = new Double(av + bv);
				break;
			case 4:	// -
				if (aIsMissing || bIsMissing) out = new Double(Double.NaN);
				else out = new Double(av - bv);
				break;
			case 5:	// /
				// Division by zero gives a missing value rather than infinity.
				if (aIsMissing || bIsMissing || bv == 0) out = new Double(Double.NaN);
				else out = new Double(av / bv);
				break;
			case 11:	// >< (min)
				if (aIsMissing || bIsMissing) out = new Double(Double.NaN);
				else out = new Double(Math.min(av, bv));
				break;
			case 8:	// <> (max)
				// Max skips a missing side, so 3 <> NaN gives 3. Min, like arithmetic, gives NaN
				// if either side is missing.
				if (aIsMissing) out = new Double(bv);
				else if (bIsMissing) out = new Double(av);
				else out = new Double(Math.max(av, bv));
				break;
			case 6:	// <
				// Operands of different classes leave out null, which makes evaluatePostfix return
				// null, e.g. a String compared with a Double.
				if (a.getClass() != b.getClass()) break;
				if ( a instanceof String ) out = new Boolean( StringCompare.compareTo((String) a, (String) b ) < 0 );
				else if (aIsNumeric && bIsNumeric) {
					// Missing values order below every number and equal to each other: NaN < 5 is
					// true, 5 > NaN is true, and NaN <= NaN is true.
					if (aIsMissing && bIsMissing) out = new Boolean(false);
					else if (aIsMissing) out = new Boolean(true);
					else if (bIsMissing) out = new Boolean(false);
					else out = new Boolean(av < bv);
					}
				else out = null;
				break;
			case 10:	// >
				if (a instanceof String) out = new Boolean(StringCompare.compareTo((String) a, (String) b) > 0);
				else if (aIsNumeric && bIsNumeric) {
					if (aIsMissing && bIsMissing) out = new Boolean(false);
					else if (aIsMissing) out = new Boolean(false);
					else if (bIsMissing) out = new Boolean(true);
					else out = new Boolean(av > bv);
					}
				else out = null;
				break;
			case 7:	// <=
				if (a.getClass() != b.getClass()) break;
				if ( a instanceof String ) out = new Boolean(StringCompare.compareTo((String) a, (String) b) <= 0);
				else if (aIsNumeric && bIsNumeric) {
					if (aIsMissing && bIsMissing) out = new Boolean(true);
					else if (aIsMissing) out = new Boolean(true);
					else if (bIsMissing) out = new Boolean(false);
					else out = new Boolean(av <= bv);
					}
				else out = null;
				break;
			case 12:	// >=
				if (a instanceof String) out = new Boolean(StringCompare.compareTo((String) a, (String) b) >= 0);
				else if ( aIsNumeric && bIsNumeric ) {
					if (aIsMissing && bIsMissing) out = new Boolean(true);
					else if (aIsMissing) out = new Boolean(false);
					else if (bIsMissing) out = new Boolean(true);
					else out = new Boolean(av >= bv);
					}
				else out = null;
				break;
			case 9:	// =
				if (aIsNumeric && bIsNumeric) {
					if (aIsMissing && bIsMissing) out = new Boolean(true);
					else if (aIsMissing != bIsMissing) out = new Boolean(false);
					else out = new Boolean(av == bv);
					}
				else {
					if (a.getClass() != b.getClass()) break;
					out = new Boolean(a.equals(b));
					}
				break;
			case 13:	// ^=
				if (aIsNumeric && bIsNumeric) {
					if (aIsMissing && bIsMissing) out = new Boolean(false);
					else if (aIsMissing != bIsMissing) out = new Boolean(true);
					else out = new Boolean(av != bv);
					}
				else {
					if (a.getClass() != b.getClass()) break;
					out = new Boolean(!a.equals(b));
					}
				break;
			case 14:	// |
				out = new Boolean(((Boolean)a).booleanValue() || ((Boolean) b).booleanValue());
				break;
			case 16:	// ? (contains)
				// Matching is on text form, so numbers compare by toString. The constant 2 is the
				// Double 2.0, whose text "2.0" is not found in "12.5".
				aStr = a.toString();
				bStr = b.toString();
				if ( aStr != null && bStr != null )
					out = new Boolean(aStr.indexOf(bStr) >= 0);
				else out = new Boolean(false);
				break;
			case 17:	// ^? (does not contain)
				aStr = a.toString();
				bStr = b.toString();
				if ( aStr != null && bStr != null )
					out = new Boolean(aStr.indexOf(bStr) < 0);
				else out = new Boolean(false);
				break;
			default:	// no need for complaining; just return null
				break;
			}
		}
	catch (ClassCastException e) { return null; }	// e.g. arithmetic on booleans
	return out;
	}

/**
* Perform a unary operation on given operand object
*/
protected Object doUnaryOperation(Object a, Token token) {
	Object out = null;
	try {
		// A non-Number operand throws here and gives null. An unknown function id also leaves
		// null.
		double av = ((Number) a).doubleValue();
		switch (token.id) {
			case 10:	// cos
				if (Double.isNaN(av)) out = new Double(Double.NaN);
				else out = new Double(Math.cos(av));
				break;
			case 23:	// sin
				if (Double.isNaN(av)) out = new Double(Double.NaN);
				else out = new Double(Math.sin(av));
				break;
			case 25:	// tan
				if (Double.isNaN(av)) out = new Double(Double.NaN);
				else out = new Double(Math.tan(av));
				break;
			case 20:	// exp
				if (Double.isNaN(av)) out = new Double(Double.NaN);
				else out = new Double(Math.exp(av));
				break;
			case 24:	// sqrt
				if (Double.isNaN(av)) out = new Double(Double.NaN);
				else out = new Double(Math.sqrt(av));
				break;
			case 22:	// log10
				// Base-10 log is a ratio of natural logs, so exact powers of ten can come out a
				// hair off, e.g. 1000 gives about 3.
				if (Double.isNaN(av)) out = new Double(Double.NaN);
				else out = new Double(Math.log(av) / Math.log(10.0));
				break;
			case 21:	// log
				if (Double.isNaN(av)) out = new Double(Double.NaN);
				else out = new Double(Math.log(av));
				break;
			case 19:	// abs
				if (Double.isNaN(av)) out = new Double(Double.NaN);
				else out = new Double(Math.abs(av));
				break;
			case 26:	// unary minus
				if (Double.isNaN(av)) out = new Double(Double.NaN);
				else out = new Double(-av);
				break;
			}
		}
	catch (ClassCastException e) { return null; }
	return out;
	}

/**
* Calculate expression given in postfix form.
* The returned object may be a String, a Number, or a Boolean.
*/
public Object evaluatePostfix(Vector track) {
	int count = 0;
	Object result;
	Token curtok;
	Stack stack = new Stack();
	if (track == null || stack == null) return null;
	try {
		curtok = (Token) track.elementAt(count);
		// Stops at the end token that parseInfix appends. Every failure returns null.
		while (curtok.type != 3) {
			switch (curtok.type) {
				case 2:	// constant
					stack.push(curtok.value);
					break;
				case 1: {	// operator
					Object a, b;
					// The right operand is on top, so it is popped before the left.
					b = stack.pop();
					a = stack.pop();
					if ((result = doBinaryOperation(a, b, curtok)) == null) return null;	// unhappy error
					stack.push(result);
					break;
					}
				case 7 : {	// function
					Object a;
					a = stack.pop();
					if ((result = doUnaryOperation(a, curtok)) == null) return null;
					stack.push(result);
					break;
					}
				case 5 : { //  get value attached to this name
					Object a;
					
					if (infoObj == null) return null;	// unhappy error
					// Names are resolved only at evaluation, through infoObj. A missing object or
					// a null value ends evaluation with null.
					if ((a = infoObj.getVariableValue(curtok.value)) == null) return null;
					stack.push(a);
					break;
					}
				default:
					return null;		// unexpected token
				}
			count++;
			curtok = (Token) track.elementAt(count);
			}
		}
	catch (ClassCastException e) { return null; }
	result = stack.pop();
	return result;
}

}
