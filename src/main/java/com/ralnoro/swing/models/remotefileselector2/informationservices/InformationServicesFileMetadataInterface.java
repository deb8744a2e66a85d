package com.ralnoro.swing.models.remotefileselector2.informationservices;

import com.ralnoro.swing.models.remotefileselector2.RemoteFileMetadataInterface;

/**
 * A file or folder kept by the metadata ("information services") server; its type is the
 * server's public type, such as "Report".
 */
public interface InformationServicesFileMetadataInterface extends RemoteFileMetadataInterface {
	String getType();
}
