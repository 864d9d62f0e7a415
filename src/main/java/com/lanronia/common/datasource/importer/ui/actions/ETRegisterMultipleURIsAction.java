/*
 * Registers imported datasources that arrive as XML-described entries. Entries flagged for copying
 * go through the inherited registration with schema pull-down forced on. All other entries first
 * register their driver from the entry's server options, then add a datasource directly from the
 * entry's URI.
 */
package com.lanronia.common.datasource.importer.ui.actions;

import com.lanronia.common.datasource.core.ETExplorerManager;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.importer.Activator;
import com.lanronia.common.datasource.importer.internal.xml.ETXMLImportableDatasource;
import com.lanronia.common.datasource.importer.intf.IETImportableDatasource;
import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dbconnection.manager.DuplicateNameException;

import java.util.Collection;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.Assert;

public class ETRegisterMultipleURIsAction extends
		ETRegisterMultipleDatasourcesAction {
	private static final Log LOG = ETLogFactory.getLog(Activator.getDefault(), ETRegisterMultipleURIsAction.class);

	public ETRegisterMultipleURIsAction(Collection<IETImportableDatasource> importableDatasources) {
		super(importableDatasources);
	}

	@Override
	protected IETDatasource registerDatasourceUsingInfo(IETImportableDatasource importableDatasource, boolean pulldownDatasourceSchema) {
		// The casts below depend on this check, so any other importable type fails here as an
		// assertion rather than later as a cast error.
		Assert.isTrue(importableDatasource instanceof ETXMLImportableDatasource);
		if (((ETXMLImportableDatasource)importableDatasource).isToCopy()) {
			// On this path the caller's pulldownDatasourceSchema argument is not used; true is
			// passed instead.
			return super.registerDatasourceUsingInfo(importableDatasource, true);
		} else {
			IETDatasource retVal = null;
			try {
				registerDriver(importableDatasource, importableDatasource.getServerOptionList());
				// Runs only after the driver has been registered, and passes empty strings for the
				// two remaining arguments.
				retVal = ETExplorerManager.getInstance().addDatasource(((ETXMLImportableDatasource)importableDatasource).getUri(), "", ""); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (DuplicateNameException e) {
				LOG.debug(ETMessages.ETRegisterMultipleDatasourcesAction_3);
				e.printStackTrace();
			}
			// Stays null when addDatasource threw DuplicateNameException, so the caller receives
			// null rather than an exception.
			return retVal;
		}
	}
}
