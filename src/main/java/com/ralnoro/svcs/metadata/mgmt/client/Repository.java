/*
 * Abstract serializable base for every repository kind, holding the common fields: id, name, path,
 * engine, options, state, registered and effective access, dates, format version and a create-path
 * flag. Its type tests isFoundation, isCustom and isProject all return false here, and each
 * subclass overrides only its own. getShortId cuts the id after its first dot. The nested Access
 * enum maps the server's access texts and numbers to constants.
 */
package com.ralnoro.svcs.metadata.mgmt.client;

import java.io.Serializable;
import java.util.Date;

/**
 * A repository of the metadata server: the foundation, a custom or project repository, or the repository manager.
 */
public abstract class Repository implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The full id; getShortId derives its result from it.
	 */
	private String id;
	private String name;
	private String description;
	private String path;
	private String engine;
	private String options;
	private String state;
	private Access registeredAccess;
	private Access effectiveAccess;
	private Date createdDate;
	private Date modifiedDate;
	private int repositoryFormatVersion;
	private boolean createRepositoryPath;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getEngine() {
		return engine;
	}

	public void setEngine(String engine) {
		this.engine = engine;
	}

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Access getRegisteredAccess() {
		return registeredAccess;
	}

	public void setRegisteredAccess(Access registeredAccess) {
		this.registeredAccess = registeredAccess;
	}

	public Access getEffectiveAccess() {
		return effectiveAccess;
	}

	public void setEffectiveAccess(Access effectiveAccess) {
		this.effectiveAccess = effectiveAccess;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public int getRepositoryFormatVersion() {
		return repositoryFormatVersion;
	}

	public void setRepositoryFormatVersion(int repositoryFormatVersion) {
		this.repositoryFormatVersion = repositoryFormatVersion;
	}

	public boolean isCreateRepositoryPath() {
		return createRepositoryPath;
	}

	public void setCreateRepositoryPath(boolean createRepositoryPath) {
		this.createRepositoryPath = createRepositoryPath;
	}

	/** The id without its repository manager prefix: "A0000001.A5XXXXXX" gives "A5XXXXXX". */
	public String getShortId() {
		if (id == null) {
			return null;
		}
		// indexOf returns -1 when there is no dot, and -1 + 1 = 0 gives the whole id. With "A.B.C"
		// the first dot is at 1, so the result is "B.C", and an id ending in a dot gives "".
		return id.substring(id.indexOf('.') + 1);
	}

	/**
	 * Subclasses override just one of these three tests; RepositoryMgr and UnknownRepository keep
	 * all three false.
	 */
	public boolean isFoundation() {
		return false;
	}

	public boolean isCustom() {
		return false;
	}

	public boolean isProject() {
		return false;
	}

	/**
	 * The access of a repository. The server names it by value (ONLINE, READONLY, ADMIN,
	 * ADMIN(READONLY), OFFLINE) or by number (0, 1, 2, 3, 4).
	 */
	public enum Access {
		/**
		 * Each constant carries the server's text value and its number as a string; both lookups
		 * scan the constants in declaration order.
		 */
		ONLINE("ONLINE", "0"), READONLY("READONLY", "1"), ADMIN("ADMIN", "2"), ADMIN_RO("ADMIN(READONLY)", "3"), OFFLINE("OFFLINE", "4");

		private final String value;
		private final String numberValue;

		private Access(String value, String numberValue) {
			this.value = value;
			this.numberValue = numberValue;
		}

		/** Case-insensitive; null for an unknown value. */
		public static Access getByValue(String value) {
			for (Access access : values()) {
				// Matches either the server text or the constant name, ignoring case, so
				// "admin(readonly)" and "ADMIN_RO" both give ADMIN_RO. A null value matches
				// nothing, because equalsIgnoreCase(null) is false.
				if (access.value.equalsIgnoreCase(value) || access.name().equalsIgnoreCase(value)) {
					return access;
				}
			}
			return null;
		}

		/** Null for an unknown number. */
		public static Access getByNumberValue(String numberValue) {
			for (Access access : values()) {
				// Trims the input before an exact comparison, so " 3 " gives ADMIN_RO but "03"
				// gives null. A null input stays null, and equals(null) is false.
				if (access.numberValue.equals(numberValue == null ? null : numberValue.trim())) {
					return access;
				}
			}
			return null;
		}
	}
}
