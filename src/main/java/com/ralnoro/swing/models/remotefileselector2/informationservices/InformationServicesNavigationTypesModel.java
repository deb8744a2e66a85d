package com.ralnoro.swing.models.remotefileselector2.informationservices;

import com.ralnoro.services.information.ServerInterface;

import java.util.List;

/**
 * A navigation model that shows only the files of the types it is given.
 */
public class InformationServicesNavigationTypesModel extends InformationServicesNavigationModel {
	private static final long serialVersionUID = 1L;

	public InformationServicesNavigationTypesModel(ServerInterface server, List types) {
		super(server);
		setFilterValues(types);
	}
}
