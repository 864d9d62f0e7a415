package com.lanronia.common.datasource.importer.ui.wizards;

import com.lanronia.common.datasource.importer.intf.IETImportableDatasource;

import java.util.Set;

import org.eclipse.ui.IImportWizard;

/**
 * interface for ET datasource import wizards
 */
public interface IETImportWizard extends IImportWizard
{
	/**
	 * Returns the set of datasources
	 * 
	 * @return the set of datasources
	 */
	public Set<IETImportableDatasource> getDatasources();

	/**
	 * Sets the set of datasources
	 * 
	 * @param datasources
	 *            - set of datasources
	 */
	public void setDatasources(Set<IETImportableDatasource> datasources);

	/**
	 * Gets the location the server should use for this command, exactly what that means depends on the importer
	 * currently being used.
	 * 
	 * @return the path to the source, dependent on the importer
	 */
	public String getServerFolderPath();

	/**
	 * Sets the server path for the server to use when importing.
	 * 
	 * @param serverFolderPath
	 *            the server path to use
	 */
	public void setServerFolderPath(String serverFolderPath);

	/**
	 * Gets the set of datasources selected by the user
	 * 
	 * @return the set of selected datasources
	 */
	public Set<IETImportableDatasource> getSelectedDatasources();
}
