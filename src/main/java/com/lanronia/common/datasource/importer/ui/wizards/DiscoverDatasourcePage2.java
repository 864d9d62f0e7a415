/*
 * Shows discovered datasources in a filtered checkbox tree three levels deep: each enabled
 * discovery source, the server types found in it, and the datasources themselves. It keeps the
 * wizard's set of selected datasources in step with the check marks. The content provider rebuilds
 * the node tree from the wizard whenever it is asked for elements, and updateNodeSize stores
 * per-node counts that the label provider appends to labels. updateAncestorsState recomputes gray
 * or full checks up the tree after each change. The check listener in DiscoverTreeViewer, the
 * Select All and Deselect All buttons, and setVisible all write both the viewer and that shared
 * set.
 */
package com.lanronia.common.datasource.importer.ui.wizards;

import com.lanronia.common.datasource.core.model.tree.ETImageEnum;
import com.lanronia.common.datasource.explorer.images.ETImageManager;
import com.lanronia.common.datasource.importer.IHelpContextIds;
import com.lanronia.common.datasource.importer.intf.IETImportableDatasource;
import com.lanronia.common.datasource.importer.ui.wizards.autodiscover.AutoDiscoverDatasourceImportWizard;
import com.lanronia.common.datasource.importer.ui.wizards.autodiscover.DiscoveredDatasourceType;
import com.lanronia.dbconnection.EnumServerType;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PatternFilter;

public class DiscoverDatasourcePage2 extends ETImportPage1
{
	/**
	 * Invisible root that getElements rebuilds. Its children are the top-level source nodes, which
	 * have no parent, so walks up the tree stop below it. setVisible and DiscoverTreeViewer read
	 * it, so they rely on the content provider having run.
	 */
	TreeNode root;

	public DiscoverDatasourcePage2(String pageName, String title, String description)
	{
		super(pageName, title, description);
	}

