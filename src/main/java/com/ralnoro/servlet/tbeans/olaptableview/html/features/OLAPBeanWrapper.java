/*
 * Forwards the drag and drop actions' calls for model, request and container id straight to an
 * OLAP table view, keeping no state besides the view.
 */
package com.ralnoro.servlet.tbeans.olaptableview.html.features;

import com.ralnoro.servlet.tbeans.olaptableview.html.OLAPTableView;
import com.ralnoro.storage.olap.OLAPDataSetInterface;

import javax.servlet.http.HttpServletRequest;

/**
 * The wrapper of an OLAP table view: its data set (model), request and container.
 */
public class OLAPBeanWrapper extends BeanWrapper {
	/**
	 * Same object as the base bean, held with its concrete type so the calls need no cast.
	 */
	private final OLAPTableView table;

	public OLAPBeanWrapper(OLAPTableView table) {
		super(table);
		this.table = table;
	}

	public OLAPDataSetInterface getModel() {
		return table.getModel();
	}

	public void setModel(OLAPDataSetInterface model) {
		table.setModel(model);
	}

	public void setRequest(HttpServletRequest request) {
		table.setRequest(request);
	}

	public String getContainerId() {
		return table.getContainerId();
	}
}
