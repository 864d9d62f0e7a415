/*
 * Builds the XML importer's list of importable datasources from the servers already loaded into
 * its manager, without parsing the source string. Each ServerIdentifier the manager returns is
 * wrapped in an ETXMLImportableDatasource. The datasource is kept only if its server type's
 * platform is licensed, and it is given the URI the manager recorded when it loaded that server.
 * The manager must be an ETXMLEmfServerManager, or the cast below throws.
 */
package com.lanronia.common.datasource.importer.internal.xml;

import com.lanronia.common.datasource.core.ETCommonDatasourceContributorsProvider;
import com.lanronia.common.datasource.importer.internal.ETInternalDatasourceImporter;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.manager.ServerManager;

import org.eclipse.emf.common.util.URI;

public class ETXMLDatasourceImporter extends ETInternalDatasourceImporter
{

	public ETXMLDatasourceImporter(ServerManager aManager)
	{
		super(aManager);
	}

	@Override
	protected void loadDatasources(String source)
	{
		//XML Importer has to override the original loadDatasources method
		//In this instance, the ServerManager is an ETXMLEmfServerManager
		
			for (Object currentObject : manager.getAllServers())
			{
				// Entries of any other type are skipped.
				if (currentObject instanceof ServerIdentifier) {
					ServerIdentifier currentSID = (ServerIdentifier)currentObject;
					ETXMLImportableDatasource currentDatasource = new ETXMLImportableDatasource(manager,currentSID);
					
					if (ETCommonDatasourceContributorsProvider.getContributorsProvider().getDatasourceLicenseManager().isPlatformLicensed(currentDatasource.getServerType())){

						// lookupURI returns null for an identifier that was not loaded through
						// ETXMLEmfServerManager.load.
						URI uri = ((ETXMLEmfServerManager) manager).lookupURI(currentSID);
						
						currentDatasource.setUri(uri);

						// Keyed by identifier, so an equal identifier seen later replaces the
						// earlier entry.
						datasourcesMap.put(currentSID, currentDatasource);
					}
				}
			}
		}

}
