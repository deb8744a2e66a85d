package com.ralnoro.util;

import java.util.List;

/**
 * A role (such as the columns or rows of a table) and the items placed in it, in order.
 */
public interface RoleInterface {
	String getRoleName();

	List getRoleItems();

	void addRoleItems(List items);

	void removeRoleItem(Object item);
}
