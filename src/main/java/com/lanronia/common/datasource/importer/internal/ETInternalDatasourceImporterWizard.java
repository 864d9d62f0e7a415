package com.lanronia.common.datasource.importer.internal;

import com.lanronia.common.datasource.core.ETExplorerManager;
import com.lanronia.common.datasource.importer.intf.IETDatasourceImporter;
import com.lanronia.common.datasource.importer.intf.IETImportableDatasource;
import com.lanronia.common.datasource.importer.ui.contrib.base.AbstractDatasourceImporterWizard;
import com.lanronia.common.datasource.importer.ui.contrib.base.FilteredDatasourceFolder;
import com.lanronia.common.datasource.importer.ui.wizards.ETMessages;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.manager.DuplicateNameException;
import com.lanronia.dbconnection.manager.ServerFolder;
import com.lanronia.dbconnection.manager.ServerManager;
import com.lanronia.dbconnection.manager.framework.ServerManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Base generic Wizard dialog used when performing an internal import
 *
 * This implementation is associated with a {@link ETInternalDatasourceImporter}
 * 
 */
public abstract class ETInternalDatasourceImporterWizard extends
		AbstractDatasourceImporterWizard {

	/**
	 * The {@link ServerManager}
	 */
	protected ServerManager manager;
	/**
	 * Holds only folders that have subfolders, keyed by the source folder.
	 */
	private Map<ServerFolder, FilteredDatasourceFolder> filteredFoldersMap = new HashMap<ServerFolder, FilteredDatasourceFolder>();
	protected FilteredDatasourceFolder root;

	/**
	 * Returns a new server manager for the wizard
	 * 
	 * @return a {@link ServerManager}
	 */
	protected abstract ServerManager createServerManager();

	/**
	 * Returns the server manager, member of this wizard
	 * 
	 * @return a {@link ServerManager}
	 */
	public ServerManager getServerManager() {
		// Created lazily. The JDBC driver manager is shared with the application's manager, so the
		// datasources' driver names resolve against the installed drivers.
		if (manager == null) {
			manager = createServerManager();
			if (manager instanceof ServerManagerImpl) {
					((ServerManagerImpl) manager)
							.setJdbcDriverManager(ETExplorerManager
									.getInstance().getServerManager()
									.getJdbcDriverManager());
			}
		}
		return manager;
	}

	protected IETDatasourceImporter createDatasourceImporter() {
		return new ETInternalDatasourceImporter(getServerManager());
	}
	
	@Override
	protected void populateServerFolders() {
		ServerManager destManager = ETExplorerManager
				.getInstance().getServerManager();
		for (IETImportableDatasource importableDataSource : getSelectedImportableDatasources()) {
			try {
				// Recreates the source folder path in the destination. On DuplicateNameException
				// the datasource goes to the destination root.
				importableDataSource.setServerFolder(createServerFolder(destManager, importableDataSource.getServerFolder()));
			} catch (DuplicateNameException e) {
				importableDataSource.setServerFolder(destManager.getRootFolder());
			}
		}
	}
	
	/**
	 * 
	 * Imports the specified folder in the destination server manager 
	 * 
	 * This only creates folders, IF they don't exist!
	 * 
	 * @param destManager the destination server manager
	 * @param folder the folder to create
	 * @return a {@link ServerFolder}
	 * @throws DuplicateNameException if a folder with the same name already exists
	 */
	private ServerFolder createServerFolder(ServerManager destManager, ServerFolder folder) throws DuplicateNameException{
		// Identity check against the wizard manager's root, which maps onto the destination root.
		// Recursion builds parents first, from the root down.
		if (folder == getServerManager().getRootFolder()){
			return destManager.getRootFolder();
		}
		else{
			ServerFolder parent = createServerFolder(destManager, folder.getParent());
			String folderName = folder.toString();
			// An existing subfolder of the same name is reused, so repeated imports do not
			// duplicate folders.
			ServerFolder existing = parent.getSubFolder(folderName);
			if (existing != null)
				return existing;
			else
				return destManager.createServerFolder(parent, folderName);
		}
		
	}
	

	protected FilteredDatasourceFolder createFilteredDataSourceFolder(
			FilteredDatasourceFolder root, ServerFolder folder) {

		// Uses the field directly, so getServerManager must already have run. This renames the
		// wizard manager's root, not the destination's root.
		if (folder == manager.getRootFolder())
			folder.setName(ETMessages.ETInternalDatasourceImporterWizard_0);

		FilteredDatasourceFolder newFolder = doCreateFilteredDataSourceFolder(
				root, folder);

		for (Object subFolder : folder.getSubFolders()) {
			if (subFolder instanceof ServerFolder) {
				newFolder.getSubFolders().add(
						createFilteredDataSourceFolder(newFolder,
								(ServerFolder) subFolder));
			}
		}

		for (Object serverId : folder.getSIDs()) {
			if (serverId instanceof ServerIdentifier) {
				// The cast relies on createDatasourceImporter. Servers filtered out at parse time
				// return null here and are left out of the folder.
				if (((ETInternalDatasourceImporter)this.getDatasourceImporter()).getImportableDatasource((ServerIdentifier) serverId) != null) {
					newFolder.getDatasources().add(((ETInternalDatasourceImporter)this.getDatasourceImporter()).getImportableDatasource((ServerIdentifier) serverId));
				}
			}
		}

		// Leaf folders are not registered, so getFilteredDatasourceFolder returns null for them.
		if (!folder.getSubFolders().isEmpty()) {
			filteredFoldersMap.put(folder, newFolder);
		}

		// Set only after the subfolders and datasources have been added.
		newFolder.setFolderSize(newFolder.getAllDatasources().size());

		return newFolder;
	}

	/**
	 * Returns a new {@link FilteredDatasourceFolder}
	 * 
	 * @param parent the parent folder
	 * @param folder element to filter
	 * @return a {@link FilteredDatasourceFolder}
	 */
	protected FilteredDatasourceFolder doCreateFilteredDataSourceFolder(
			FilteredDatasourceFolder parent, Object folder) {
		return new FilteredDatasourceFolder(parent, folder);
	}

	/**
	 * Returns a filtered {@link FilteredDatasourceFolder} associated with a
	 * {@link ServerFolder}
	 * 
	 * @param folder return the corresponding filtered folder
	 * @return a {@link FilteredDatasourceFolder}
	 */
	public FilteredDatasourceFolder getFilteredDatasourceFolder(ServerFolder folder) {
		return filteredFoldersMap.get(folder);
	}

	protected Collection<FilteredDatasourceFolder> getFilteredDataSourceFolders() {
		Collection<FilteredDatasourceFolder> folderColl = Collections
				.emptyList();
		if (getServerManager() != null) {
			// Rebuilt when no tree exists yet or the manager's root folder has changed.
			if (root == null
					|| !root.getElement().equals(
							getServerManager().getRootFolder())){
				root = createFilteredDataSourceFolder(null,
						getServerManager().getRootFolder());
			}

			if (root != null) {
				folderColl = new ArrayList<FilteredDatasourceFolder>();
				folderColl.add(root);
			}


		}
		
		return folderColl;
	}

	@Override
	protected boolean shouldCreateDestinationPage() {
		// Destination folders mirror the source tree through populateServerFolders, so no
		// destination page is shown.
		return false;
	}
}
