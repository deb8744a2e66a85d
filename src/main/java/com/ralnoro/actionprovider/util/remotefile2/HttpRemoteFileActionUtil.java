package com.ralnoro.actionprovider.util.remotefile2;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.CommandStatusInterface;
import com.ralnoro.swing.models.remotefileselector2.RemoteFileMetadataInterface;

/**
 * The remote file strategies' helpers for file selectors in pages.
 */
public class HttpRemoteFileActionUtil extends RemoteFileActionUtil {
	/** @return the status, or 16 when the filter's row holds no file (a folder or nothing). */
	public int getSelectFileStatus(ActionSupportFilter filter, int status) {
		if (status != CommandStatusInterface.STATUS_ENABLED)
			return status;
		RemoteFileMetadataInterface node = getNode(filter);
		return node != null && !node.isFolder() ? status : 16;
	}
}
