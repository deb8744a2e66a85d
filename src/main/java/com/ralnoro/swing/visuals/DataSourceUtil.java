package com.ralnoro.swing.visuals;

import com.ralnoro.models.SASLibraryLocationInterface;
import com.ralnoro.models.datasources.DataSource;
import com.ralnoro.models.datasources.DataSourceColumn;
import com.ralnoro.models.datasources.DataSourceColumnInterface;
import com.ralnoro.models.datasources.DataSourceInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the data sources and libraries that the pickers and dialogs name by their location in
 * the metadata folders ("/Shared Data/Sales(Table)"), on the user's metadata server.
 */
public class DataSourceUtil {
	private DataSourceUtil() {
	}

	/**
	 * @return the public object at the location, of its type
	 * @throws IllegalArgumentException when the location names no object of the server
	 */
	static MetadataInterface find(UserContextInterface userContext, String location) throws ServiceException, RemoteException {
		PathUrl url = new PathUrl(location);
		if (location == null || url.getType() == null)
			throw new IllegalArgumentException("Not a location of a public object: " + location);
		ServerInterface server = userContext.getAuthServer();
		if (server != null) {
			for (MetadataInterface object : server.search(new Filter())) {
				if (object.getTypeDescriptor() != null && url.getType().equals(object.getTypeDescriptor().getType())
						&& url.getPath().equals(object.getPathUrl().getPath()))
					return object;
			}
		}
		throw new IllegalArgumentException("No " + url.getType() + " at " + url.getPath());
	}

	/**
	 * @return the library at the location, with its libref
	 * @throws IllegalArgumentException when there is no library at the location
	 */
	public static SASLibraryLocationInterface getSASLibrary(UserContextInterface userContext, final String location)
			throws ServiceException, RemoteException {
		final String libref = find(userContext, location).getAttribute("Libref");
		return new SASLibraryLocationInterface() {
			public String getLibref() {
				return libref;
			}

			public String getSASLibraryLocation() {
				return location;
			}
		};
	}

	/**
	 * @return the type of the data source at the location: 1 table, 2 cube, 4 relational
	 *         information map, 8 OLAP information map; 0 for any other object
	 */
	public static long getDataSourceType(UserContextInterface userContext, String location) throws ServiceException, RemoteException {
		String type = find(userContext, location).getTypeDescriptor().getType();
		if ("Table".equals(type))
			return DataSourceInterface.TABLE;
		if ("Cube".equals(type))
			return DataSourceInterface.CUBE;
		if ("InformationMap.Relational".equals(type))
			return DataSourceInterface.RELATIONAL_INFORMATION_MAP;
		if ("InformationMap.OLAP".equals(type))
			return DataSourceInterface.OLAP_INFORMATION_MAP;
		return 0;
	}

	/**
	 * @return the data source at the location
	 * @throws IllegalArgumentException when there is none
	 */
	public static DataSourceInterface getDataSource(UserContextInterface userContext, String location) throws ServiceException, RemoteException {
		return new DataSource(location, getDataSourceType(userContext, location));
	}

	/**
	 * @return the columns (or data items) of the data source at the location: its Columns, each
	 *         with its Name, its Desc as label (the name when it has none) and its SASColumnType
	 *         (N numeric, else character)
	 * @throws IllegalArgumentException when there is no data source at the location
	 */
	public static List<DataSourceColumnInterface> getColumns(UserContextInterface userContext, String location)
			throws ServiceException, RemoteException {
		MetadataInterface object = find(userContext, location);
		DataSourceInterface dataSource = getDataSource(userContext, location);
		List<DataSourceColumnInterface> columns = new ArrayList<>();
		for (MetadataInterface column : object.getAssociatedObjects("Columns")) {
			String label = column.getAttribute("Desc");
			columns.add(new DataSourceColumn(dataSource, column.getName(), label == null ? column.getName() : label,
					"N".equals(column.getAttribute("SASColumnType")) ? DataSourceColumnInterface.NUMERIC : DataSourceColumnInterface.CHARACTER));
		}
		return columns;
	}
}
