/*
 * A serializable record of the identity connected to the metadata server. It holds the user class,
 * authenticated id, name, type and object id. It also holds flags for unrestricted access and
 * whether that came from a file, and for administrator, operator, internal user and
 * administrator-group membership. Every field is a plain property with no checks.
 */
package com.ralnoro.svcs.metadata.mgmt.client;

import java.io.Serializable;

/**
 * Who the connected identity is, and what it may do on the metadata server.
 */
public class ConnectedIdentityInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userClass;
	private String authenticatedUserId;
	private String userName;
	private String userType;
	private String objectId;
	/**
	 * Free text, not checked against the two unrestricted flags.
	 */
	private String unrestrictedSource;
	/**
	 * All the boolean flags default to false until their setters are called.
	 */
	private boolean unrestricted;
	private boolean unrestrictedByFile;
	private boolean administrator;
	private boolean operator;
	private boolean internalUser;
	/**
	 * Unlike the other fields, its name starts with an upper-case letter, so code that binds by
	 * field name must use that exact spelling.
	 */
	private boolean SASAdministratorGroupMember;

	public String getUserClass() {
		return userClass;
	}

	public void setUserClass(String userClass) {
		this.userClass = userClass;
	}

	public String getAuthenticatedUserId() {
		return authenticatedUserId;
	}

	public void setAuthenticatedUserId(String authenticatedUserId) {
		this.authenticatedUserId = authenticatedUserId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getUnrestrictedSource() {
		return unrestrictedSource;
	}

	public void setUnrestrictedSource(String unrestrictedSource) {
		this.unrestrictedSource = unrestrictedSource;
	}

	public boolean isUnrestricted() {
		return unrestricted;
	}

	/**
	 * The boolean setters are named setIsX while their getters are isX, so JavaBeans introspection
	 * pairs isUnrestricted with the property unrestricted but setIsUnrestricted with the property
	 * isUnrestricted. Frameworks that bind by bean property therefore see these flags as read-only
	 * unless they use the setter names directly.
	 */
	public void setIsUnrestricted(boolean unrestricted) {
		this.unrestricted = unrestricted;
	}

	public boolean isUnrestrictedByFile() {
		return unrestrictedByFile;
	}

	public void setIsUnrestrictedByFile(boolean unrestrictedByFile) {
		this.unrestrictedByFile = unrestrictedByFile;
	}

	public boolean isAdministrator() {
		return administrator;
	}

	public void setIsAdministrator(boolean administrator) {
		this.administrator = administrator;
	}

	public boolean isOperator() {
		return operator;
	}

	public void setIsOperator(boolean operator) {
		this.operator = operator;
	}

	public boolean isInternalUser() {
		return internalUser;
	}

	public void setIsInternalUser(boolean internalUser) {
		this.internalUser = internalUser;
	}

	public boolean isSASAdministratorGroupMember() {
		return SASAdministratorGroupMember;
	}

	public void setIsSASAdministratorGroupMember(boolean SASAdministratorGroupMember) {
		this.SASAdministratorGroupMember = SASAdministratorGroupMember;
	}
}
