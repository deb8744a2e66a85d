/*
 * Stand-in for the host application's data model, which SGDataFilter reads: a small in-memory
 * table with observation property models and change events.
 */
package com.ralnoro.sg.datamodel;

import java.util.EventObject;

/**
 * A change of an observation property; a null index list means every observation.
 */
public class ObsPropertyEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final int[] obsIndices;

	public ObsPropertyEvent(Object source, int[] obsIndices) {
		super(source);
		this.obsIndices = obsIndices;
	}

	public int[] getObsIndices() {
		return obsIndices;
	}

	public int getNumObs() {
		return (obsIndices == null) ? 0 : obsIndices.length;
	}
}
