package com.lanronia.common.datasource.explorer.ui.tree;

import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.explorer.ui.ETDataSourceExplorerView;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public final class ETDatasourceNodeUtils {

	private static final ETDatasourceNodeUtils INSTANCE = new ETDatasourceNodeUtils();

	private ETDatasourceNodeUtils() {
	}

	public static ETDatasourceNodeUtils getInstance() {
		return INSTANCE;
	}

	/**
	 * Refreshes the node in the open Data Source Explorer views, on the UI thread, and expands it
	 * when asked. Callable from any thread; does nothing where no view is open.
	 */
	public void refreshNode(final IETDatasourceNode node, final boolean expand) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
					IViewPart view = window.getActivePage() == null ? null : window.getActivePage().findView(ETDataSourceExplorerView.ID);
					if (view instanceof ETDataSourceExplorerView) {
						((ETDataSourceExplorerView) view).refresh(node, expand);
					}
				}
			}
		});
	}
}
