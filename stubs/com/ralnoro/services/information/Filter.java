/*
 * Stand-in for the platform's foundation services: part of a small working in-memory replacement
 * (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.services.information;

/** A search of a server: the public type, the repository, the template and search strings by property. */
public class Filter {

	private String type;
	private String repository;
	private String template;
	private final java.util.Map<String, String> searchStrings = new java.util.LinkedHashMap<String, String>();

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setOMRRepository(String repository) {
		this.repository = repository;
	}

	public String getOMRRepository() {
		return repository;
	}

	public void setOMRTemplate(String template) {
		this.template = template;
	}

	/** The search string that the property must meet, given as the server's search syntax. */
	public void setExplicitSearchString(String property, String search) {
		searchStrings.put(property, search);
	}

	public java.util.Map<String, String> getExplicitSearchStrings() {
		return searchStrings;
	}
}
