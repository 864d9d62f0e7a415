package com.lanronia.common.datasource.importer.ui.wizards;

import com.lanronia.common.datasource.importer.intf.IETDatasourceImporter;

/**
 * Simple interface to allow ET import wizards to be used by the datasource importer framework.
 */
public interface IETDatasourceImportWizard extends IETImportWizard
{
	/**
	 * Sets the importer to use for this wizard.
	 * 
	 * @param importer
	 *            a valid {@link IETDatasourceImporter} implementation
	 */
	public void setImporter(IETDatasourceImporter importer);

	/**
	 * Returns the importer that is currently being used for this wizard.
	 * 
	 * @return the importer that is currently being used for this wizard
	 */
	public IETDatasourceImporter getImporter();

	/**
	 * Returns the file masks to use in the file selection dialog.
	 * 
	 * @param isToad
	 *            whether the masks are for Toad connection files rather than DTP server profiles
	 * @return accepted masks
	 */
	public String[] getFileMasks(boolean isToad);
}
