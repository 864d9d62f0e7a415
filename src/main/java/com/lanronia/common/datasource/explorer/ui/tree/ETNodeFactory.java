/*
 * Builds both kinds of tree node with one private Node class, which pairs a name with its element
 * (an IETDatasource or a ServerFolder), its type and its icon. ETRootManager creates the root
 * through createDatasourceGroupNode. A node's children list can be added to while the explorer
 * view reads it. Parent links are kept apart from child lists, so callers set both sides.
 */
package com.lanronia.common.datasource.explorer.ui.tree;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.model.tree.ETImageEnum;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.manager.ServerFolder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Creates the nodes of the explorer's tree.
 */
public final class ETNodeFactory {

	private static final ETNodeFactory INSTANCE = new ETNodeFactory();

	private ETNodeFactory() {
	}

	public static ETNodeFactory getInstance() {
		return INSTANCE;
	}

	public IETDatasourceNode createDatasourceNode(String name, IETDatasource datasource) {
		// A datasource node starts with the disconnected icon and keeps it, since the image field
		// is final.
		return new Node(name, datasource, ETDatasourceEnum.DATASOURCE, ETImageEnum.DATASOURCE_DISCONNECTED);
	}

	public IETDatasourceNode createDatasourceGroupNode(String name, ServerFolder folder) {
		return new Node(name, folder, ETDatasourceEnum.DATASOURCE_GROUP, ETImageEnum.DATASOURCE_GROUP);
	}

	/**
	 * Children may be added by a registration job while the explorer view reads them.
	 */
	private static final class Node implements IETDatasourceNode {

		private final String name;
		private final Object element;
		private final ETDatasourceEnum type;
		private final ETImageEnum image;
		/**
		 * Each add copies the array and each iterator reads a snapshot, so the viewer's toArray
		 * and ETRootManager's depth-first loop do not throw while a job adds children.
		 */
		private final List<IETDatasourceNode> children = new CopyOnWriteArrayList<IETDatasourceNode>();
		/**
		 * Stays null for the root and for any node whose setParent has not been called.
		 */
		private IETDatasourceNode parent;

		Node(String name, Object element, ETDatasourceEnum type, ETImageEnum image) {
			this.name = name;
			this.element = element;
			this.type = type;
			this.image = image;
		}

		/**
		 * Does not set the child's parent or reject duplicates; call setParent on the child as
		 * well, or the viewer's getParent returns null for it.
		 */
		public void addChild(IETDatasourceNode child) {
			children.add(child);
		}

		public void setParent(IETDatasourceNode parent) {
			this.parent = parent;
		}

		public IETDatasourceNode getParent() {
			return parent;
		}

		public List<IETDatasourceNode> getChildren() {
			return children;
		}

		public String getName() {
			return name;
		}

		public Object getElement() {
			return element;
		}

		public ETDatasourceEnum getType() {
			return type;
		}

		public ETImageEnum getImage() {
			return image;
		}

		@Override
		public String toString() {
			// A node shown or printed with toString renders as its label.
			return name;
		}
	}
}
