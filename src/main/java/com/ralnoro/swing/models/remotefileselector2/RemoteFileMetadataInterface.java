package com.ralnoro.swing.models.remotefileselector2;

/**
 * A file or folder that a remote file selector shows.
 */
public interface RemoteFileMetadataInterface {
	String getName();

	/** @return the full location, such as "/Shared Data/Sales(Report)". */
	String getLocation();

	boolean isFolder();
}
