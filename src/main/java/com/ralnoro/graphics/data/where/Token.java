package com.ralnoro.graphics.data.where;

/**
 * One token of a where expression. Types: 1 operator, 2 constant, 3 end, 4 opening parenthesis,
 * 5 name, 6 closing parenthesis, 7 function. <code>len</code> is the number of characters of the
 * expression the token takes, leading blanks included.
 */
public class Token {
	public int type;
	public int id;
	public int len;
	public Object value;
}
