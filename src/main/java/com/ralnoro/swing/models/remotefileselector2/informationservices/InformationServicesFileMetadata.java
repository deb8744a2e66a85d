/*
 * Forms a node of the in-memory tree of InformationServicesNavigationModel. The model sets parent
 * and children directly. A location is built on each call by walking up the parents, so renaming
 * or moving a folder changes the location of every node below it.
 */
package com.ralnoro.swing.models.remotefileselector2.informationservices;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder or file of an InformationServicesNavigationModel. A file's location ends with its
 * type in parentheses: "/Shared Data/Sales(Report)".
 */
public class InformationServicesFileMetadata implements InformationServicesFileMetadataInterface {
	private String name;
	private final String type;
	private final boolean folder;
	/**
	 * This is null for the tree's root and for any node not yet attached.
	 */
	InformationServicesFileMetadata parent;
	final List<InformationServicesFileMetadata> children = new ArrayList<>();

	public InformationServicesFileMetadata(String name, String type, boolean folder) {
		this.name = name;
		this.type = type;
		this.folder = folder;
	}

	public String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public boolean isFolder() {
		return folder;
	}

	public InformationServicesFileMetadata getParent() {
		return parent;
	}

	public String getLocation() {
		// The root contributes nothing. A child of the root therefore yields "/Shared Data", and
		// the root itself yields "/". A file Sales of type Report below it yields "/Shared
		// Data/Sales(Report)".
		String path = parent == null ? "" : (parent.parent == null ? "" : parent.getLocation()) + "/" + name;
		return folder || type == null ? (path.isEmpty() ? "/" : path) : path + "(" + type + ")";
	}

	/** @return a copy of the node and everything under it, without a parent. */
	InformationServicesFileMetadata copyTree() {
		// The copy is deep and each child copy is re-parented, so pasting it never shares nodes
		// with the original tree.
		InformationServicesFileMetadata copy = new InformationServicesFileMetadata(name, type, folder);
		for (InformationServicesFileMetadata child : children) {
			InformationServicesFileMetadata childCopy = child.copyTree();
			childCopy.parent = copy;
			copy.children.add(childCopy);
		}
		return copy;
	}

	@Override
	public String toString() {
		return getLocation();
	}
}
