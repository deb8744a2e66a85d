package com.ralnoro.servlet.tbeans.olaptableview.html.features;

/**
 * Tells whether an item of an OLAP table's model is the one a key (a header text or an id from
 * the page) names; the base compares the item's text.
 */
public class ItemMatcher {
	public boolean matches(Object item, String key) {
		return item != null && String.valueOf(item).equals(key);
	}
}
