/*
 * Shows a two-level checkbox tree for picking datasources to import: server types at the top, with
 * each type's importable datasources from the wizard beneath it. The content provider groups the
 * wizard's datasources by server type. The check listener keeps each parent's checked and grayed
 * state in step with its children, updates the wizard's selected-datasource set, and then asks the
 * page to recompute completion. Typing in the filter box schedules a delayed UI-thread job that
 * applies the pattern, refreshes the tree and expands the matches within a time budget.
 */
package com.lanronia.common.datasource.importer.ui.wizards;

import com.lanronia.common.datasource.core.model.tree.ETImageEnum;
import com.lanronia.common.datasource.explorer.images.ETImageManager;
import com.lanronia.common.datasource.importer.intf.IETImportableDatasource;
import com.lanronia.dbconnection.EnumServerType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.progress.WorkbenchJob;

/**
 * Personalize FilteredTree
 */
public class FilteredTreeViewer extends FilteredTree
{
	/**
	 * Supplies, through its wizard, both the full datasource set shown in the tree and the
	 * selected set that check events modify.
	 */
	protected ETImportPage1		page1;
	/**
	 * Created on the first text change and reused afterwards, so each new keystroke cancels and
	 * reschedules the same job.
	 */
	protected WorkbenchJob		refreshJob;
	protected PatternFilter		filter;

	/**
	 * @param parent
	 *            the parent composite
	 * @param treeStyle
	 *            the style bits for the <code>Tree</code>
	 * @param filter
	 *            the filter to be used
	 * @param page1
	 *            the wizard page owning this tree
	 */
	public FilteredTreeViewer(Composite parent, int treeStyle, PatternFilter filter, ETImportPage1 page1)
	{
		// FilteredTree's constructor builds the controls, so createControl and the initial
		// setInput run before page1 and filter are assigned here.
		super(parent, treeStyle, filter, true);
		this.filter = filter;
		this.page1 = page1;
	}

	/**
	 * Create the checkbox tree viewer to display the datasources.
	 * 
	 * @param parent
	 *            the parent <code>Composite</code>
	 * @param style
	 *            SWT style bits used to create the tree
	 * @return the tree control
	 */
	@Override
	protected Control createTreeControl(Composite parent, int style)
	{
		// Calls updateLabels before every refresh so a subclass can adjust label state before the
		// viewer redraws.
		this.treeViewer = new CheckboxTreeViewer(parent, style) {

			@Override
			public void refresh(Object element, boolean updateLabels)
			{
				FilteredTreeViewer.this.updateLabels();
				super.refresh(element, updateLabels);
			}
		};
		GridData spec = new GridData(SWT.FILL, SWT.FILL, true, true);
		GC gc = new GC(parent);
		// Sizes the tree to twelve rows of the parent's font, e.g. a 15-pixel font height gives a
		// 180-pixel hint; the GC is disposed immediately because it holds a native resource.
		spec.heightHint = gc.getFontMetrics().getHeight() * 12;
		gc.dispose();
		this.treeViewer.getTree().setLayoutData(spec);
		this.treeViewer.getTree().setHeaderVisible(false);
		this.treeViewer.getTree().setLinesVisible(false);
		this.treeViewer.addFilter(getPatternFilter());

		return this.treeViewer.getControl();
	}

	/**
	 * Update the labels of all the elements to properly reflect the selection
	 */
	protected void updateLabels()
	{
		// Subclass should override
	}

	@Override
	protected void createControl(Composite composite, int treeStyle)
	{
		super.createControl(composite, treeStyle);

		getViewer().setContentProvider(new TreeViewerContentProvider());
		getViewer().setLabelProvider(new TreeViewerLabelProvider());
		// The input is only a placeholder; getElements ignores it and reads the server types from
		// the wizard.
		getViewer().setInput(new Object());

		addListeners();
	}

	/**
	 * Associate the listener to the needed events
	 */
	protected void addListeners()
	{
		getViewer().addCheckStateListener(new TreeViewerListener());
		// Double-clicking a server-type node toggles it open or closed by one level; double-clicks
		// on datasource leaves do nothing.
		getViewer().addDoubleClickListener(new IDoubleClickListener()
		{

			@Override
			public void doubleClick(DoubleClickEvent event)
			{
				if (event.getSelection() != null)
				{
					Object object = ((IStructuredSelection) event.getSelection()).getFirstElement();

					if (object instanceof EnumServerType)
					{
						if (getViewer().getExpandedState(object))
						{
							getViewer().collapseToLevel(object, 1);
						}
						else
						{
							getViewer().expandToLevel(object, 1);
						}
					}
				}
			}
		});
	}

	@Override
	public CheckboxTreeViewer getViewer()
	{
		return (CheckboxTreeViewer) this.treeViewer;
	}

	/**
	 * Scans every wizard datasource and returns a new list of those whose server type equals the
	 * argument, or an empty list if none match; it runs on each getChildren call and each check
	 * event.
	 */
	protected List<IETImportableDatasource> getDatasourcesOfType(EnumServerType serverType)
	{
		List<IETImportableDatasource> datasources = new ArrayList<IETImportableDatasource>();

		for (IETImportableDatasource datasource : this.page1.getWizard().getDatasources())
		{
			if (datasource.getServerType().equals(serverType))
			{
				datasources.add(datasource);
			}
		}

		return datasources;
	}

