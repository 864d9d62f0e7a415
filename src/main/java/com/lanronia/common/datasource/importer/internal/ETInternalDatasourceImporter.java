package com.lanronia.common.datasource.importer.internal;

import com.lanronia.common.datasource.core.ETCommonDatasourceContributorsProvider;
import com.lanronia.common.datasource.importer.exceptions.DatasourceImportException;
import com.lanronia.common.datasource.importer.intf.IETDatasourceImporter;
import com.lanronia.common.datasource.importer.intf.IETImportableDatasource;
import com.lanronia.dbconnection.JdbcDriver;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.manager.ServerManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of a {@link IETDatasourceImporter} importing the datasources of a server manager
 * 
 *  This implementation is associated with a {@link ETInternalDatasourceImporterWizard}
 */
public class ETInternalDatasourceImporter implements
		IETDatasourceImporter {

	
	/**
	 * A map storing imported datasource elements, indexed by their server identifier
	 */
	protected Map<ServerIdentifier, IETImportableDatasource> datasourcesMap;

	/**
	 * Source of the datasources; the importer only reads from it.
	 */
	protected final ServerManager manager;

	/**
	 * Constructor
	 * 
	 * @param manager a {@link ServerManager}
	 */
	public ETInternalDatasourceImporter(ServerManager manager) {
		this.manager = manager;
		datasourcesMap = new HashMap<ServerIdentifier, IETImportableDatasource>();
	}

	/**
	 * This importer supplies no drivers of its own. Datasources resolve their driver through the
	 * manager's driver manager.
	 */
	public Map<String, JdbcDriver> getDrivers() {
		return Collections.emptyMap();
	}

	/**
	 * The map is cleared first, so each parse reflects only the manager's current servers. The
	 * source is ignored. Array order follows HashMap iteration and is unspecified.
	 */
	public IETImportableDatasource[] parse(String source)
			throws DatasourceImportException {
		datasourcesMap.clear();
		loadDatasources(source);
		return datasourcesMap.values().toArray(new IETImportableDatasource[datasourcesMap.size()]);
	}

	public IETImportableDatasource[] getDiscovered() {
		try {
			// Null is passed because loadDatasources never reads the source. A failure yields the
			// empty array.
			return parse(null);
		} catch (DatasourceImportException e) {
			return emptyArray;
		}
	}
	
	/**
	 * Returns null for servers that were unlicensed or not present at the last parse.
	 */
	public IETImportableDatasource getImportableDatasource(ServerIdentifier sid){
		return datasourcesMap.get(sid);
	}

	/**
	 * Parses the server manager's datasource list to create importable datasources 
	 * for the licensed platforms
	 * 
	 * @param source unused
	 */
	protected void loadDatasources(String source) {
		for (Object serverIdentifier : manager.getAllServers()) {
			// getAllServers is untyped, so entries that are not ServerIdentifier are skipped.
			if (serverIdentifier instanceof ServerIdentifier) {
				ServerIdentifier serverId = (ServerIdentifier) serverIdentifier;
				ETInternalImportableDatasource importableDatasource = new ETInternalImportableDatasource(
						manager, serverId);

				// Only licensed platforms are kept. Other servers never reach the wizard's folder
				// tree.
				if (ETCommonDatasourceContributorsProvider.getContributorsProvider().getDatasourceLicenseManager().isPlatformLicensed(importableDatasource.getServerType())){
					datasourcesMap.put(serverId, importableDatasource);
				}
			}
		}
	}

}
