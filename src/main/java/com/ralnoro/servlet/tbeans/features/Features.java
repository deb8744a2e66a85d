package com.ralnoro.servlet.tbeans.features;

import java.util.ArrayList;

/**
 * The features added to a component, in the order they were added.
 */
public class Features extends ArrayList<Feature> {
	private static final long serialVersionUID = 1L;

	/** @return the first feature of the class, or null. */
	public Feature find(Class<?> featureClass) {
		for (Feature feature : this) {
			if (featureClass.isInstance(feature))
				return feature;
		}
		return null;
	}
}
