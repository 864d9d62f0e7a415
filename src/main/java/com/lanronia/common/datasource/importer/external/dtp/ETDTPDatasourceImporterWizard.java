/*
 * Supplies the generic external datasource importer wizard with its DTP-specific parts by
 * overriding three hooks: one creates the importer that reads the workspace's connection profile
 * files, and two return the localized page name and title from ETMessages.
 */
package com.lanronia.common.datasource.importer.external.dtp;

import com.lanronia.common.datasource.importer.external.ETExternalDatasourceImporterWizard;
import com.lanronia.common.datasource.importer.intf.IETDatasourceImporter;

/**
 * @see ETExternalDatasourceImporterWizard
 */
public class ETDTPDatasourceImporterWizard extends ETExternalDatasourceImporterWizard {

    /**
	 * @see com.lanronia.common.datasource.importer.external.ETExternalDatasourceImporterWizard#createDatasourceImporter()
	 */
	protected IETDatasourceImporter createDatasourceImporter() {
		// Each call makes a fresh importer, and each importer keeps its own driver map, which is
		// loaded during parse.
		return new ETEclipseDTPDatasourceImporter();
	}

	/**
	 * @see com.lanronia.common.datasource.importer.external.ETExternalDatasourceImporterWizard#getPageName()
	 */
	protected String getPageName() {
		return ETMessages.ETDTPDatasourceImporterWizard_0;
	}

	/**
	 * @see com.lanronia.common.datasource.importer.external.ETExternalDatasourceImporterWizard#getTitle()
	 */
	protected String getTitle() {
		return ETMessages.ETDTPDatasourceImporterWizard_1;
	}
}