	@Override
	protected void textChanged()
	{
		// cancel currently running job first, to prevent unnecessary redraw
		if (this.refreshJob == null)
		{
			createRefreshJob();
		}

		this.refreshJob.cancel();
		// The 200 ms delay merges a burst of keystrokes into one refresh that runs after typing
		// pauses.
		this.refreshJob.schedule(200L);
	}

	private void createRefreshJob()
	{
		this.refreshJob = new WorkbenchJob("Refresh Filter")
		{//$NON-NLS-1$

			@Override
			public IStatus runInUIThread(IProgressMonitor monitor)
			{

				if (FilteredTreeViewer.this.treeViewer.getControl().isDisposed())
				{
					return Status.CANCEL_STATUS;
				}

				String text = getFilterString();
				if (text == null)
				{
					return Status.OK_STATUS;
				}

				// Filter text equal to the initial prompt text is treated as no pattern, so every
				// element is shown.
				boolean initial = FilteredTreeViewer.this.initialText != null && FilteredTreeViewer.this.initialText.equals(text);
				if (initial)
				{
					getPatternFilter().setPattern(null);
				}
				else
				{
					getPatternFilter().setPattern(text);
				}

				Control redrawFalseControl = FilteredTreeViewer.this.treeComposite != null ? FilteredTreeViewer.this.treeComposite
						: FilteredTreeViewer.this.treeViewer.getControl();
				try
				{
					// don't want the user to see updates that will be made to
					// the tree
					// we are setting redraw(false) on the composite to avoid
					// dancing scrollbar
					redrawFalseControl.setRedraw(false);
					FilteredTreeViewer.this.treeViewer.refresh(true);

					if (text.length() > 0 && !initial)
					{
						TreeItem[] items = getViewer().getTree().getItems();

						// Counts the rows that fit in the visible area, e.g. a 180-pixel tree with
						// 18-pixel items gives 10; it is wrapped in a one-element array so the
						// recursion can share and decrement one counter.
						int level = getViewer().getTree().getBounds().height / getViewer().getTree().getItemHeight();

						long endTime = 200L + System.currentTimeMillis();
						if (items.length > 0 && recursiveExpand(items, monitor, endTime, new int[] { level }))
						{
							// When expansion stops early, the job returns CANCEL and skips
							// updateToolbar, but the finally block still restores redraw.
							return Status.CANCEL_STATUS;
						}
						updateToolbar(true);
					}
					else
					{
						updateToolbar(false);
					}
				}
				finally
				{
					// done updating the tree - set redraw back to true
					TreeItem[] items = getViewer().getTree().getItems();
					// Scrolls back to the first item only when nothing is selected, so an existing
					// selection is not scrolled away.
					if (items.length > 0 && getViewer().getTree().getSelectionCount() == 0)
					{
						FilteredTreeViewer.this.treeViewer.getTree().setTopItem(items[0]);
					}
					redrawFalseControl.setRedraw(true);
				}
				return Status.OK_STATUS;
			}

			// Walks the items depth-first and decrements the shared counter for each one visited.
			// The first level+1 items are expanded regardless of time; with level 10, the 11th
			// item reads 0 and still counts as visible, while the 12th reads -1. After that,
			// expansion stops once endTime passes or the monitor is canceled, and the returned
			// true also ends the loops in every caller.
			private boolean recursiveExpand(TreeItem[] items, IProgressMonitor monitor, long endTime, int[] count)
			{
				boolean canceled = false;
				for (int i = 0; !canceled && i < items.length; i++)
				{
					TreeItem item = items[i];
					boolean visible = count[0]-- >= 0; // visible items are more
														// important.
					if (monitor.isCanceled() || !visible && System.currentTimeMillis() > endTime)
					{
						canceled = true;
					}
					else
					{
						Object data = item.getData();
						if (data != null)
						{
							if (!item.getExpanded())
							{
								// Expanding through the viewer creates the child items, so the
								// getItems call that follows can see them.
								FilteredTreeViewer.this.treeViewer.setExpandedState(data, true);
							}
							TreeItem[] children = item.getItems();
							if (items.length > 0)
							{
								canceled = recursiveExpand(children, monitor, endTime, count);
							}
						}
					}
				}
				return canceled;
			}
		};
		this.refreshJob.setSystem(true);
	}

	/**
	 * @param element
	 * @return <code>true</code> if the element passes the tree viewer filter
	 */
	public boolean isElementVisible(IETImportableDatasource element)
	{
		// Uses the same PatternFilter given to the superclass, so the result matches what the tree
		// is filtering right now.
		return this.filter.isElementVisible(getViewer(), element);
	}

	private class TreeViewerLabelProvider extends LabelProvider
	{
		private List<Image>	images	= new ArrayList<Image>();

		public TreeViewerLabelProvider()
		{
			super();
		}

