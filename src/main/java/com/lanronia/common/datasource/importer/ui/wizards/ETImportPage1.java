/*
 * Builds a wizard page where the user ticks found datasources in a filterable tree grouped by
 * server type, with buttons to tick them all or clear them all. The page reads and writes the
 * wizard's selected-datasources set directly, so the tree, the filter and the completion check all
 * share that one set. createControl must run first, because it creates the container into which
 * addFilteredTree places the tree and the buttons. isPageComplete reports the page done as soon as
 * the set holds one entry.
 */
package com.lanronia.common.datasource.importer.ui.wizards;

import com.lanronia.common.datasource.importer.intf.IETImportableDatasource;
import com.lanronia.dbconnection.EnumServerType;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.PatternFilter;

/**
 * ETImportPage1 is part of the import wizards and shows the filtered
 * tree with all found items.
 */
public class ETImportPage1 extends AbstractDatasourceImportPage
					 {

	/**
	 * CustomPatternFilter is used to make sure all items that were marked before
	 * filtering are still selected.
	 */
	protected class CustomPatternFilter extends PatternFilter {
		public CustomPatternFilter() {
			super();
			// With a leading wildcard the pattern may match anywhere in a label; for example,
			// typing sql matches a label that contains it only in the middle.
			this.setIncludeLeadingWildcard(true);
		}

		/* (non-Javadoc)
		 * @see org.eclipse.ui.dialogs.PatternFilter#isLeafMatch(org.eclipse.jface.viewers.Viewer, java.lang.Object)
		 */
		protected boolean isLeafMatch(Viewer viewer, Object element) {
			boolean isSelected = false;
			if (element instanceof IETImportableDatasource) {
				isSelected = getWizard().getSelectedDatasources().contains(element);
			}
			// A ticked datasource stays visible even when its label does not match, so filtering
			// never hides a choice the user has already made; any other element must match the
			// pattern.
			if (!isSelected && !super.isLeafMatch(viewer, element)) {
				return false;
			}
			return true;
		}

	}

	protected Composite container;
	protected FilteredTreeViewer filteredTree;
	protected IAction checkAllAction;
	protected IAction uncheckAllAction;

	/**
	 * Constructor
	 * @param pageName
	 * @param title
	 * @param description
	 */
	public ETImportPage1(String pageName, String title, String description) {
		super(pageName);
		setTitle(title);
		setDescription(description);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.DialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		super.createControl(parent);
		initializeDialogUnits(parent);

		Font font= parent.getFont();

		container= new Composite(parent, SWT.NONE);
		// Three columns; the button row below spans all three.
		GridLayout layout= new GridLayout(3, false);
		layout.marginHeight = 0;
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		container.setFont(font);

		setControl(container);
	}

	/**
	 * Add filtered tree with checkboxes
	 */
	protected void addFilteredTree() {

		// Uses container, which is null until createControl has run.
		filteredTree = createFilteredTreeViewer();

		Composite checkContainer = new Composite(container, SWT.NONE);
		GridLayout bottomLayout= new GridLayout(2, false);
		bottomLayout.marginHeight = 0;
		bottomLayout.marginWidth = 0;
		checkContainer.setLayout(bottomLayout);
		checkContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));

		Button check = new Button(checkContainer, SWT.PUSH);
		check.setText(ETMessages.DatasourceImportPage1_8);
		check.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		check.addSelectionListener(new SelectionAdapter() {

			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				// Add the datasources to the selected list
				for (TreeItem treeItem : filteredTree.getViewer().getTree().getItems()) {
					// Only top-level server type nodes are walked; each datasource under them is
					// added only if it passes the current filter, so hidden ones stay unselected.
					if (treeItem.getData() instanceof EnumServerType) {
						EnumServerType serverType = (EnumServerType)treeItem.getData();

						for (IETImportableDatasource datasource : filteredTree.getDatasourcesOfType(serverType)) {
							if (filteredTree.isElementVisible(datasource)) {
								getWizard().getSelectedDatasources().add(datasource);
								filteredTree.getViewer().setChecked(datasource, true);
								filteredTree.getViewer().setGrayed(datasource, false);
							}
						}
					}
				}
				// This only ticks the viewer's check boxes, including the parent type nodes; the
				// wizard set keeps just the visible datasources added above.
				filteredTree.getViewer().setAllChecked(true);

				updatePageCompletion();
			}
		});

		Button uncheck = new Button(checkContainer, SWT.PUSH);
		uncheck.setText(ETMessages.DatasourceImportPage1_9);
		uncheck.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		uncheck.addSelectionListener(new SelectionAdapter() {

			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				filteredTree.getViewer().setAllChecked(false);
				for (TreeItem treeItem : filteredTree.getViewer().getTree().getItems()) {
					if (treeItem.getData() instanceof EnumServerType) {
						filteredTree.getViewer().setGrayed(treeItem.getData(), false);
					}
				}

				// Unlike the tick-all button, this clears the whole set, including datasources the
				// filter currently hides.
				getWizard().getSelectedDatasources().clear();
				updatePageCompletion();
			}
		});

		setButtonLayoutData(check);
		setButtonLayoutData(uncheck);

		// Empty label that fills one grid cell after the button row.
		new Label(container, SWT.NONE);
		
		updatePageCompletion();
	}
	
	/**
	 * Creates the filtered tree viewer; can be overridden by children
	 */
	protected FilteredTreeViewer createFilteredTreeViewer() {
		// Subclasses may return another viewer; the default one uses the selection-keeping filter
		// and receives this page.
		return new FilteredTreeViewer(container, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL, new CustomPatternFilter(), this); 

	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.WizardPage#isPageComplete()
	 */
	public boolean isPageComplete() {
		// For example, after the clear button empties the set, this returns false.
		return !getWizard().getSelectedDatasources().isEmpty();
	}
}
