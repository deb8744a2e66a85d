package com.ralnoro.graphics.data.where;

/**
 * An operator of the where expression parser.
 */
public class Operator {
	/** true if operators of equal priority group left to right */
	public boolean assoc;
	public int id;
	public int priority;
	public int nOperands;
	public String symbol;

	public Operator(boolean assoc, int id, int priority, int nOperands, String symbol) {
		this.assoc = assoc;
		this.id = id;
		this.priority = priority;
		this.nOperands = nOperands;
		this.symbol = symbol;
	}
}