		@Override
		public String getText(Object element)
		{
			// A datasource shows the value of its DatasourceName server option; a server-type node
			// shows its toString.
			return (element instanceof IETImportableDatasource) ? (String) ((IETImportableDatasource) element).getServerOptionList()
					.getServerOption("DatasourceName").getValue() : ((EnumServerType) element).toString();
		}

		@Override
		public Image getImage(Object element)
		{
			Image image = (element instanceof IETImportableDatasource)
					? ETImageManager.getInstance().getSharedCachedImage(ETImageEnum.DATASOURCE_DISCONNECTED)
					: ETImageManager.getInstance().getSharedCachedImage(ETImageEnum.DATASOURCE_GROUP);
			// Each image handed out is recorded so that dispose can unregister all of them with
			// the image manager.
			this.images.add(image);
			return image;
		}

		@Override
		public void dispose()
		{
			ETImageManager.getInstance().unregisterImages(this.images);
			super.dispose();
		}
	}

	private class TreeViewerContentProvider implements ITreeContentProvider
	{
		@Override
		public void dispose()
		{

		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{

		}

		@Override
		public Object[] getChildren(Object parentElement)
		{
			if (parentElement instanceof EnumServerType)
			{
				return getDatasourcesOfType((EnumServerType) parentElement).toArray();
			}

			return null;
		}

		@Override
		public Object getParent(Object element)
		{
			return element instanceof IETImportableDatasource ? ((IETImportableDatasource) element).getServerType() : null;
		}

		@Override
		public boolean hasChildren(Object element)
		{
			// Every element that is not a datasource, meaning each server-type node, reports
			// children, so it always shows an expander.
			return !(element instanceof IETImportableDatasource);
		}

		@Override
		public Object[] getElements(Object inputElement)
		{
			// The TreeSet removes duplicate server types and orders them by their natural enum
			// order.
			Set<EnumServerType> elements = new TreeSet<EnumServerType>();

			// Returns no elements while page1 or its wizard is still null, as during construction.
			if (FilteredTreeViewer.this.page1 != null && FilteredTreeViewer.this.page1.getWizard() != null)
			{
				for (IETImportableDatasource e : FilteredTreeViewer.this.page1.getWizard().getDatasources())
				{
					elements.add(e.getServerType());
				}
			}

			return elements.toArray();
		}
	}

	private class TreeViewerListener implements ICheckStateListener
	{
		@Override
		public void checkStateChanged(CheckStateChangedEvent event)
		{
			if (!event.getChecked()) // element has been unchecked
			{
				if (event.getElement() instanceof EnumServerType)
				{
					EnumServerType st = (EnumServerType) event.getElement();
					// Unchecking a server type clears its gray state, unchecks all its children
					// and removes every datasource of that type from the selected set.
					getViewer().setGrayed(st, false);
					getViewer().setSubtreeChecked(st, false);

					FilteredTreeViewer.this.page1.getWizard().getSelectedDatasources().removeAll(getDatasourcesOfType(st));
				}
				else
				{
					IETImportableDatasource ds = (IETImportableDatasource) event.getElement();

					FilteredTreeViewer.this.page1.getWizard().getSelectedDatasources().remove(ds);

					// After a datasource is unchecked, the parent stays checked and grayed only if
					// some sibling is still checked and passes the filter. For example, if the one
					// remaining checked sibling is hidden by the filter, the parent becomes fully
					// unchecked.
					boolean gray = false;

					for (IETImportableDatasource d : getDatasourcesOfType(ds.getServerType()))
					{
						if (getViewer().getChecked(d) && getPatternFilter().isElementVisible(getViewer(), d))
						{
							gray = true;
							break;
						}
					}

					getViewer().setGrayed(ds.getServerType(), gray);

					if (!gray)
					{
						getViewer().setChecked(ds.getServerType(), gray);
					}
				}
			}
			else // element has been checked
			{
				if (!(event.getElement() instanceof EnumServerType))
				{
					IETImportableDatasource ds = (IETImportableDatasource) event.getElement();

					FilteredTreeViewer.this.page1.getWizard().getSelectedDatasources().add(ds);

					boolean gray = false;

					// After a datasource is checked, the parent is always checked, and it is
					// grayed when some visible sibling is still unchecked.
					for (IETImportableDatasource d : getDatasourcesOfType(ds.getServerType()))
					{
						if (!getViewer().getChecked(d) && getPatternFilter().isElementVisible(getViewer(), d))
						{
							gray = true;
							break;
						}
					}

					getViewer().setGrayed(ds.getServerType(), gray);
					getViewer().setChecked(ds.getServerType(), true);
				}
				else
				{
					// Checking a server type checks and expands its whole subtree and adds all its
					// datasources to the selected set, including those the filter currently hides.
					getViewer().setSubtreeChecked(event.getElement(), true);
					getViewer().setExpandedState(event.getElement(), true);
					getViewer().setGrayed(event.getElement(), false);

					FilteredTreeViewer.this.page1.getWizard().getSelectedDatasources().addAll(getDatasourcesOfType((EnumServerType) event.getElement()));
				}

			}

			// Recomputed after every check change, whichever branch ran above.
			FilteredTreeViewer.this.page1.updatePageCompletion();
		}
	}
}
