package com.ralnoro.servlet.tbeans;

/**
 * The look of a component: a CSS class (its class id) and an inline style, written as the class
 * and style attributes of its tag.
 */
public class StyleInfo {
	private Object classid;
	private Object style;

	public StyleInfo(String classid) {
		this(classid, null);
	}

	public StyleInfo(Object classid, Object style) {
		this.classid = classid;
		this.style = style;
	}

	public Object getClassid() {
		return classid;
	}

	public void setClassid(Object classid) {
		this.classid = classid;
	}

	public Object getStyle() {
		return style;
	}

	public void setStyle(Object style) {
		this.style = style;
	}

	/**
	 * Appends the attributes, such as {@code class="selectorChoice" style="width:5em"}, each with a
	 * leading space.
	 * @param component the component the attributes are for
	 */
	public StringBuffer write(StringBuffer sb, Object component) {
		if (classid != null && !classid.toString().isEmpty())
			sb.append(" class=\"").append(classid).append('"');
		if (style != null && !style.toString().isEmpty())
			sb.append(" style=\"").append(style).append('"');
		return sb;
	}
}
