/*
 * Stand-in for the metadata server's client library: part of a small working in-memory replacement
 * of the metadata server (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.List;

/** The person who created an object: a ResponsibleParty of role Creator, named after that person. */
public final class MdResponsibilitiesUtil {

	private MdResponsibilitiesUtil() {
	}

	public static String getCreatedByValue(PrimaryType object) throws RemoteException {
		for (ResponsibleParty party : ((Root) object).getResponsibleParties()) {
			List<Identity> persons = party.getPersons();
			if ("Creator".equals(((Root) party).getDesc()) && !persons.isEmpty()) {
				return persons.get(0).getName();
			}
		}
		return "";
	}

	public static void setCreatedByValue(CMetadata object, String createdBy) throws RemoteException {
		for (ResponsibleParty party : ((Root) object).getResponsibleParties()) {
			if ("Creator".equals(party.getDesc())) {
				party.setName(createdBy);
				return;
			}
		}
	}
}
