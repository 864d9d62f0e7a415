/*
 * Tree node for the importer's folder view. It wraps any element, uses that element's toString as
 * its label, and holds child folders and datasources in lists created on first access. Parent
 * links allow walking up the tree. getAllDatasources gathers every datasource in a subtree
 * recursively.
 */
package com.lanronia.common.datasource.importer.ui.contrib.base;

import com.lanronia.common.datasource.core.model.tree.ETImageEnum;
import com.lanronia.common.datasource.explorer.images.ETImageManager;
import com.lanronia.common.datasource.importer.intf.IETImportableDatasource;
import com.lanronia.dbconnection.manager.ServerFolder;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * Structure of the element displayed in the Datasource importer's tree organized into folders.
 *
 */
public class FilteredDatasourceFolder {

	protected FilteredDatasourceFolder parent;
 
	protected final Object element;
 
	private List<FilteredDatasourceFolder> subFolders;

	private List<IETImportableDatasource> datasources;
	
	/**
	 * Only stored and returned; nothing here computes it from the lists.
	 */
	private int folderSize;

	public FilteredDatasourceFolder(FilteredDatasourceFolder parent, Object element) {
		this.parent = parent;
		this.element = element;
	}

	public List<FilteredDatasourceFolder> getSubFolders() {
		if (subFolders == null) {
			subFolders = new ArrayList<FilteredDatasourceFolder>();
		}
		return subFolders;
	}
	
	public List<IETImportableDatasource> getDatasources() {
		if (datasources == null) {
			datasources = new ArrayList<IETImportableDatasource>();
		}
		return datasources;
	}

	public FilteredDatasourceFolder getParent() {
		return parent;
	}

	public String getText() {
		return element.toString();
	}

	public Image getImage() {
		return ETImageManager.getInstance().getSharedCachedImage(ETImageEnum.DATASOURCE_GROUP);
	}

	public Object getElement() {
		return element;
	}

	/**
	 * Renames only when the wrapped element is a ServerFolder; for any other element the call has
	 * no effect.
	 */
	public void setName(String name) {
		if (element instanceof ServerFolder) {
			((ServerFolder) element).setName(name);
		}
	}

	/**
	 * Returns a new list, with the subfolders' datasources first and then this folder's own. For
	 * example, own d1 plus a child holding d2 gives [d2, d1].
	 */
	public List<IETImportableDatasource> getAllDatasources() {
		List<IETImportableDatasource> allDSs = new ArrayList<IETImportableDatasource>();
		for (FilteredDatasourceFolder filteredFolder : getSubFolders()) {
			allDSs.addAll(filteredFolder.getAllDatasources());
		}
		allDSs.addAll(getDatasources());
		return allDSs;
	}

	public void setParent(FilteredDatasourceFolder parent) {
		this.parent = parent;
	}

	public int getFolderSize() {
		return folderSize;
	}

	public void setFolderSize(int size) {
		this.folderSize = size;
	}

}
