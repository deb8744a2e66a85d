package com.ralnoro.graphics.components;

import java.awt.Shape;

/**
 * A linked list of the places where a graph's image shows labels (axis tick values, legend
 * entries): the value's name, the text shown and the shape it covers.
 */
public class LabelZoneList {
	private final String name;
	private final String label;
	private final Shape shape;
	private LabelZoneList next;

	public LabelZoneList(String name, String label, Shape shape) {
		this.name = name;
		this.label = label;
		this.shape = shape;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public Shape getShape() {
		return shape;
	}

	public LabelZoneList getNext() {
		return next;
	}

	public void setNext(LabelZoneList next) {
		this.next = next;
	}
}
