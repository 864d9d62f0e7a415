package com.lanronia.common.datasource.core;

import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.explorer.ui.tree.ETNodeFactory;
import com.lanronia.dbconnection.manager.ServerFolder;

/**
 * The explorer's node tree, rooted at the group node of the server manager's root folder.
 */
public final class ETRootManager {

	private static final ETRootManager INSTANCE = new ETRootManager();

	private final IETDatasourceNode rootNode;

	private ETRootManager() {
		ServerFolder rootFolder = ETExplorerManager.getInstance().getServerManager().getRootFolder();
		rootNode = ETNodeFactory.getInstance().createDatasourceGroupNode(rootFolder.toString(), rootFolder);
	}

	public static ETRootManager getInstance() {
		return INSTANCE;
	}

	public IETDatasourceNode getRootNode() {
		return rootNode;
	}

	/**
	 * Searches depth first, from the given node (the root when null), for the node of this type
	 * whose element is the given one.
	 *
	 * @return the node, or null
	 */
	public IETDatasourceNode getNodebyElement(IETDatasourceNode from, ETDatasourceEnum type, Object element) {
		IETDatasourceNode node = from != null ? from : rootNode;
		if (node.getType() == type && node.getElement() == element) {
			return node;
		}
		for (IETDatasourceNode child : node.getChildren()) {
			IETDatasourceNode found = getNodebyElement(child, type, element);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
