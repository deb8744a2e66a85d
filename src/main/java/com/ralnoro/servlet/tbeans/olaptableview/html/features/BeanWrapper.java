package com.ralnoro.servlet.tbeans.olaptableview.html.features;

import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.olaptableview.html.OLAPTableView;

/**
 * Gives the drag and drop actions one view of the table component they change, whatever its
 * class.
 */
public abstract class BeanWrapper {
	private final TransformationInterface bean;

	protected BeanWrapper(TransformationInterface bean) {
		this.bean = bean;
	}

	public TransformationInterface getBean() {
		return bean;
	}

	/**
	 * @return the wrapper of the component
	 * @throws IllegalArgumentException for a component no wrapper knows
	 */
	public static BeanWrapper create(Object bean) {
		if (bean instanceof OLAPTableView)
			return new OLAPBeanWrapper((OLAPTableView) bean);
		throw new IllegalArgumentException("No wrapper for " + (bean == null ? null : bean.getClass().getName()));
	}
}
