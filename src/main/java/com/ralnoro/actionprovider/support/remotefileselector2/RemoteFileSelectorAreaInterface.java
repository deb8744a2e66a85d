package com.ralnoro.actionprovider.support.remotefileselector2;

/**
 * The areas of a remote file selector besides its table: toolbar, folder combo box and search
 * button.
 */
public interface RemoteFileSelectorAreaInterface {
	String TOOLBAR_AREA = "TOOLBAR_AREA";
	String COMBO_AREA = "COMBO_AREA";
	String SEARCH_BUTTON_AREA = "SEARCH_BUTTON_AREA";
}
