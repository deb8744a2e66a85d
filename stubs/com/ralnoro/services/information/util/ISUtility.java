/*
 * Stand-in for the platform's foundation services: the information services' helpers (see README,
 * "Stand-ins in stubs/").
 */
package com.ralnoro.services.information.util;

import com.ralnoro.services.information.publicobject.PublicTypeUtility;

import java.util.Locale;

public final class ISUtility {

	private ISUtility() {
	}

	/** The public type's name as shown: "InformationMap.OLAP" gives "Information Map (OLAP)". */
	public static String getLocalizedTypeName(String type, Locale locale) {
		if (type == null)
			return null;
		int dot = type.indexOf('.');
		return dot < 0 ? PublicTypeUtility.getLocalizedName(type)
				: PublicTypeUtility.getLocalizedName(type.substring(0, dot)) + " (" + type.substring(dot + 1) + ")";
	}
}
