/*
 * Stand-in for the metadata server: part of a small working in-memory replacement of the metadata
 * server (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.meta.server;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.meta.SASOMI.ISecurity_1_1;

import java.util.ArrayList;
import java.util.List;

import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.StringHolder;

/** The security interface of one connected identity, answered from the server's identities. */
public final class SecurityConnection implements ISecurity_1_1 {

	/** The alias of the server's internal identities: "user@saspw". */
	public static final String INTERNAL_ALIAS = "saspw";

	private final MetadataServer server;
	private final String user;

	public SecurityConnection(MetadataServer server, String user) {
		this.server = server;
		this.user = user;
	}

	private boolean isUnrestricted() {
		return server.getUserClass(user).contains("Unrestricted");
	}

	@Override
	public void GetInfo(String infoType, String context, String[][] options, VariableArray2dOfStringHolder output)
			throws GenericError {
		server.checkRunning();
		if ("GetIdentityInfo".equals(infoType)) {
			String name = user.indexOf('@') < 0 ? user : user.substring(0, user.indexOf('@'));
			output.value = new String[][] { { "UserClass", server.getUserClass(user) },
					{ "AuthenticatedUserid", user }, { "IdentityName", name }, { "IdentityType", "Person" },
					{ "IdentityObjectID", server.getIdentityId(name) },
					{ "UnrestrictedSource", isUnrestricted() ? "ConfigFile" : "" } };
		} else if ("SASPW_Alias".equals(infoType)) {
			output.value = new String[][] { { "SASPW_Alias", INTERNAL_ALIAS } };
		} else {
			throw new GenericError("Unknown information type " + infoType);
		}
	}

	@Override
	public void GetAuthorizations(String authType, String resource, String permission, String options,
			VariableArray2dOfStringHolder output) throws GenericError {
		server.checkRunning();
		List<String[]> rows = new ArrayList<String[]>();
		if ("getIdentityDrivenPropertyValues".equals(authType)) {
			for (String group : server.getGroups(user)) {
				rows.add(new String[] { server.getIdentityId(group), "IdentityGroup", group });
			}
		} else if ("getRepositoryModel".equals(authType)) {
			// The format of the repository whose short id is given.
			ServerRepository repository = server.getRepository(permission);
			if (repository == null) {
				throw new GenericError("No repository " + permission);
			}
			rows.add(new String[] { repository.getAttributes().get("RepositoryFormat") });
		} else {
			throw new GenericError("Unknown authorization type " + authType);
		}
		output.value = rows.toArray(new String[rows.size()][]);
	}

	/** Unrestricted identities and administrators may do everything; others may read. */
	@Override
	public void IsAuthorized(String resource, String permissionType, String permission, StringHolder condition,
			BooleanHolder authorized) throws GenericError {
		server.checkRunning();
		condition.value = "";
		authorized.value = isUnrestricted() || server.getUserClass(user).contains("Administrator")
				|| "ReadMetadata".equals(permission);
	}
}
