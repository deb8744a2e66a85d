package com.ralnoro.actionprovider.strategies.dataselector;

import com.ralnoro.actionprovider.util.dataselector.SelectorActionUtil;

/**
 * Format of a data selector's or table's column. The action opens the viewer's
 * dialog for it, as filter and rank does: it runs no command on the server but leads out of the
 * viewer, through the URL template the viewer gives it, with the model and column of the place
 * (hidden) and the column's name (areaValue).
 */
public class FormatStrategy extends FilterAndRankStrategy {
	public FormatStrategy(boolean swing, SelectorActionUtil util) {
		super(swing, util);
	}

	public String getActionType() {
		return "FORMAT_ACTION";
	}
}
