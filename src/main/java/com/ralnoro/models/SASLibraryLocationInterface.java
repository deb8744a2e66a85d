package com.ralnoro.models;

/**
 * A library of the metadata server: its libref and its location in the metadata folders.
 */
public interface SASLibraryLocationInterface {
	String getLibref();

	/** @return the location of the library ("/Shared Data/Sales Library(Library)"). */
	String getSASLibraryLocation();
}
