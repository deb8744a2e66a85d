package com.ralnoro.servlet.tbeans;

/**
 * A StyleInfo shared by many components, which none of them can change.
 */
public class ImmutableStyleInfo extends StyleInfo {
	public ImmutableStyleInfo(String classid) {
		super(classid, null);
	}

	public ImmutableStyleInfo(Object classid, Object style) {
		super(classid, style);
	}

	@Override
	public void setClassid(Object classid) {
		throw new UnsupportedOperationException("An immutable style cannot change");
	}

	@Override
	public void setStyle(Object style) {
		throw new UnsupportedOperationException("An immutable style cannot change");
	}
}
