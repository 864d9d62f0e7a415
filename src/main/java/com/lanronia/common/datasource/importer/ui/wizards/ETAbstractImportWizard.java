package com.lanronia.common.datasource.importer.ui.wizards;

import com.lanronia.common.datasource.core.ETExplorerManager;
import com.lanronia.common.datasource.importer.Activator;
import com.lanronia.common.datasource.importer.intf.IETImportableDatasource;
import com.lanronia.common.datasource.importer.ui.actions.ETRegisterMultipleDatasourcesAction;
import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.common.datasource.ui.ETWorkbenchUtil;
import com.lanronia.dbconnection.manager.DuplicateNameException;
import com.lanronia.dbconnection.manager.ServerFolder;

import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

/**
 * Abstract wizard, containing common information between the importing
 * wizards.
 */
public abstract class ETAbstractImportWizard extends Wizard implements IETImportWizard {
	protected static Log log = ETLogFactory.getLog(Activator.getDefault(), ETAbstractImportWizard.class);
	/**
	 * Orders entries by the lowercased server type text followed by the DatasourceName option
	 * value, which must be a String or the cast fails. Two datasources whose combined strings
	 * match compare as equal, so a TreeSet using this comparator keeps only the first one added.
	 */
	private class ImportableDatasourceComparator implements Comparator<IETImportableDatasource> {
		public int compare(IETImportableDatasource o1,
				IETImportableDatasource o2) {
			String key1 = o1.getServerType().toString().toLowerCase() + (String)o1.getServerOptionList().getServerOption("DatasourceName").getValue(); //$NON-NLS-1$
			String key2 = o2.getServerType().toString().toLowerCase() + (String)o2.getServerOptionList().getServerOption("DatasourceName").getValue(); //$NON-NLS-1$
			return key1.compareTo(key2);
		}
		
	}
	
	protected Set<IETImportableDatasource> datasources;
	protected Set<IETImportableDatasource> selectedDatasources;
	protected String folderPath;
	private boolean createSubGroups = false;
	
	public ETAbstractImportWizard() {
		super();
		// Both sets share this ordering, so contains() and add() on them go by the comparator
		// rather than equals(). The folder grouping in populateServerFolders depends on entries of
		// one type sitting next to each other in this order.
		this.datasources = new TreeSet<IETImportableDatasource>(new ImportableDatasourceComparator());
		this.selectedDatasources = new TreeSet<IETImportableDatasource>(new ImportableDatasourceComparator());
		// The default target is the root folder, whose path text is split on backslashes in
		// populateServerFolders.
		folderPath = ETExplorerManager.getInstance().getServerManager().getRootFolder().toString();
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		/* Nothing to do here */
	}

	/*
	 * (non-Javadoc)
	 * @see com.lanronia.common.datasource.importer.ui.wizards.IETImportWizard#getDatasources()
	 */
	public Set<IETImportableDatasource> getDatasources() {
		return datasources;
	}

	/*
	 * (non-Javadoc)
	 * @see com.lanronia.common.datasource.importer.ui.wizards.IETImportWizard#setDatasources(java.util.Set)
	 */
	public void setDatasources(Set<IETImportableDatasource> datasources) {
		// Keeps the caller's set as given, with whatever ordering that set has.
		this.datasources = datasources;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.lanronia.common.datasource.importer.ui.wizards.IETImportWizard#getSelectedDatasources()
	 */
	public Set<IETImportableDatasource> getSelectedDatasources() {
		return selectedDatasources;
	}

	/*
	 * (non-Javadoc)
	 * @see com.lanronia.common.datasource.importer.ui.wizards.IETImportWizard#getServerFolderPath()
	 */
	public String getServerFolderPath() {
		return folderPath;
	}

	/*
	 * (non-Javadoc)
	 * @see com.lanronia.common.datasource.importer.ui.wizards.IETImportWizard#setServerFolderPath(java.lang.String)
	 */
	public void setServerFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {
		// The order of the steps matters. Page settings are saved first. Folders are then assigned
		// to each selected datasource, so the registration that follows sees them. If the explorer
		// view cannot be opened, the error is logged, registration is skipped, and false is
		// returned, so the wizard stays open.
		try {
			// Save page settings
			for (IWizardPage page : getPages()) {
				if (page instanceof AbstractDatasourceImportPage) {
					AbstractDatasourceImportPage importPage = (AbstractDatasourceImportPage) page;
					importPage.saveSettings();
				}
			}
			
			// Place the imported datasources in the correct folder
			populateServerFolders();
			
			/* Make sure the Data Source Explorer is open */
			final IWorkbenchWindow workbenchWindow = ETWorkbenchUtil.getActiveWorkbenchWindow();
			final IWorkbenchPage activePage = workbenchWindow.getActivePage();
			IViewPart dseView = activePage.showView("com.lanronia.common.datasource.explorer.dataSourceExplorer"); //$NON-NLS-1$
			activePage.activate(dseView);
			
			/* Register each imported datasource */
			final ETRegisterMultipleDatasourcesAction registerAction = new ETRegisterMultipleDatasourcesAction(selectedDatasources);
			registerAction.run();
		} catch (PartInitException e) {
			log.error(e, e);
			return false;
		}
		return true;
	}

	/**
	 * Adds the imported datasources in the correct serverfolder.
	 */
	private void populateServerFolders() {
		// First create the folderPath
		String[] folderParts = getServerFolderPath().split("\\\\"); //$NON-NLS-1$
		// Part 0 of the path is taken to be the root and is skipped. For "Root\A\B", A is found or
		// created under the root, then B under A. On DuplicateNameException the walk stops at the
		// deepest folder reached so far.
		ServerFolder folder = ETExplorerManager.getInstance().getServerManager().getRootFolder();
		if (folderParts.length > 1) {
			for (int i = 1; i < folderParts.length; i++) {
				try {
					folder = createServerFolder(folder, folderParts[i]);						
				} catch (DuplicateNameException ex) {
					break;
				}
			}
		}
		
		// -1 means no type group is open yet. When the type changes, the loop steps back up from
		// the previous type folder before creating the next one, so every type folder ends up
		// under the same base folder.
		int lastServerType = -1;
		for (IETImportableDatasource datasource : selectedDatasources) {
			if (createSubGroups && lastServerType != datasource.getServerType().getType()) {
				if (lastServerType != -1) {
					folder = folder.getParent();
				}
				lastServerType = datasource.getServerType().getType();
				try {
					folder = createServerFolder(folder, datasource.getServerType().toString());
				} catch (DuplicateNameException ex) {
					// This returns early, so the current datasource and all later ones get no
					// folder set by this method.
					return;
				}
			}
			datasource.setServerFolder(folder);
		}
	}

	/**
	 * Creates a ServerFolder in the folder selected
	 * @param parent
	 * @param folderName
	 * @return the sub folder or the existing one
	 * @throws DuplicateNameException
	 */
	private ServerFolder createServerFolder(ServerFolder parent,
			String folderName) throws DuplicateNameException {
		ServerFolder subFolder;
		// An existing subfolder is reused, so a DuplicateNameException can only come from the
		// manager's create call.
		if (parent.getSubFolder(folderName) != null) {
			subFolder = parent.getSubFolder(folderName);
		} else {
			subFolder = ETExplorerManager.getInstance().getServerManager().createServerFolder(parent, folderName);
		}
		return subFolder;
	}
	
	public void setCreateSubGroups(boolean createSubGroups) {
		this.createSubGroups = createSubGroups;
	}

	public boolean isCreateSubGroups() {
		return createSubGroups;
	}
}
