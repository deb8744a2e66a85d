package com.ralnoro.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the lists the components keep.
 */
public class ListFactory {
	private ListFactory() {
	}

	public static List newList() {
		return new ArrayList();
	}
}
