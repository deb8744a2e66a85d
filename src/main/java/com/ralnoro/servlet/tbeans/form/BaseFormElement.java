package com.ralnoro.servlet.tbeans.form;

import com.ralnoro.servlet.tbeans.BaseTransformation;
import com.ralnoro.servlet.tbeans.JavaScriptEventHandlerInterface;
import com.ralnoro.servlet.tbeans.StyleInfo;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;
import com.ralnoro.util.Strings;
import com.ralnoro.util.validators.ValidationInterface;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * The base of the form controls: name, title, enabled state, style, event handlers, text written
 * before and after the tag, and the script object of the control. write writes the attributes
 * common to every control's tag; a control calls it while writing its own tag.
 */
public abstract class BaseFormElement extends BaseTransformation
		implements JavaScriptEventHandlerInterface, JavaScriptObjectCreationInterface {
	private String name;
	private String title;
	private boolean enabled = true;
	private boolean encodeWhiteSpace;
	private StyleInfo styleInfo;
	private String tagProlog;
	private String tagEpilog;
	private String onBlur;
	private String onChange;
	private String onClick;
	private String onFocus;
	private boolean javaScriptObjectCreationEnabled;
	private ValidationInterface validator;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** @return whether spaces in the shown text are written as non-breaking spaces. */
	public boolean isEncodeWhiteSpace() {
		return encodeWhiteSpace;
	}

	public void setEncodeWhiteSpace(boolean encodeWhiteSpace) {
		this.encodeWhiteSpace = encodeWhiteSpace;
	}

	public StyleInfo getStyleInfo() {
		return styleInfo;
	}

	public void setStyleInfo(StyleInfo styleInfo) {
		this.styleInfo = styleInfo;
	}

	public String getTagProlog() {
		return tagProlog;
	}

	public void setTagProlog(String tagProlog) {
		this.tagProlog = tagProlog;
	}

	public String getTagEpilog() {
		return tagEpilog;
	}

	public void setTagEpilog(String tagEpilog) {
		this.tagEpilog = tagEpilog;
	}

	public String getOnBlur() {
		return onBlur;
	}

	public void setOnBlur(String onBlur) {
		this.onBlur = onBlur;
	}

	public String getOnChange() {
		return onChange;
	}

	public void setOnChange(String onChange) {
		this.onChange = onChange;
	}

	public String getOnClick() {
		return onClick;
	}

	public void setOnClick(String onClick) {
		this.onClick = onClick;
	}

	public String getOnFocus() {
		return onFocus;
	}

	public void setOnFocus(String onFocus) {
		this.onFocus = onFocus;
	}

	public boolean isJavaScriptObjectCreationEnabled() {
		return javaScriptObjectCreationEnabled;
	}

	public void setJavaScriptObjectCreationEnabled(boolean enabled) {
		this.javaScriptObjectCreationEnabled = enabled;
	}

	/** Writes the common attributes: title, style, and the event handlers. */
	public void write(PrintWriter out) throws IOException {
		StringBuffer sb = new StringBuffer();
		if (title != null)
			sb.append(" title=\"").append(Strings.replace(title, new char[] {'"'}, new String[] {"&quot;"})).append('"');
		if (styleInfo != null)
			styleInfo.write(sb, this);
		appendHandler(sb, "onblur", onBlur);
		appendHandler(sb, "onchange", onChange);
		appendHandler(sb, "onclick", onClick);
		appendHandler(sb, "onfocus", onFocus);
		out.print(sb);
	}

	private static void appendHandler(StringBuffer sb, String attribute, String script) {
		if (script != null && script.length() > 0)
			sb.append(' ').append(attribute).append("=\"").append(script).append('"');
	}

	public ValidationInterface getValidator() {
		return validator;
	}

	/** Sets the check of the control's value. */
	public void setValidator(ValidationInterface validator) {
		this.validator = validator;
	}

	/** Writes the script that checks the control's value; a control without checks writes none. */
	public void writeValidationScript(PrintWriter out) throws IOException {
	}

	/**
	 * Writes, when enabled, the script object of the control: {@code <id>_Obj}, made by the form
	 * script (alias FORMBEAN) from the element with the control's id.
	 */
	public void writeJavaScriptObject(PrintWriter out) throws IOException {
		if (!javaScriptObjectCreationEnabled)
			return;
		JavaScriptIncludeHandler.writeIncludes(out, "FORMBEAN", getRequest());
		out.println(JavaScriptIncludeHandler.getStartScript());
		out.println("var " + getId() + "_Obj = sas_getJavaScriptObject('" + getId() + "');");
		out.println(JavaScriptIncludeHandler.getEndScript(null));
	}
}
