package com.ralnoro.actionprovider.support.graphics;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.CommandStatusInterface;
import com.ralnoro.commands.BaseCommand;
import com.ralnoro.servlet.tbeans.graphics.html.HtmlTileUtil;
import com.ralnoro.servlet.tbeans.graphics.html.TileChart;

/**
 * Zooms a tile chart in: its root path becomes the zoomInPath, a path as
 * HtmlTileUtil.getZoomInAttributePath writes it ("4,East,2,NY").
 */
public class ZoomInCommand extends BaseCommand implements CommandStatusInterface {
	private TileChart tilechart;
	private String zoomInPath;

	public TileChart getTilechart() {
		return tilechart;
	}

	public void setTilechart(TileChart tilechart) {
		this.tilechart = tilechart;
	}

	public String getZoomInPath() {
		return zoomInPath;
	}

	public void setZoomInPath(String zoomInPath) {
		this.zoomInPath = zoomInPath;
	}

	/** @return 0 for a tile chart with a path to zoom to, else 16. */
	public int getCommandStatus(ActionSupportFilter filter) {
		if (filter.getAttribute("tilechart") instanceof TileChart && filter.getAttribute("zoomInPath") != null)
			return STATUS_ENABLED;
		return 16;
	}

	public void execute(Object element) {
		if (tilechart != null && zoomInPath != null)
			tilechart.setRootPath(HtmlTileUtil.getStringArrayPath(zoomInPath));
	}
}
