package com.ralnoro.graphics.components;

import java.awt.Shape;

/**
 * The place of one data element (a bar, a tile) in a chart image and its category values.
 */
public class ChartValueZone {
	private final Shape shape;
	private final ValueList categoryValue;

	public ChartValueZone(Shape shape, ValueList categoryValue) {
		this.shape = shape;
		this.categoryValue = categoryValue;
	}

	public Shape getShape() {
		return shape;
	}

	public ValueList getCategoryValue() {
		return categoryValue;
	}
}
