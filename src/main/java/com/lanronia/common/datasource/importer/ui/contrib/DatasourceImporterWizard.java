package com.lanronia.common.datasource.importer.ui.contrib;

import com.lanronia.common.datasource.importer.intf.IETDatasourceImporter;
import com.lanronia.common.datasource.importer.intf.IETImportableDatasource;

import java.util.Set;

import org.eclipse.ui.IWorkbenchWizard;

/**
 * The external plugins import wizards which would like to be registered in the Datasources Explorer should implement this interface. This
 * wizard should use a {@link DatasourceImportDestinationPage} wizard page to get the datasources folder destination path where datasources
 * should be registered.
 *
 */
public interface DatasourceImporterWizard extends IWorkbenchWizard {

	/**
	 * Returns the datasources importer used in the importer wizard.  
	 * @return an importer instance
	 */
	public IETDatasourceImporter getDatasourceImporter();

	/**
	 * Returns the datasources which have been discovered during import
	 * @return a set of datasources
	 */
	public Set<IETImportableDatasource> getImportableDatasources();

	/**
	 * Returns a set of datasources selected by the user in wizard pages.
	 * @return a set of selected datasources
	 */
	public Set<IETImportableDatasource> getSelectedImportableDatasources();
	
}
