package com.ralnoro.servlet.tbeans.graphics;

import com.ralnoro.servlet.util.ComponentSessionManager;

import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JComponent;

/**
 * A graph shown in a page as an image: write puts the component in the session's component
 * manager and writes an img tag whose source is the content servlet, which asks the graph for
 * its bytes. Actions are offered under the graph's action support type.
 */
public class BaseGraph extends BaseGraphics {
	private String actionSupportType = "GRAPH_SUPPORT";
	private boolean flushEnabled = true;
	private boolean toolTipEnabled = true;
	private Object imageMapInfo;

	public BaseGraph(JComponent component) {
		super(component);
	}

	public String getActionSupportType() {
		return actionSupportType;
	}

	public void setActionSupportType(String actionSupportType) {
		this.actionSupportType = actionSupportType;
	}

	/** @return whether the commands handed out for this graph are forgotten when it is written again. */
	public boolean isFlushEnabled() {
		return flushEnabled;
	}

	public void setFlushEnabled(boolean flushEnabled) {
		this.flushEnabled = flushEnabled;
	}

	public boolean isToolTipEnabled() {
		return toolTipEnabled;
	}

	public void setToolTipEnabled(boolean toolTipEnabled) {
		this.toolTipEnabled = toolTipEnabled;
	}

	/** @return what the image shows where (ChartImageMapInfo or PlotImageMapInfo), for its image map. */
	public Object getImageMapInfo() {
		return imageMapInfo;
	}

	public void setImageMapInfo(Object imageMapInfo) {
		this.imageMapInfo = imageMapInfo;
	}

	/** Writes the scripts of the graph's page features; a plain graph has none. */
	public void writeFeatures(PrintWriter out) {
	}

	/** @return the URL of the graph's image: the content servlet under the context path. */
	public String getImageURL() {
		String context = getRequest() == null ? "" : getRequest().getContextPath();
		return context + getContentServletURL() + "?id=" + getId();
	}

	@Override
	public void write(PrintWriter out) throws IOException {
		if (getRequest() != null)
			ComponentSessionManager.getSessionManager(getRequest()).put(getId(), this);
		out.print("<img id=\"" + getId() + "\" src=\"" + getImageURL() + "\"");
		if (getWidth() > 0)
			out.print(" width=\"" + getWidth() + "\"");
		if (getHeight() > 0)
			out.print(" height=\"" + getHeight() + "\"");
		if (getAlternateText() != null)
			out.print(" alt=\"" + getAlternateText() + "\"");
		if (getUseMap() != null)
			out.print(" usemap=\"#" + getUseMap() + "\"");
		out.println(" border=\"" + getBorderWidth() + "\">");
	}
}
