/*
 * Builds a wizard control that shows datasources grouped in folders inside a checkbox tree with a
 * filter text box, plus Select all, Deselect all and Refresh buttons. Checking a folder or
 * datasource adds or removes datasources in the selected set held by the DatasourceSelectionPage's
 * wizard, recomputes the checked and grayed state of the ancestor folders, and then updates page
 * completion. Editing the filter text clears every check and empties that set. The viewer's
 * refresh recounts, per folder, the datasources that pass its filters, so the label provider can
 * print those counts. Names of datasources, and of folders backed by a ServerFolder, are edited in
 * place through the ICellModifier methods.
 */
package com.lanronia.common.datasource.importer.ui.contrib.base;

import com.lanronia.common.datasource.importer.intf.IETImportableDatasource;
import com.lanronia.common.datasource.importer.ui.wizards.ETMessages;
import com.lanronia.dbconnection.manager.ServerFolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;

/**
 * Serves as its own cell modifier; customizeTreeViewer registers it, so edits to the "name" column
 * go through canModify, getValue and modify below.
 */
public class FilteredDatasourceTree extends Composite implements ICellModifier {

    /**
     * Supplies the root folders, the folder lookup for a datasource, and the wizard whose
     * selected-datasource set is changed here. Only the filter-text listener checks it for null;
     * the buttons, the check listener and the content provider call it directly, so it must be
     * non-null for those.
     */
    private DatasourceSelectionPage wizardPage;
    /**
     * Set in createFilteredTree; getViewer, getPatternFilter and getFilterText all go through it,
     * so they only work once createControl has run.
     */
    private FilteredTree filteredTree;
    private Button selectAll;
    private Button deselectAll;
    private Button refresh;

    /**
     * style only chooses the layout: SWT.VERTICAL places the buttons in a column to the right of
     * the tree, and any other value puts them in a row of three below it; treeStyle is passed on
     * to the tree itself.
     */
    public FilteredDatasourceTree(Composite parent, int style, int treeStyle, PatternFilter filter,
                                  DatasourceSelectionPage wizardPage) {
        super(parent, SWT.NONE);
        // Assigned before createControl, because setInput during construction makes the content
        // provider read wizardPage.
        this.wizardPage = wizardPage;
        createControl(parent, style, treeStyle, filter);
    }

