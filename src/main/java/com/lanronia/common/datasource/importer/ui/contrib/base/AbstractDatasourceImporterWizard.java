/*
 * Base import wizard: a subclass-supplied selection page, optionally followed by a destination
 * page. It holds the discovered and selected datasources in sets ordered by
 * ImportableDatasourceComparator. On finish it places the selected datasources under server
 * folders built from the chosen path, with optional per-server-type subfolders. It then shows the
 * explorer view and registers them. The importer is created lazily by the subclass.
 */
package com.lanronia.common.datasource.importer.ui.contrib.base;

import com.lanronia.common.datasource.core.ETExplorerManager;
import com.lanronia.common.datasource.importer.Activator;
import com.lanronia.common.datasource.importer.intf.IETDatasourceImporter;
import com.lanronia.common.datasource.importer.intf.IETImportableDatasource;
import com.lanronia.common.datasource.importer.ui.actions.ETRegisterMultipleDatasourcesAction;
import com.lanronia.common.datasource.importer.ui.contrib.DatasourceImportDestinationPage;
import com.lanronia.common.datasource.importer.ui.contrib.DatasourceImporterWizard;
import com.lanronia.common.datasource.importer.utils.ImportableDatasourceComparator;
import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.common.datasource.ui.ETWorkbenchUtil;
import com.lanronia.dbconnection.manager.DuplicateNameException;
import com.lanronia.dbconnection.manager.ServerFolder;

import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public abstract class AbstractDatasourceImporterWizard extends Wizard implements DatasourceImporterWizard {

	protected static Log log = ETLogFactory.getLog(Activator.getDefault(), AbstractDatasourceImporterWizard.class);

	protected IETDatasourceImporter datasourceImporter;

	private Set<IETImportableDatasource> datasources;
	private Set<IETImportableDatasource> selectedDatasources;
	private boolean createSubGroups;
	private String folderPath;

	/**
	 * folderPath must be set before this runs, since it is split on backslashes. The first segment
	 * is skipped and the rest are nested under the server root. For example, "Root\A\B" reuses or
	 * creates A under the root, then B under A.
	 */
	protected void populateServerFolders() {
		String[] pathSegments = getServerFolderPath().split("\\\\"); //$NON-NLS-1$
		ServerFolder root = ETExplorerManager.getInstance().getServerManager().getRootFolder();

		if (pathSegments.length > 1) {

			for (int i = 1; i < pathSegments.length; i++) {
				try {
					root = createServerFolder(root, pathSegments[i]);
				} catch (DuplicateNameException e) {
					// A name clash stops the descent, and datasources go into the deepest folder
					// reached.
					break;
				}
			}
		}

		// A new type folder starts whenever a datasource's type differs from the previous one's.
		// Datasources of one type share a folder only when they are adjacent in the set's order.
		int previousType = -1;
		for (IETImportableDatasource datasource : selectedDatasources) {
			if (createSubGroups && previousType != datasource.getServerType().getType()) {
				if (previousType != -1) {
					// Steps back up so each type folder is a sibling under the destination folder,
					// not nested inside the previous type folder.
					root = root.getParent();
				}
				previousType = datasource.getServerType().getType();
				try {
					root = createServerFolder(root, datasource.getServerType().toString());
				} catch (DuplicateNameException e) {
					// Stops at a clash; this datasource and all later ones keep whatever folder
					// they already had.
					return;
				}
			}
			datasource.setServerFolder(root);
		}
	}

	/**
	 * Reuses an existing subfolder of that name, so running finish twice with the same path does
	 * not create duplicates.
	 */
	protected ServerFolder createServerFolder(ServerFolder parent, String folderName) throws DuplicateNameException {
		ServerFolder createdFolder;
		if (parent.getSubFolder(folderName) != null) {
			createdFolder = parent.getSubFolder(folderName);
		} else {
			createdFolder = ETExplorerManager.getInstance().getServerManager().createServerFolder(parent, folderName);
		}
		return createdFolder;
	}

	/**
	 * Folders are assigned before registration so the registered datasources land in them. If the
	 * view cannot be shown, registration is skipped, and finish returns false.
	 */
	public boolean performFinish() {
		try {
			// Runs before registration so that each datasource already carries its target folder.
			populateServerFolders();
			final IWorkbenchPage activePage = ETWorkbenchUtil.getActiveWorkbenchWindow().getActivePage();
			activePage.activate(activePage.showView("com.lanronia.common.datasource.explorer.dataSourceExplorer")); //$NON-NLS-1$
			final ETRegisterMultipleDatasourcesAction registerDatasourcesAction = new ETRegisterMultipleDatasourcesAction(getSelectedImportableDatasources());
			registerDatasourcesAction.run();
		} catch (PartInitException e) {
			log.error(e, e);
			return false;
		}
		return true;
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {}

	protected abstract IETDatasourceImporter createDatasourceImporter();

	/**
	 * The importer is created once per wizard, on first request, by the subclass.
	 */
	public IETDatasourceImporter getDatasourceImporter() {
		if (datasourceImporter == null) {
			datasourceImporter = createDatasourceImporter();
		}
		return datasourceImporter;
	}

	protected abstract DatasourceSelectionPage createDatasourceSelectionPage();

	protected IWizardPage createDestinationPage() {
		return new DatasourceImportDestinationPage();
	}

	public void addPages() {
		addPage(createDatasourceSelectionPage());
		// Subclasses that return false get a one-page wizard. The path and the subgroup flag must
		// then be set some other way before finish.
		if (shouldCreateDestinationPage()) {
			addPage(createDestinationPage());
		}
	}

	protected boolean shouldCreateDestinationPage() {
		return true;
	}

	public Set<IETImportableDatasource> getImportableDatasources() {
		if (datasources == null) {
			// Using a TreeSet means the comparator, not equals, decides ordering and which entries
			// count as duplicates.
			datasources = new TreeSet<IETImportableDatasource>(new ImportableDatasourceComparator());
		}
		return datasources;
	}

	public Set<IETImportableDatasource> getSelectedImportableDatasources() {
		if (selectedDatasources == null) {
			selectedDatasources = new TreeSet<IETImportableDatasource>(new ImportableDatasourceComparator());
		}
		return selectedDatasources;
	}

	public void setCreateSubGroups(boolean createSubGroups) {
		this.createSubGroups = createSubGroups;
	}

	public boolean isCreateSubGroups() {
		return createSubGroups;
	}

	public void setServerFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}

	public String getServerFolderPath() {
		return folderPath;
	}

}
