/*
 * Stand-in for the metadata server's client library: part of a small working in-memory replacement
 * of the metadata server (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.Date;

/** Conversions of the server's values. */
public class MdUtil {

	/** Seconds from 01Jan1960, the server's date origin, to 01Jan1970. */
	private static final double SECONDS_1960_TO_1970 = 315619200.0;

	/** A date given as seconds since 01Jan1960; throws NumberFormatException for other text. */
	public Date getDateForDoubleSASDateTimeString(String seconds) throws RemoteException {
		return new Date(Math.round((Double.parseDouble(seconds.trim()) - SECONDS_1960_TO_1970) * 1000));
	}
}