    protected void createControl(Composite parent, int style, int treeStyle, PatternFilter filter) {
        Composite mainComposite;

        // With SWT.VERTICAL there are two columns, tree and button panel side by side; otherwise
        // there is one column, with the button panel below the tree.
        GridLayout gridLayout = (style == SWT.VERTICAL) ? new GridLayout(2, false) : new GridLayout();
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;

        setLayout(gridLayout);

        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        setLayoutData(gridData);

        // Composite to hold the filtered tree.
        mainComposite = new Composite(this, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        mainComposite.setLayout(layout);
        mainComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        mainComposite.setFont(parent.getFont());

        // Create the filtered tree.
        createFilteredTree(mainComposite, treeStyle, filter);

        // Composite to hold buttons.
        mainComposite = new Composite(this, SWT.NONE);
        // The inverse of the outer choice: one column (buttons stacked) beside the tree, or three
        // equal columns (buttons in a row) below it.
        gridLayout = (style == SWT.VERTICAL) ? new GridLayout() : new GridLayout(3, true);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        mainComposite.setLayout(gridLayout);
        // The button panel does not grab extra space, so the tree composite above, with FILL_BOTH,
        // takes all the remaining room.
        mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
        mainComposite.setFont(parent.getFont());

        // Create Selection/Deselection Buttons.
        createSelectionButtons(mainComposite);
    }

    protected void createFilteredTree(Composite parent, int treeStyle, PatternFilter filter) {
        // Lets the typed text match anywhere in a label rather than only at its start.
        filter.setIncludeLeadingWildcard(true);

        // Create the tree
        filteredTree = new FilteredTree(parent, treeStyle, filter, true) {
            @Override
            protected TreeViewer doCreateTreeViewer(Composite parent, int style) {
                // A CheckboxTreeViewer replaces the default viewer, which is what makes the cast
                // in getViewer valid.
                TreeViewer treeViewer = new CheckboxTreeViewer(parent, style | SWT.FULL_SELECTION) {
                    @Override
                    public void refresh(Object element, boolean updateLabels) {
                        // Set the number of datasources next to the folder names.
                        Collection<FilteredDatasourceFolder> dataSourceFolders = wizardPage.getFilteredDataSourceFolders();
                        // Folder counts must be recomputed before super.refresh(), because the
                        // label provider reads getFolderSize() while redrawing labels. Every
                        // top-level folder is recounted.
                        for (FilteredDatasourceFolder folder : dataSourceFolders) {
                            // Counts are computed before super.refresh because the label provider
                            // reads getFolderSize while it redraws.
                            refreshFolderSize(folder);
                        }

                        super.refresh(element, updateLabels);
                    }

                    // Passes the folder's getAllDatasources through each viewer filter in turn,
                    // with each filter receiving the previous one's output, and stores the number
                    // that survive. It then recurses so that every subfolder gets its own count.
                    // Example: 5 datasources, of which 2 match the filter text, gives a size of 2
                    // and a label of "Name (2)"; a size of 0 adds no suffix.
                    private void refreshFolderSize(FilteredDatasourceFolder folder) {
                        // Get the filters of this tree viewer.
                        ViewerFilter[] filters = getFilters();
                        Object[] folderObjects = folder.getAllDatasources().toArray();

                        for (ViewerFilter vFilter : filters) {
                            folderObjects = vFilter.filter(this, folder, folderObjects);
                        }

                        folder.setFolderSize(folderObjects.length);
                        for (FilteredDatasourceFolder child : folder.getSubFolders()) {
                            refreshFolderSize(child);
                        }
                    }
                };
                return treeViewer;
            }
        };

        // Add Double Click Listener so that we can expand/collapse nodes.
        getViewer().addDoubleClickListener(new IDoubleClickListener() {
            @Override
            public void doubleClick(DoubleClickEvent event) {
                if (event.getSelection() != null) {
                    Object selectedElement = ((IStructuredSelection) event.getSelection()).getFirstElement();
                    if (selectedElement instanceof FilteredDatasourceFolder) {
                        if (getViewer().getExpandedState(selectedElement)) {
                            getViewer().collapseToLevel(selectedElement, 1);
                        } else {
                            getViewer().expandToLevel(selectedElement, 1);
                        }
                    }
                }
            }
        });

        // Add a modify listener so that each time the filter text changes,
        // all checked elements are cleared and the selected datasources are
        // reset.
        getFilterText().addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                // Checks and the wizard's selection set are reset together so they stay in step
                // after the visible rows change. The ungray loop covers only top-level items.
                getViewer().setAllChecked(false);
                for (TreeItem item : getViewer().getTree().getItems()) {
                    if (item.getData() instanceof FilteredDatasourceFolder) {
                        getViewer().setGrayed(item.getData(), false);
                    }
                }
                if (wizardPage != null) {
                    // Only place that tolerates a missing page.
                    wizardPage.getWizard().getSelectedImportableDatasources().clear();
                    wizardPage.updatePageCompletion();
                }
            }
        });

        // Set the content and label provider for this tree.
        getViewer().setContentProvider(createTreeViewerContentProvider());
        getViewer().setLabelProvider(createTreeViewerLabelProvider());

        // Set the input.
        getViewer().setInput(new Object());

        // Add a listener so that we can handle what happens when an element is
        // checked.
        getViewer().addCheckStateListener(new TreeViewerListener());

        // Runs after input is set; it installs the column properties, cell editors and this
        // modifier, which subclasses can change through the create hooks.
        customizeTreeViewer();

        getViewer().getTree().setLinesVisible(true);
    }

    /**
     * Creates three push buttons in this order: Select all, Deselect all and Refresh; their
     * listeners act on the viewer and on the wizard's selection set.
     */
    protected void createSelectionButtons(Composite parent) {
        selectAll = new Button(parent, SWT.PUSH);
        selectAll.setText(ETMessages.DatasourceImportPage1_8);
        selectAll.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
        selectAll.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Walks only the top-level items. For folders, every datasource from
                // getAllDatasources that the pattern filter currently shows is added to the set,
                // checked and ungrayed.
                for (TreeItem item : getViewer().getTree().getItems()) {
                    if (item.getData() instanceof FilteredDatasourceFolder) {
                        for (IETImportableDatasource dataSource : ((FilteredDatasourceFolder) item.getData())
                                .getAllDatasources()) {
                            // Datasources hidden by the filter text are never added, so with a
                            // filter applied only matching rows become selected.
                            if (getPatternFilter().isElementVisible(getViewer(), dataSource)) {
                                wizardPage.getWizard().getSelectedImportableDatasources().add(dataSource);
                                getViewer().setChecked(dataSource, true);
                                getViewer().setGrayed(dataSource, false);
                            }
                        }
                    }

                    // Applied to every top-level item, folder or not, so all created descendant
                    // rows show as checked.
                    getViewer().setSubtreeChecked(item.getData(), true);
                }

                wizardPage.updatePageCompletion();
            }

        });

        deselectAll = new Button(parent, SWT.PUSH);
        deselectAll.setText(ETMessages.DatasourceImportPage1_9);
        deselectAll.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
        deselectAll.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The same reset as the filter-text listener, but without the null guard on
                // wizardPage.
                getViewer().setAllChecked(false);
                for (TreeItem item : getViewer().getTree().getItems()) {
                    if (item.getData() instanceof FilteredDatasourceFolder) {
                        getViewer().setGrayed(item.getData(), false);
                    }
                }

                wizardPage.getWizard().getSelectedImportableDatasources().clear();
                wizardPage.updatePageCompletion();
            }
        });

        refresh = new Button(parent, SWT.PUSH);
        refresh.setText(ETMessages.FilteredDatasourceTree_0);
        refresh.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
        refresh.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Reloading is left to the page, whose refresh is not shown here.
                wizardPage.refresh();
            }
        });
    }

    public Button getSelectButton() {
        return selectAll;
    }

    /**
     * Safe cast only because doCreateTreeViewer always builds a CheckboxTreeViewer.
     */
    public CheckboxTreeViewer getViewer() {
        return (CheckboxTreeViewer) filteredTree.getViewer();
    }

    private PatternFilter getPatternFilter() {
        return filteredTree.getPatternFilter();
    }

    private Text getFilterText() {
        return filteredTree.getFilterControl();
    }

    /**
     * Hook that subclasses can override to supply another content provider.
     */
    protected IContentProvider createTreeViewerContentProvider() {
        return new TreeViewerContentProvider();
    }

    /**
     * Hook that subclasses can override; the default draws folder counts from getFolderSize.
     */
    protected IBaseLabelProvider createTreeViewerLabelProvider() {
        return new TreeViewerStyledLabelProvider();
    }

    /**
     * "name" must match the literal compared in canModify and modify; renaming it in one place
     * disables editing.
     */
    protected String[] createColumnProperties() {
        return new String[]{"name"};
    }

    /**
     * A single text editor for the single column property.
     */
    protected CellEditor[] createCellEditors() {
        return new CellEditor[]{new TextCellEditor(getViewer().getTree())};
    }

    protected void customizeTreeViewer() {
        getViewer().setColumnProperties(createColumnProperties());
        getViewer().setCellEditors(createCellEditors());
        getViewer().setCellModifier(this);
    }

    /**
     * Roots come from wizardPage; a folder's children are its subfolders first, then its direct
     * datasources. Datasources are leaves.
     */
    private class TreeViewerContentProvider implements ITreeContentProvider {
        @Override
        public Object[] getChildren(Object parentElement) {
            if (parentElement instanceof FilteredDatasourceFolder) {
                List<Object> children = new ArrayList<Object>();
                children.addAll(((FilteredDatasourceFolder) parentElement).getSubFolders());
                children.addAll(((FilteredDatasourceFolder) parentElement).getDatasources());
                return children.toArray(new Object[children.size()]);
            }
            // Non-folders have no children; hasChildren returns false for them, so the viewer does
            // not ask for them.
            return null;
        }

        @Override
        public Object getParent(Object element) {
            if (element instanceof FilteredDatasourceFolder) {
                return ((FilteredDatasourceFolder) element).getParent();
            } else if (element instanceof IETImportableDatasource) {
                // A datasource's parent is looked up through wizardPage rather than read from the
                // datasource itself.
                return wizardPage.getFilteredDatasourceFolder((IETImportableDatasource) element);
            }
            return null;
        }

        @Override
        public boolean hasChildren(Object element) {
            if (element instanceof FilteredDatasourceFolder) {
                FilteredDatasourceFolder folder = (FilteredDatasourceFolder) element;
                if (folder.getSubFolders().size() > 0 || folder.getDatasources().size() > 0) {
                    return true;
                }
                return false;
            }
            return false;
        }

        @Override
        public Object[] getElements(Object inputElement) {
            return wizardPage.getFilteredDataSourceFolders().toArray();
        }

        @Override
        public void dispose() {
            // do nothing
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            // do nothing
        }
    }

    /**
     * Only the "name" property is editable: datasources always, folders only when their element is
     * a ServerFolder.
     */
    @Override
    public boolean canModify(Object element, String property) {
        boolean canModify = false;
        if (property.equals("name")) {
            if (element instanceof IETImportableDatasource) {
                canModify = true;
            } else if (element instanceof FilteredDatasourceFolder
                    && ((FilteredDatasourceFolder) element).getElement() instanceof ServerFolder) {
                canModify = true;
            }
        }
        return canModify;
    }

    @Override
    public Object getValue(Object element, String property) {
        // Seeds the text editor with the same text the label provider shows.
        if (element instanceof FilteredDatasourceFolder) {
            return ((FilteredDatasourceFolder) element).getText();
        } else if (element instanceof IETImportableDatasource) {
            return ((IETImportableDatasource) element).getName();
        }
        return element.toString();
    }

    /**
     * Receives the TreeItem, not the element. A datasource is renamed as given. A ServerFolder
     * folder is renamed only when the new text differs ignoring case, so "Prod" to "PROD" is
     * dropped and the children are not refreshed.
     */
    @Override
    public void modify(Object item, String property, Object value) {
        if (property.equals("name") && item instanceof TreeItem) {
            if (value instanceof String) {
                boolean checkChildren = false;
                if (((TreeItem) item).getData() instanceof IETImportableDatasource) {
                    ((IETImportableDatasource) ((TreeItem) item).getData()).setName((String) value);
                }
                if (((TreeItem) item).getData() instanceof FilteredDatasourceFolder) {
                    FilteredDatasourceFolder folder = ((FilteredDatasourceFolder) ((TreeItem) item).getData());
                    if (folder.getElement() instanceof ServerFolder && !folder.getText().equalsIgnoreCase((String) value)) {
                        folder.setName((String) value);
                        checkChildren = true;
                    }
                }
                // Refresh the label of the edited element.
                getViewer().update(((TreeItem) item).getData(), null);

                // After a folder rename, the labels of its direct child rows are updated too, but
                // not deeper rows.
                if (checkChildren) {
                    List<Object> children = new ArrayList<Object>();
                    for (TreeItem child : ((TreeItem) item).getItems()) {
                        // Skips items with no element attached, which JFace can leave under nodes
                        // that have not been expanded yet.
                        if (child.getData() != null) {
                            children.add(child.getData());
                        }
                    }
                    getViewer().update(children.toArray(new Object[children.size()]), null);
                }
            }
        }
    }

    /**
     * Keeps the wizard's selection set and the folder check and gray marks consistent with each
     * user click.
     */
    private class TreeViewerListener implements ICheckStateListener {
        @Override
        public void checkStateChanged(CheckStateChangedEvent event) {
            FilteredDatasourceFolder parentFolder = null;
            boolean checked = event.getChecked();

            // A folder click ungrays it, checks or unchecks its whole subtree, and adds or removes
            // only the datasources the pattern filter shows; hidden ones keep their membership in
            // the set.
            if (event.getElement() instanceof FilteredDatasourceFolder) {
                FilteredDatasourceFolder folder = ((FilteredDatasourceFolder) event.getElement());
                getViewer().setGrayed(folder, false);
                getViewer().setSubtreeChecked(folder, checked);
                for (IETImportableDatasource dataSource : folder.getAllDatasources()) {
                    if (getPatternFilter().isElementVisible(getViewer(), dataSource)) {
                        if (checked) {
                            wizardPage.getWizard().getSelectedImportableDatasources().add(dataSource);
                        } else {
                            wizardPage.getWizard().getSelectedImportableDatasources().remove(dataSource);
                        }
                    }
                }

                // Update folder's parent's checked state.
                parentFolder = folder.getParent();
            } else if (event.getElement() instanceof IETImportableDatasource) {
                IETImportableDatasource dataSource = ((IETImportableDatasource) event.getElement());

                if (checked) {
                    wizardPage.getWizard().getSelectedImportableDatasources().add(dataSource);
                } else {
                    wizardPage.getWizard().getSelectedImportableDatasources().remove(dataSource);
                }

                // Update datasource's folder checked state.
                parentFolder = wizardPage.getFilteredDatasourceFolder(dataSource);
            }
            // parentFolder is null for a top-level folder, or when the element is neither type;
            // checkParentFolder then does nothing.
            checkParentFolder(parentFolder, checked);
            wizardPage.updatePageCompletion();
        }

        /**
         * Recomputes the ancestors from this folder up to the root using only direct children.
         * When checking, a folder grays if any visible datasource is unchecked or any subfolder is
         * unchecked or gray. When unchecking, it grays if any visible datasource or subfolder is
         * still checked. Example: d1 is unchecked while d2 stays checked, so gray is true and
         * checked is false || true, giving a partial mark.
         */
        private void checkParentFolder(FilteredDatasourceFolder folder, boolean checked) {
            if (folder != null) {
                boolean isParentGrayed = false;

                if (checked) {
                    // Check if any datasource is not checked
                    for (IETImportableDatasource dataSource : folder.getDatasources()) {
                        if ((!getViewer().getChecked(dataSource))
                                && (getPatternFilter().isElementVisible(getViewer(), dataSource))) {
                            isParentGrayed = true;
                            break;
                        }
                    }
                    // Check any subfolders not checked, or only partly checked (grayed)
                    for (FilteredDatasourceFolder childFolder : folder.getSubFolders()) {
                        // A gray subfolder counts as partial, so its parent cannot show as fully
                        // checked.
                        if (!getViewer().getChecked(childFolder) || getViewer().getGrayed(childFolder)) {
                            isParentGrayed = true;
                            break;
                        }
                    }
                } else {
                    // Check if any datasource is checked
                    for (IETImportableDatasource dataSource : folder.getDatasources()) {
                        if ((getViewer().getChecked(dataSource))
                                && (getPatternFilter().isElementVisible(getViewer(), dataSource))) {
                            isParentGrayed = true;
                            break;
                        }
                    }
                    // Check if any subfolders checked
                    for (FilteredDatasourceFolder childFolder : folder.getSubFolders()) {
                        // Gray subfolders are also set checked at the end of this method, so a
                        // partly selected subfolder keeps its parent gray.
                        if (getViewer().getChecked(childFolder)) {
                            isParentGrayed = true;
                            break;
                        }
                    }
                }
                getViewer().setGrayed(folder, isParentGrayed);
                getViewer().setChecked(folder, checked || isParentGrayed);
                // Every ancestor is evaluated with the original click's checked flag.
                checkParentFolder(folder.getParent(), checked);
            }
        }
    }
}
