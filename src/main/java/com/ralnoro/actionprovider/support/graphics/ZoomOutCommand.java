package com.ralnoro.actionprovider.support.graphics;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.CommandStatusInterface;
import com.ralnoro.commands.BaseCommand;
import com.ralnoro.servlet.tbeans.graphics.html.HtmlTileUtil;
import com.ralnoro.servlet.tbeans.graphics.html.TileChart;

/**
 * Zooms a tile chart out: its root path becomes the zoomOutPath, a path as
 * HtmlTileUtil.getZoomOutAttributePath writes it ("4,East,2,NY").
 */
public class ZoomOutCommand extends BaseCommand implements CommandStatusInterface {
	private TileChart tilechart;
	private String zoomOutPath;

	public TileChart getTilechart() {
		return tilechart;
	}

	public void setTilechart(TileChart tilechart) {
		this.tilechart = tilechart;
	}

	public String getZoomOutPath() {
		return zoomOutPath;
	}

	public void setZoomOutPath(String zoomOutPath) {
		this.zoomOutPath = zoomOutPath;
	}

	/** @return 0 for a tile chart with a path to zoom to, else 16. */
	public int getCommandStatus(ActionSupportFilter filter) {
		if (filter.getAttribute("tilechart") instanceof TileChart && filter.getAttribute("zoomOutPath") != null)
			return STATUS_ENABLED;
		return 16;
	}

	public void execute(Object element) {
		if (tilechart != null && zoomOutPath != null)
			tilechart.setRootPath(HtmlTileUtil.getStringArrayPath(zoomOutPath));
	}
}
