package com.lanronia.common.datasource.explorer.images;

import com.lanronia.common.datasource.core.model.tree.ETImageEnum;

import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Images of the explorer. Each shared image is created once and counted per hand-out; callers
 * hand back what they were given through unregisterImages, and an image is disposed when its
 * last user has handed it back.
 */
public final class ETImageManager {

	private static final ETImageManager INSTANCE = new ETImageManager();

	private final Map<ETImageEnum, Image> sharedImages = new EnumMap<ETImageEnum, Image>(ETImageEnum.class);
	private final Map<Image, Integer> users = new IdentityHashMap<Image, Integer>();

	private ETImageManager() {
	}

	public static ETImageManager getInstance() {
		return INSTANCE;
	}

	/**
	 * @return the descriptor of the image at path in the plug-in, or null without a plug-in
	 */
	public ImageDescriptor getPluginImageDescriptor(Plugin plugin, String path) {
		return plugin == null ? null : AbstractUIPlugin.imageDescriptorFromPlugin(plugin.getBundle().getSymbolicName(), path);
	}

	public synchronized Image getSharedCachedImage(ETImageEnum imageEnum) {
		Image image = sharedImages.get(imageEnum);
		if (image == null) {
			image = PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(imageEnum.getSharedImageKey()).createImage();
			sharedImages.put(imageEnum, image);
		}
		users.merge(image, 1, Integer::sum);
		return image;
	}

	/**
	 * Hands back every image of the list, once per occurrence, and empties the list.
	 */
	public synchronized void unregisterImages(List<Image> images) {
		for (Image image : images) {
			Integer count = users.get(image);
			if (count == null) {
				continue;
			}
			if (count > 1) {
				users.put(image, count - 1);
			} else {
				users.remove(image);
				sharedImages.values().remove(image);
				image.dispose();
			}
		}
		images.clear();
	}
}