	@Override
	public void createControl(Composite parent)
	{
		super.createControl(parent);
		
		// The tree must exist before the content provider is set, since getElements calls
		// updateNodeSize, which reads the viewer's filters.
		addFilteredTree();

		filteredTree.getViewer().setContentProvider(new ITreeContentProvider()
		{
			public Object getParent(Object element)
			{
				if (element instanceof TreeNode)
					return ((TreeNode) element).getParent();
				return null;
			}

			public boolean hasChildren(Object element)
			{
				if (element instanceof TreeNode)
					return !((TreeNode) element).getChildren().isEmpty();
				return false;
			}

			// Builds a fresh node tree on every call, with one top-level node per source the
			// wizard enables, in the fixed order registry, file system and network, DTP, TOAD. A
			// source with nothing found still appears, with no children and no count.
			public Object[] getElements(Object newInput)
			{
				root = new TreeNode();

				if (getWizard().shouldImportFromRegistry())
					root.getChildren().add(new TreeNode(DiscoveredDatasourceType.Registry));

				if (getWizard().shouldImportFromFSAndNTW())
					root.getChildren().add(new TreeNode(DiscoveredDatasourceType.FileSystemAndNetwork));

				if (getWizard().shouldImportFromDTP())
					root.getChildren().add(new TreeNode(DiscoveredDatasourceType.DTP));

				if (getWizard().shouldImportFromTOAD())
					root.getChildren().add(new TreeNode(DiscoveredDatasourceType.TOAD));

				// Sizes are computed only after the whole subtree is built, since a source's count
				// is the sum of its server types' counts.
				for (TreeNode node : root.getChildren())
				{
					populateTree(node);
					updateNodeSize(node);
				}

				return root.getChildren().toArray();
			}

			private void populateTree(TreeNode node)
			{
				Object element = node.getElement();

				if (element instanceof DiscoveredDatasourceType)
				{
					// Many datasources can share a server type; the TreeSet keeps one wrapper per
					// type and orders them by ServerTypeWrapper.compareTo.
					Set<ServerTypeWrapper> serverTypes = new TreeSet<ServerTypeWrapper>();

					for (Object o : getWizard().getDatasourcesOfType(((DiscoveredDatasourceType) element)))
					{
						// Only IETImportableDatasource objects are grouped; anything else the
						// wizard returns for the source is skipped.
						if (o instanceof IETImportableDatasource)
						{
							serverTypes.add(ServerTypeWrapper.get(((IETImportableDatasource) o).getServerType(), ((DiscoveredDatasourceType) element)));
						}
					}

					for (ServerTypeWrapper serverType : serverTypes)
					{
						TreeNode child = new TreeNode(node, serverType);
						// Recursion descends once more to add the leaf datasources under the new
						// server type node.
						populateTree(child);
						node.getChildren().add(child);
					}
				}
				else if (element instanceof ServerTypeWrapper)
				{
					for (IETImportableDatasource ds : getWizard().getDatasourcesOfType(((ServerTypeWrapper) element).serverType, ((ServerTypeWrapper) element).discoveredDatasourceType))
					{
						TreeNode child = new TreeNode(node, ds);
						node.getChildren().add(child);
					}
				}
			}

			public void dispose()
			{
			}

			public Object[] getChildren(Object parentElement)
			{
				if (parentElement instanceof TreeNode)
					return ((TreeNode) parentElement).getChildren().toArray();
				return new Object[0];
			}

			// Rebuilds root whenever the input changes, not only when the viewer asks for
			// elements.
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
			{
				getElements(newInput);
			}
		});

		// CustomPatternFilter only unwraps tree nodes to match their labels when the label
		// provider is a TreeViewerStyledLabelProvider.
		filteredTree.getViewer().setLabelProvider(new TreeViewerStyledLabelProvider(getWizard()));

		updateMessage();

		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), IHelpContextIds.DISCOVER_DATASOURCE_PAGE_2);
	}
	
	@Override
	protected void addFilteredTree()
	{
		// Overrides the parent layout: the tree comes first, then a row holding the two buttons
		// that spans three grid columns.
		filteredTree = createFilteredTreeViewer();
		
		Composite buttonComp = new Composite(container, SWT.NONE);
		final GridLayout gl = new GridLayout(2, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		buttonComp.setLayout(gl);
		buttonComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));

		Button selectAllButton = new Button(buttonComp, SWT.PUSH);
		selectAllButton.setText(ETMessages.DatasourceImportPage1_8);
		selectAllButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		selectAllButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Only top-level items are walked here; selectAll then descends through the
				// content provider, so nodes under collapsed items are reached too.
				for (TreeItem item : filteredTree.getViewer().getTree().getItems())
				{
					if (item.getData() instanceof TreeNode)
					{
						filteredTree.getViewer().setGrayChecked(item.getData(), false);
						filteredTree.getViewer().setChecked(item.getData(), true);
						selectAll((TreeNode) item.getData());
					}
				}

				updatePageCompletion();
			}

			private void selectAll(TreeNode parent)
			{
				for (Object node : ((ITreeContentProvider) filteredTree.getViewer().getContentProvider()).getChildren(parent))
				{
					if (((TreeNode) node).getElement() instanceof IETImportableDatasource)
					{
						// Leaves hidden by the filter text stay unchecked and out of the
						// selection, so Select All picks only what matches the current filter,
						// while group nodes are checked regardless.
						if (filteredTree.filter.isElementVisible(filteredTree.getViewer(), node))
						{
							getWizard().getSelectedDatasources().add((IETImportableDatasource) ((TreeNode) node).getElement());
							filteredTree.getViewer().setChecked(node, true);
						}
					}
					else
					{
						filteredTree.getViewer().setGrayChecked(node, false);
						filteredTree.getViewer().setChecked(node, true);
						selectAll((TreeNode) node);
					}
				}
			}
		});

		Button deselectAllButton = new Button(buttonComp, SWT.PUSH);
		deselectAllButton.setText(ETMessages.DatasourceImportPage1_9);
		deselectAllButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		deselectAllButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Unchecking everything does not clear gray marks, so sources and their server
				// types are ungrayed by hand below.
				filteredTree.getViewer().setAllChecked(false);

				for (TreeItem item : filteredTree.getViewer().getTree().getItems())
				{
					// Top-level items are discovery sources; their children are server types.
					if (((TreeNode) item.getData()).getElement() instanceof DiscoveredDatasourceType)
					{
						filteredTree.getViewer().setGrayed(item.getData(), false);
						for (TreeNode serverType : ((TreeNode) item.getData()).getChildren())
							filteredTree.getViewer().setGrayed(serverType, false);
					}
				}

				// The selection set is emptied outright, including datasources the filter hides.
				getWizard().getSelectedDatasources().clear();
				updatePageCompletion();
			}
		});

		setButtonLayoutData(selectAllButton);
		setButtonLayoutData(deselectAllButton);
		
		new Label(container, SWT.NONE);
		
		updatePageCompletion();
	}
	
	@Override
	protected FilteredTreeViewer createFilteredTreeViewer()
	{
		return new DiscoverTreeViewer(this, container, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL, new CustomPatternFilter(), this);
	}

	@Override
	public void setVisible(boolean visible)
	{
		// Returns early once the page's control is disposed, so no viewer calls reach disposed
		// widgets.
		if (getControl().isDisposed())
			return;

		super.setVisible(visible);

		if (visible)
		{
			// Redraw stays off while the tree is refreshed and its checks are rebuilt, so only the
			// final state is painted.
			filteredTree.setRedraw(false);
			filteredTree.getViewer().refresh(true);
			// Check marks are rebuilt from the wizard's selection set, starting from all unchecked
			// so no stale mark survives the refresh.
			filteredTree.getViewer().setAllChecked(false);

			// The viewer holds tree nodes, so each selected datasource is checked through its leaf.
			for (TreeNode source : root.getChildren())
				for (TreeNode serverType : source.getChildren())
					for (TreeNode leaf : serverType.getChildren())
						if (getWizard().getSelectedDatasources().contains(leaf.getElement()))
						{
							filteredTree.getViewer().setGrayChecked(leaf, false);
							filteredTree.getViewer().setChecked(leaf, true);
							// Each checked leaf updates its server type and its source, so a group
							// with only some visible leaves selected shows gray.
							updateAncestorsState(leaf, true);
						}

			// The net result is a collapsed tree each time the page is shown.
			filteredTree.getViewer().expandToLevel(2);
			filteredTree.getViewer().collapseAll();

			filteredTree.setRedraw(true);

			updateMessage();
		}
	}

	/**
	 * Walks from element up to its top-level ancestor and recomputes each parent from its
	 * children. When checking, a parent becomes gray-checked if any child the filter shows is
	 * unchecked or gray, otherwise fully checked. When unchecking, it becomes gray-checked if any
	 * child is still checked, otherwise unchecked. Example: checking leaf A under a server type
	 * whose visible leaf B is unchecked grays the server type. If B is checked or filtered out,
	 * the server type becomes fully checked, and the same test then runs for its source.
	 */
	final void updateAncestorsState(Object element, boolean checked)
	{
		Object parentElement = ((ITreeContentProvider) filteredTree.getViewer().getContentProvider()).getParent(element);

		// Top-level source nodes have a null parent, which ends the loop.
		while (element != null && parentElement != null)
		{
			boolean hasChild = false;

			Object[] children = ((ITreeContentProvider) filteredTree.getViewer().getContentProvider()).getChildren(parentElement);

			if (children != null)
			{
				for (Object child : children)
				{
					// If the child is filtered it will report 'gray' when asking if the dbNode is checked
					// Selecting a node
					if (filteredTree.getPatternFilter().isElementVisible(filteredTree.getViewer(), child) && checked
							&& (!filteredTree.getViewer().getChecked(child) || filteredTree.getViewer().getGrayed(child)))
					{
						hasChild = true;
						break;
					}
					// DeSelecting a node
					else if (!checked && filteredTree.getViewer().getChecked(child))
					{
						hasChild = true;
						break;
					}
				}
			}

			// If no child has selected this is not in gray state
			filteredTree.getViewer().setGrayChecked(parentElement, hasChild);

			// setGrayChecked with false also clears the check, so the plain check state is set
			// again when no child forces gray.
			if (!hasChild)
			{
				filteredTree.getViewer().setChecked(parentElement, checked);
			}

			element = parentElement;
			parentElement = ((ITreeContentProvider) filteredTree.getViewer().getContentProvider()).getParent(element);
		}
	}

	private void updateMessage()
	{
		// With nothing discovered, an information message explains the empty tree; otherwise any
		// message is cleared.
		if (getWizard().getDatasources().size() == 0)
		{
			setMessage(ETMessages.DiscoverDatasourcePage2_0, IMessageProvider.INFORMATION);
		}
		else
		{
			setMessage(null);
		}
	}

	@Override
	public AutoDiscoverDatasourceImportWizard getWizard()
	{
		// Narrows the return type to reach the discovery queries and selection set of
		// AutoDiscoverDatasourceImportWizard; the cast throws ClassCastException if the page sits
		// in another wizard.
		return (AutoDiscoverDatasourceImportWizard) super.getWizard();
	}

	/**
	 * Groups by the pair of server type and discovery source, so one server type under two sources
	 * gives two distinct nodes. It does not override equals, so TreeNode equality across rebuilds
	 * relies on get returning one shared instance per pair.
	 */
	static class ServerTypeWrapper implements Comparable<ServerTypeWrapper>
	{
		EnumServerType		serverType;
		DiscoveredDatasourceType	discoveredDatasourceType;

		/**
		 * Grows by one wrapper for each new pair; only get touches it, under the class lock.
		 */
		private static Set<ServerTypeWrapper>	instances;

		private ServerTypeWrapper(EnumServerType serverType, DiscoveredDatasourceType discoveredDatasourceType)
		{
			super();
			this.serverType = serverType;
			this.discoveredDatasourceType = discoveredDatasourceType;
		}

		/**
		 * Returns the stored wrapper for the pair, found by a linear scan, or creates and stores
		 * one on first use. Synchronized, as instances is static and shared.
		 */
		private static synchronized ServerTypeWrapper get(EnumServerType serverType, DiscoveredDatasourceType discoveredDatasourceType)
		{
			ServerTypeWrapper result = null;

			if (instances != null)
			{
				for (ServerTypeWrapper instance : instances)
				{
					if (instance.serverType.equals(serverType) && instance.discoveredDatasourceType.equals(discoveredDatasourceType))
					{
						result = instance;
						break;
					}
				}
			}
			else
			{
				instances = new TreeSet<ServerTypeWrapper>();
			}

			if (result == null)
			{
				result = new ServerTypeWrapper(serverType, discoveredDatasourceType);
				instances.add(result);
			}

			return result;
		}

		/**
		 * Orders by server type first, then by discovery source; this sets the order of server
		 * type nodes under each source.
		 */
		public int compareTo(ServerTypeWrapper o)
		{
			int res = serverType.compareTo(o.serverType);

			if (res == 0)
				res = discoveredDatasourceType.compareTo(o.discoveredDatasourceType);

			return res;
		}
	}

	/**
	 * Wraps one element (source, server type wrapper or datasource) with its parent link and
	 * children; the viewer holds these nodes, not the elements.
	 */
	class TreeNode
	{
		private TreeNode		parent;
		private List<TreeNode>	children;
		private Object			element;
		/**
		 * Count shown after the label: visible leaves for a server type, their sum for a source,
		 * and zero for leaves, which hides the count.
		 */
		private int				nodeSize;

		public TreeNode()
		{
			this(null);
		}

		public TreeNode(Object element)
		{
			this(null, element);
		}

		public TreeNode(TreeNode parent, Object element)
		{
			super();
			this.parent = parent;
			this.element = element;
			this.children = new ArrayList<DiscoverDatasourcePage2.TreeNode>();
		}

		public TreeNode getParent()
		{
			return parent;
		}

		public List<TreeNode> getChildren()
		{
			return children;
		}

		public Object getElement()
		{
			return element;
		}

		public int getSize()
		{
			return nodeSize;
		}

		public void setSize(int size)
		{
			this.nodeSize = size;
		}

		// The nodes are built anew on every refresh (a filter change, for one). A node equal to
		// one shown before keeps its tree item, and so its check state.
		@Override
		public boolean equals(Object o)
		{
			// Parents are compared too, recursively up to the top level, so equal elements under
			// different parents stay distinct nodes.
			return o instanceof TreeNode && Objects.equals(element, ((TreeNode) o).element) && Objects.equals(parent, ((TreeNode) o).parent);
		}

		@Override
		public int hashCode()
		{
			return Objects.hash(element, parent);
		}
	}

	/**
	 * Stores counts bottom-up. A server type node's size is how many of its leaves pass every
	 * filter on the viewer, and a source node's size is the sum over its server types. Example:
	 * server types with 3 and 1 matching leaves give the source a count of 4. Leaves keep zero.
	 */
	final void updateNodeSize(TreeNode node)
	{
		Object nodeElement = node.getElement();

		if (nodeElement instanceof DiscoveredDatasourceType)
		{
			int size = 0;

			for (TreeNode child : node.getChildren())
			{
				updateNodeSize(child);
				size += child.getSize();
			}

			node.setSize(size);
		}
		else if (nodeElement instanceof ServerTypeWrapper)
		{
			Object[] filteredChildren = node.getChildren().toArray();

			// Filters run in turn, each on the previous one's output, so a leaf counts only if
			// every filter keeps it.
			for (ViewerFilter filter : filteredTree.getViewer().getFilters())
			{
				filteredChildren = filter.filter(filteredTree.getViewer(), node, filteredChildren);
			}

			node.setSize(filteredChildren.length);
		}
	}

	protected class CustomPatternFilter extends PatternFilter
	{
		public CustomPatternFilter()
		{
			super();
			
			// A leading wildcard lets the filter text match anywhere in a label, not only at its
			// start.
			setIncludeLeadingWildcard(true);
		}

		@Override
		protected boolean isLeafMatch(Viewer viewer, Object element)
		{
			// Tree nodes carry no label of their own, so the label is taken from the wrapped
			// element.
			String labelText = null;
			IBaseLabelProvider baseLabelProvider = ((StructuredViewer) viewer).getLabelProvider();

			if (baseLabelProvider instanceof TreeViewerStyledLabelProvider)
			{
				if (element instanceof TreeNode)
				{
					labelText = ((TreeViewerStyledLabelProvider) baseLabelProvider).getText(((TreeNode) element).getElement());
				}
				else
				{
					labelText = ((TreeViewerStyledLabelProvider) baseLabelProvider).getText(element);
				}
			}
			else if (baseLabelProvider instanceof ILabelProvider)
			{
				labelText = ((ILabelProvider) baseLabelProvider).getText(element);
			}

			if (labelText == null)
			{
				// Elements without a label never match.
				return false;
			}

			return wordMatches(labelText);
		}
	}

	public static class TreeViewerStyledLabelProvider extends StyledCellLabelProvider
	{
		/**
		 * Every image handed out is recorded, so dispose can pass them all to the image manager to
		 * unregister.
		 */
		private List<Image> images = new ArrayList<Image>();
		private AutoDiscoverDatasourceImportWizard	wizard;

		public TreeViewerStyledLabelProvider(AutoDiscoverDatasourceImportWizard wizard)
		{
			super();
			this.wizard = wizard;
		}

		public String getText(Object element)
		{
			String text = null;

			if (element instanceof IETImportableDatasource)
			{
				// A datasource is shown by the value of its DatasourceName server option.
				text = (String) ((IETImportableDatasource) element).getServerOptionList().getServerOption("DatasourceName").getValue();
			}
			else if (element instanceof ServerTypeWrapper)
			{
				text = ((ServerTypeWrapper) element).serverType.toString();
			}
			else if (element instanceof DiscoveredDatasourceType)
			{
				text = ((DiscoveredDatasourceType) element).getName();
			}

			return text;
		}

		public Image getImage(Object element)
		{
			Image ret = null;

			if (element instanceof IETImportableDatasource)
			{
				ret = ETImageManager.getInstance().getSharedCachedImage(ETImageEnum.DATASOURCE_DISCONNECTED);
			}
			else
			{
				ret = ETImageManager.getInstance().getSharedCachedImage(ETImageEnum.DATASOURCE_GROUP);	
			}
			
			images.add(ret);
			
			return ret;
		}

		@Override
		public void update(ViewerCell cell)
		{
			TreeNode treeNode = (TreeNode) cell.getElement();

			Object nodeElement = treeNode.getElement();

			// Text comes from the wrapped element, because the content provider only yields tree
			// nodes as cell elements.
			StyledString styledString = new StyledString(getText(nodeElement));

			final int size = treeNode.getSize();

			// The count is shown only in the first column and only when positive; for example,
			// size 4 appends " (4)" in the counter style.
			if (size > 0 && cell.getColumnIndex() == 0)
			{
				final String count = MessageFormat.format(" ({0})", size);
				styledString.append(count, StyledString.COUNTER_STYLER);
			}

			cell.setText(styledString.toString());
			cell.setStyleRanges(styledString.getStyleRanges());
			
			cell.setImage(getImage(nodeElement));
		}
		
		@Override
		public void dispose()
		{
			ETImageManager.getInstance().unregisterImages(images);
			
			super.dispose();
		}
	}
}
