package com.ralnoro.servlet.tbeans.html;

import com.ralnoro.servlet.tbeans.BaseTransformation;
import com.ralnoro.servlet.tbeans.StyleInfo;
import com.ralnoro.servlet.tbeans.StyleInterface;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A text, written as a {@code <label>} for the control whose id it is given ("for"), or a span.
 */
public class Label extends BaseTransformation implements StyleInterface {
	private String text;
	private String forId;
	private StyleInfo styleInfo;
	private boolean encodeWhiteSpace;
	private boolean encodeText = true;

	public Label() {
	}

	/** A label of that id. */
	public Label(String id) {
		setId(id);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getFor() {
		return forId;
	}

	public void setFor(String forId) {
		this.forId = forId;
	}

	/** Sets whether the text is escaped; false writes it as markup. */
	public void setEncodeText(boolean encodeText) {
		this.encodeText = encodeText;
	}

	/** Sets whether spaces in the text are written as non-breaking spaces. */
	public void setEncodeWhiteSpace(boolean encodeWhiteSpace) {
		this.encodeWhiteSpace = encodeWhiteSpace;
	}

	public StyleInfo getStyleInfo() {
		return styleInfo;
	}

	public void setStyleInfo(StyleInfo styleInfo) {
		this.styleInfo = styleInfo;
	}

	@Override
	public void write(PrintWriter out) throws IOException {
		if (!isVisible())
			return;
		String tag = forId != null ? "label" : "span";
		StringBuffer sb = new StringBuffer("<" + tag);
		if (getId() != null)
			sb.append(" id=\"").append(getId()).append('"');
		if (forId != null)
			sb.append(" for=\"").append(forId).append('"');
		if (styleInfo != null)
			styleInfo.write(sb, this);
		sb.append('>');
		String text = this.text != null ? this.text : getObjectData() == null ? null : getObjectData().toString();
		if (text != null && !encodeText)
			sb.append(text);
		else if (text != null)
			sb.append(encodeWhiteSpace ? Strings.replace(text, new char[] {'<', '>', '&', ' '}, new String[] {"&lt;", "&gt;", "&amp;", "&#160;"})
					: Strings.replace(text, new char[] {'<', '>', '&'}, new String[] {"&lt;", "&gt;", "&amp;"}));
		out.print(sb.append("</").append(tag).append('>'));
	}
}
