package com.ralnoro.actionprovider;

import com.ralnoro.entities.AttributeDescriptor;

/**
 * Describes an action attribute. A visible attribute travels in the action's URL, URL-encoded
 * unless encoding is turned off; a DYNAMIC one gets its value per filter from the action's
 * support or strategy.
 */
public class ActionAttributeDescriptor extends AttributeDescriptor {
	public static final String DYNAMIC = "DYNAMIC";

	private boolean encode = true;

	public ActionAttributeDescriptor(String name) {
		super(name, null, null);
	}

	public boolean isEncode() {
		return encode;
	}

	public void setEncode(boolean encode) {
		this.encode = encode;
	}

	public boolean isDynamic() {
		return Boolean.TRUE.equals(getSupplementalProperty(DYNAMIC));
	}
}
