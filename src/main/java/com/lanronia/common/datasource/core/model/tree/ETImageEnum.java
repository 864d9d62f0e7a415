package com.lanronia.common.datasource.core.model.tree;

import org.eclipse.ui.ISharedImages;

/**
 * The explorer's shared images, each drawn from the workbench's shared image of the same meaning.
 */
public enum ETImageEnum {
	DATASOURCE_GROUP(ISharedImages.IMG_OBJ_FOLDER),
	DATASOURCE_DISCONNECTED(ISharedImages.IMG_OBJ_ELEMENT);

	private final String sharedImageKey;

	private ETImageEnum(String sharedImageKey) {
		this.sharedImageKey = sharedImageKey;
	}

	public String getSharedImageKey() {
		return sharedImageKey;
	}
}
