/*
 * Shows the node tree that ETRootManager holds in a JFace tree viewer. The content provider
 * ignores the viewer input and offers the root node as the only top-level element, then walks
 * children and parents through IETDatasourceNode. The label provider gets each icon from
 * ETImageManager's counted cache and records every hand-out, so it can give them all back on
 * dispose. Other code, such as ETDatasourceNodeUtils, calls refresh on the UI thread to redraw a
 * node after its children change.
 */
package com.lanronia.common.datasource.explorer.ui;

import com.lanronia.common.datasource.core.ETRootManager;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.explorer.images.ETImageManager;
import com.lanronia.common.datasource.importer.ui.actions.ETImportXMLDatasourcesAction;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * The Data Source Explorer: the tree of groups and datasources that ETRootManager holds.
 */
public class ETDataSourceExplorerView extends ViewPart {

	public static final String ID = "com.lanronia.common.datasource.explorer.dataSourceExplorer"; //$NON-NLS-1$

	private TreeViewer viewer;

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input) {
				// The input passed to setInput is not read here, so the root folder itself appears
				// as the single top node.
				return new Object[] { ETRootManager.getInstance().getRootNode() };
			}

			public Object[] getChildren(Object parent) {
				return ((IETDatasourceNode) parent).getChildren().toArray();
			}

			public Object getParent(Object element) {
				return ((IETDatasourceNode) element).getParent();
			}

			public boolean hasChildren(Object element) {
				// Reads the live children list, so a group shows an expand arrow only after a
				// child has been added and the node refreshed.
				return !((IETDatasourceNode) element).getChildren().isEmpty();
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		});
		viewer.setLabelProvider(new LabelProvider() {
			private final List<Image> images = new ArrayList<Image>();

			@Override
			public String getText(Object element) {
				return ((IETDatasourceNode) element).getName();
			}

			@Override
			public Image getImage(Object element) {
				// Each call raises the image's user count in ETImageManager, so every hand-out,
				// duplicates included, goes into images; unregisterImages lowers the count once
				// per entry and disposes the image when the count reaches zero.
				Image image = ETImageManager.getInstance().getSharedCachedImage(((IETDatasourceNode) element).getImage());
				images.add(image);
				return image;
			}

			@Override
			public void dispose() {
				// Hands back all recorded images and empties the list, so a second dispose gives
				// nothing back twice.
				ETImageManager.getInstance().unregisterImages(images);
				super.dispose();
			}
		});
		viewer.setInput(ETRootManager.getInstance());
		getViewSite().getActionBars().getToolBarManager().add(new ETImportXMLDatasourcesAction());
	}

	/**
	 * Shows the node's current children, expanded when asked.
	 */
	public void refresh(IETDatasourceNode node, boolean expand) {
		// Covers a refresh that arrives before createPartControl has run or after the tree has
		// been disposed.
		if (viewer != null && !viewer.getControl().isDisposed()) {
			viewer.refresh(node);
			if (expand) {
				viewer.setExpandedState(node, true);
			}
		}
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}
}
