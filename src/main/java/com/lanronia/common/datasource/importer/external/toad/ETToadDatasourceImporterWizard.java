/*
 * Hooks the Toad importer into the shared external-import wizard, giving it an importer and its
 * page name and title from ETMessages.
 */
package com.lanronia.common.datasource.importer.external.toad;

import com.lanronia.common.datasource.importer.external.ETExternalDatasourceImporterWizard;
import com.lanronia.common.datasource.importer.intf.IETDatasourceImporter;

public class ETToadDatasourceImporterWizard extends ETExternalDatasourceImporterWizard {

    @Override
    protected IETDatasourceImporter createDatasourceImporter() {
        // Each call returns a new importer, which keeps no state of its own.
        return new ETToadDatasourceImporter();
    }

    @Override
    protected String getPageName() {
        return ETMessages.ETToadDatasourceImporterWizard_0;
    }

    @Override
    protected String getTitle() {
        return ETMessages.ETToadDatasourceImporterWizard_1;
    }

}
