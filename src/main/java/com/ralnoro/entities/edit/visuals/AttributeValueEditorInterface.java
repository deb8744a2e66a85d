package com.ralnoro.entities.edit.visuals;

import com.ralnoro.entities.RemoteEntityInterface;

/**
 * Edits one attribute of an entity: the control that edits its value, the renderer of its row's
 * label, and the storing of an edited value in the entity.
 */
public interface AttributeValueEditorInterface {
	/** Sets the entity and the name of the attribute edited. */
	void setEditInfo(RemoteEntityInterface entity, String attributeName);

	/** @return the control that edits the value. */
	Object getEditGUI();

	/** @return the renderer of the attribute's label. */
	Object getRendererGUI();

	/**
	 * Stores the value in the entity if the editor accepts it.
	 * @return whether it was stored; if not, getErrorMessage tells why
	 */
	boolean commitValue(Object value);

	/** @return why the last value was not stored, or null when it was. */
	String getErrorMessage();
}
