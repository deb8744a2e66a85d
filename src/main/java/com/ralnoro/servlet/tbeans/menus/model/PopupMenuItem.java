/*
 * Holds one popup menu entry as plain bean fields, none checked or defaulted. PopupMenu reads them
 * when writing: a separator is written as a rule and nothing else, a disabled entry gets no link,
 * and a non-null script is used instead of the url.
 */
package com.ralnoro.servlet.tbeans.menus.model;

/**
 * An entry of a popup menu: its text, the link or script it runs, its images, and whether it is
 * disabled or only a separator.
 */
public class PopupMenuItem {
	private String text;
	/**
	 * Written as the entry's title attribute; null writes none.
	 */
	private String alternateText;
	private String url;
	private String javascript;
	private String image;
	/**
	 * Used in place of image only while disabled; null falls back to image.
	 */
	private String disabledImage;
	private boolean disabled;
	private boolean separator;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getAlternateText() {
		return alternateText;
	}

	public void setAlternateText(String alternateText) {
		this.alternateText = alternateText;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getJavascript() {
		return javascript;
	}

	public void setJavascript(String javascript) {
		this.javascript = javascript;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDisabledImage() {
		return disabledImage;
	}

	public void setDisabledImage(String disabledImage) {
		this.disabledImage = disabledImage;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public boolean isSeparator() {
		return separator;
	}

	public void setSeparator(boolean separator) {
		this.separator = separator;
	}
}
