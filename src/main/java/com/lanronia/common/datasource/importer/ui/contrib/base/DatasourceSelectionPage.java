package com.lanronia.common.datasource.importer.ui.contrib.base;

import com.lanronia.common.datasource.importer.Activator;
import com.lanronia.common.datasource.importer.intf.IETImportableDatasource;
import com.lanronia.common.datasource.importer.ui.contrib.DatasourceImporterWizard;
import com.lanronia.common.datasource.logging.ETLogFactory;

import java.util.Collection;

import org.apache.commons.logging.Log;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.dialogs.PatternFilter;

/**
 * This class implements a Wizard page containing a tree with checkboxes representing discovered datasources. The abstract methods
 * <ul>
 * <li> <code>getFilteredDatasourceFolder</code>
 * <li> <code>getFilteredDataSourceFolders</code>
 * <li> <code>getInitialMessage</code>
 * </ul>
 * should be implemented by inherited classes.
 */
public abstract class DatasourceSelectionPage extends WizardPage implements Listener {

	/** Logger */
	protected static Log log = ETLogFactory.getLog(Activator.getDefault(), DatasourceSelectionPage.class);

	/**
	 * Null until createControl() runs.
	 */
	FilteredDatasourceTree filteredTree;

	/**
	 * Create a new wizard page instance.
	 * 
	 * @param pageName the name of the page
	 * @param title the title for this wizard page, or null if none
	 * @param titleImage the image descriptor for the wizard page's title, or null if none
	 */
	public DatasourceSelectionPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	public DatasourceSelectionPage(String pageName) {
		super(pageName);
	}

	protected int getFilteredDataSourceTreeOrientation() {
		return SWT.HORIZONTAL;
	}

	@Override
	public void handleEvent(Event event) {
		// Override
	}

	/**
	 * Provide actual image/text interface for the label provider
	 * 
	 * @param importableDatasource
	 * @return a new FilteredDatasourceFolder
	 */
	protected abstract FilteredDatasourceFolder getFilteredDatasourceFolder(IETImportableDatasource importableDatasource);

	/**
	 * Returns a collection of datasource treeview FilteredDatasourceFolders.
	 * 
	 * @return a collection of treeview filtered datasource folders
	 */
	protected abstract Collection<FilteredDatasourceFolder> getFilteredDataSourceFolders();

	/**
	 * Returns the initial message you want in the message line when first displaying this page.
	 * 
	 * @return Initial message
	 */
	protected abstract String getInitialMessage();

	/**
	 * Refreshes the datasources
	 */
	protected void refresh() {
		// Override
	}

	/**
	 * Returns a style mask to use for the tree control.
	 * 
	 * @return a style mask to use.
	 */
	protected int getStyleFilteredDataSourceTree() {
		return SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER;
	}

	/**
	 * Returns a PatternFilter for the tree control.
	 * 
	 * @return a PatternFilter to use
	 */
	protected PatternFilter getPatternFilter() {
		// Only leaves are matched, using the text from TreeViewerStyledLabelProvider. With any
		// other StyledCellLabelProvider, the empty string is matched. The cast fails if the
		// viewer's provider is not a StyledCellLabelProvider.
		PatternFilter patternFilter = new PatternFilter() {
			protected boolean isLeafMatch(Viewer viewer, Object element) {
				StyledCellLabelProvider cellLabelProvider = (StyledCellLabelProvider) ((StructuredViewer) viewer).getLabelProvider();
				String labelText = ""; //$NON-NLS-1$
				if (cellLabelProvider instanceof TreeViewerStyledLabelProvider) {
					labelText = ((TreeViewerStyledLabelProvider) cellLabelProvider).getText(element);
				}

				if (labelText != null) {
					return wordMatches(labelText);
				}
				return false;
			}
		};
		return patternFilter;
	}

	protected void createPreFilteredTreeControls(Composite container) {
		// Hooks for subclass(es)
	}

	protected FilteredDatasourceTree createFilteredTree(Composite container) {
		return new FilteredDatasourceTree(container, getFilteredDataSourceTreeOrientation(), getStyleFilteredDataSourceTree(),
				getPatternFilter(), this);
	}

	protected void createPostFilteredTreeControls(Composite container) {
		// Hooks for subclass(es)
	}

	/**
	 * The subclass hooks run before and after the tree, inside the same single-column grid.
	 * Completion and the initial message are set last, once the tree exists.
	 */
	public void createControl(Composite parent) {
		this.initializeDialogUnits(parent);

		Composite topLayout = new Composite(parent, SWT.NONE);
		topLayout.setLayout(new GridLayout(1, false));
		topLayout.setLayoutData(new GridData(GridData.FILL_BOTH));
		topLayout.setFont(parent.getFont());

		setControl(topLayout);

		createPreFilteredTreeControls(topLayout);
		filteredTree = createFilteredTree(topLayout);

		filteredTree.getViewer().getTree().setLinesVisible(false);
		// Dialog units come from the select button's font, so the button is sized for that font
		// rather than for the parent's.
		initializeDialogUnits(filteredTree.getSelectButton());
		setButtonLayoutData(filteredTree.getSelectButton());

		createPostFilteredTreeControls(topLayout);

		updatePageCompletion();
		setMessage(getInitialMessage());
	}

	/**
	 * The page is complete only when at least one datasource is selected. The wizard must
	 * implement DatasourceImporterWizard, or getWizard() fails on the cast.
	 */
	protected void updatePageCompletion() {
		setPageComplete(!getWizard().getSelectedImportableDatasources().isEmpty());
	}

	public DatasourceImporterWizard getWizard() {
		return (DatasourceImporterWizard) super.getWizard();
	}

	/**
	 * Both sets are cleared first so that a new discovery keeps no stale entries or selections. If
	 * getDiscovered() fails, the error is logged and the tree shows whatever was added before the
	 * failure. Everything starts unchecked and the selection is empty, so the page ends up
	 * incomplete.
	 */
	protected void populateTreeViewer() {
		getWizard().getImportableDatasources().clear();
		getWizard().getSelectedImportableDatasources().clear();
		try {
			for (final IETImportableDatasource importableDS : getWizard().getDatasourceImporter().getDiscovered()) {
				getWizard().getImportableDatasources().add(importableDS);
			}
		} catch (Exception e) {
			log.error(e, e);
		}
		
		filteredTree.getViewer().refresh(true);
		if (getWizard().getImportableDatasources().size() > 0) {
			filteredTree.getViewer().setAllChecked(false);
		}
		updatePageCompletion();
	}
}
