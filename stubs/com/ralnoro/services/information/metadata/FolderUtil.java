/*
 * Stand-in for the platform's foundation services: part of a small working in-memory replacement
 * (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

/** Names that are free in a folder. */
public final class FolderUtil {

	private FolderUtil() {
	}

	/** The name, or the name with " (2)", " (3)" and so on when the folder has a subfolder of that name. */
	public static String makeValidFolderName(String name, FolderInterface folder, Object options)
			throws ServiceException, RemoteException {
		String base = name.replace('/', '_').replace('\\', '_');
		String valid = base;
		for (int n = 2; folder != null && folder.getSubfolder(valid) != null; n++) {
			valid = base + " (" + n + ")";
		}
		return valid;
	}

	/** The object's name made valid: no slashes. */
	public static String makeValidObjectName(FolderInterface folder, MetadataInterface object)
			throws ServiceException, RemoteException {
		return object.getName().replace('/', '_').replace('\\', '_');
	}
}
