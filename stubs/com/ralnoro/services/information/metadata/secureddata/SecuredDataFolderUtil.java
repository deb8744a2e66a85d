/*
 * Stand-in for the platform's foundation services: part of a small working in-memory replacement
 * (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.services.information.metadata.secureddata;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.information.OMIRepositoryInterface;
import com.ralnoro.services.information.metadata.FolderInterface;

import java.rmi.RemoteException;

/** The folder of secured libraries: System/Secured Libraries in the repository's first root folder. */
public final class SecuredDataFolderUtil {

	private SecuredDataFolderUtil() {
	}

	public static void makeSecuredLibrariesFolder(InformationServiceInterface informationService,
			OMIRepositoryInterface repository) throws ServiceException, RemoteException {
		for (FolderInterface root : repository.getRootFolders()) {
			root.makeSubfolder("System").makeSubfolder("Secured Libraries");
			return;
		}
	}
}
