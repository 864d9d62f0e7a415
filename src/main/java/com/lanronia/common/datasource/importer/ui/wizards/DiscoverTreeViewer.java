/*
 * Links the discovery page's checkbox tree to the wizard's selection. Checking or unchecking a
 * node adds or removes the datasources under it and mirrors the check across its subtree. It then
 * asks the page to recompute ancestor states and page completion. Double-clicks toggle expansion,
 * and label updates recompute the per-node counts the page shows.
 */
package com.lanronia.common.datasource.importer.ui.wizards;

import com.lanronia.common.datasource.importer.intf.IETImportableDatasource;
import com.lanronia.common.datasource.importer.ui.wizards.autodiscover.DiscoveredDatasourceType;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.PatternFilter;

class DiscoverTreeViewer extends FilteredTreeViewer
{
	final DiscoverDatasourcePage2 page;

	/**
	 * The page passes itself as both arguments; page keeps its concrete type for the root, node
	 * sizes and ancestor updates.
	 */
	DiscoverTreeViewer(DiscoverDatasourcePage2 page, Composite parent, int style, PatternFilter filter, ETImportPage1 parentPage)
	{
		super(parent, style, filter, parentPage);
		this.page = page;
	}

	@Override
	protected void addListeners()
	{
		getViewer().addCheckStateListener(new ICheckStateListener()
		{
			public void checkStateChanged(CheckStateChangedEvent event)
			{
				Object dataNode = ((DiscoverDatasourcePage2.TreeNode) event.getElement()).getElement();

				if (dataNode instanceof DiscoveredDatasourceType)
				{
					// Checking a source checks everything below it and expands it. It then adds
					// every datasource the wizard holds for that source, including ones the filter
					// hides.
					getViewer().setSubtreeChecked(event.getElement(), event.getChecked());
					getViewer().setGrayChecked(event.getElement(), !event.getChecked());
					getViewer().setChecked(event.getElement(), event.getChecked());

					if (event.getChecked())
					{
						getViewer().setExpandedState(event.getElement(), true);
					}

					// Each server type child is also set to the event's check state.
					for (Object child : ((ITreeContentProvider) getViewer().getContentProvider()).getChildren(event.getElement()))
					{
						getViewer().setGrayChecked(child, !event.getChecked());
						getViewer().setChecked(child, event.getChecked());
					}

					if (event.getChecked())
					{
						page1.getWizard().getSelectedDatasources().addAll(page.getWizard().getDatasourcesOfType((DiscoveredDatasourceType) dataNode));
					}
					else
					{
						page1.getWizard().getSelectedDatasources().removeAll(page.getWizard().getDatasourcesOfType((DiscoveredDatasourceType) dataNode));
					}
				}
				else if (dataNode instanceof DiscoverDatasourcePage2.ServerTypeWrapper)
				{
					getViewer().setSubtreeChecked(event.getElement(), event.getChecked());
					getViewer().setGrayChecked(event.getElement(), !event.getChecked());
					getViewer().setChecked(event.getElement(), event.getChecked());

					if (event.getChecked())
					{
						getViewer().setExpandedState(event.getElement(), true);
					}

					if (event.getChecked())
					{
						// A server type node adds or removes the wizard's datasources of that
						// server type within its own source only.
						page1.getWizard().getSelectedDatasources().addAll(page.getWizard().getDatasourcesOfType(((DiscoverDatasourcePage2.ServerTypeWrapper) dataNode).serverType, ((DiscoverDatasourcePage2.ServerTypeWrapper) dataNode).discoveredDatasourceType));
					}
					else
					{
						page1.getWizard().getSelectedDatasources().removeAll(page.getWizard().getDatasourcesOfType(((DiscoverDatasourcePage2.ServerTypeWrapper) dataNode).serverType, ((DiscoverDatasourcePage2.ServerTypeWrapper) dataNode).discoveredDatasourceType));
					}
				}
				else
				{
					if (event.getChecked())
					{
						// Anything that is neither a source nor a server type is taken to be a
						// leaf datasource.
						page1.getWizard().getSelectedDatasources().add((IETImportableDatasource) dataNode);
					}
					else
					{
						page1.getWizard().getSelectedDatasources().remove(dataNode);
					}
				}

				// Ancestors are updated after the selection set changes, so the gray and full
				// checks above reflect this change.
				page.updateAncestorsState(event.getElement(), event.getChecked());
				
				page1.updatePageCompletion();
			}
		});

		getViewer().addDoubleClickListener(new IDoubleClickListener()
		{
			public void doubleClick(DoubleClickEvent event)
			{
				if (event.getSelection() != null)
				{
					Object selection = ((IStructuredSelection) event.getSelection()).getFirstElement();

					// Group rows toggle open or closed by one level.
					if (!(selection instanceof IETImportableDatasource))
					{
						if (getViewer().getExpandedState(selection))
						{
							getViewer().collapseToLevel(selection, 1);
						}
						else
						{
							getViewer().expandToLevel(selection, 1);
						}
					}
				}
			}
		});
	}

	@Override
	protected void updateLabels()
	{
		super.updateLabels();
		
		// Counts are recomputed for each source after labels update, so they reflect the viewer's
		// current filters.
		for (DiscoverDatasourcePage2.TreeNode node : page.root.getChildren())
		{
			page.updateNodeSize(node);
		}
	}
}
