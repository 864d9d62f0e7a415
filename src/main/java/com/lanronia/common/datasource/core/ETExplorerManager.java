package com.lanronia.common.datasource.core;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.JdbcDriver;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.manager.AutoDiscover;
import com.lanronia.dbconnection.manager.DuplicateNameException;
import com.lanronia.dbconnection.manager.ExtendedServerOptionList;
import com.lanronia.dbconnection.manager.ServerFolder;
import com.lanronia.dbconnection.manager.ServerOptionList;
import com.lanronia.dbconnection.manager.framework.ServerManagerImpl;
import com.lanronia.dbconnection.manager.framework.TnsNamesAutoDiscover;
import com.lanronia.dbconnection.manager.framework.emf.EmfServerManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.emf.common.util.URI;

/**
 * The application's datasources: its one server manager, the drivers filtered out of imports,
 * and registration.
 */
public final class ETExplorerManager {

	private static final ETExplorerManager INSTANCE = new ETExplorerManager();

	private final ServerManagerImpl serverManager = new ServerManagerImpl();

	private final Set<String> driverFilterSet = new HashSet<String>();

	private ETExplorerManager() {
	}

	public static ETExplorerManager getInstance() {
		return INSTANCE;
	}

	public ServerManagerImpl getServerManager() {
		return serverManager;
	}

	/**
	 * @return the live set of driver name fragments; a driver whose name contains one is not
	 *         imported as it is
	 */
	public Set<String> getDriverFilterSet() {
		return driverFilterSet;
	}

	public JdbcDriver recommendDriver(String name, String className, String alias, String protocol, EnumServerType serverType) {
		return serverManager.getJdbcDriverManager().recommendDriver(name, className, alias, protocol, serverType);
	}

	/**
	 * Registers a datasource with these options in the folder.
	 *
	 * @throws DuplicateNameException when its name is taken
	 */
	public IETDatasource addDatasource(ServerOptionList options, ServerFolder folder, ExtendedServerOptionList extendedOptions)
			throws DuplicateNameException {
		return new ETDatasourceImpl(serverManager.addServer(options, folder, extendedOptions));
	}

	/**
	 * Registers the datasource defined by the file at uri in the root folder, under its own name
	 * and unique identifier, with the given credentials.
	 *
	 * @return the datasource, or null when the file cannot be read
	 * @throws DuplicateNameException when its name is taken
	 */
	public IETDatasource addDatasource(URI uri, String user, String password) throws DuplicateNameException {
		ServerOptionList options = serverManager.createNewServerOptions();
		if (!EmfServerManager.readDefinition(uri, options)) {
			return null;
		}
		options.setCustomOption("DefaultUserId", user); //$NON-NLS-1$
		options.setCustomOption("DefaultPassword", password); //$NON-NLS-1$
		return addDatasource(options, null, new ExtendedServerOptionList(new ArrayList<>()));
	}

	/**
	 * The connection data of an alias: for ORACLE the host, port and service name or SID of the
	 * tnsnames.ora entry; null for other types and unknown aliases.
	 */
	public IETDatasource getAliasData(EnumServerType serverType, String alias) {
		AutoDiscover autoDiscover = serverManager.getAutoDiscover(serverType);
		if (!(autoDiscover instanceof TnsNamesAutoDiscover) || !autoDiscover.findServers().contains(alias)) {
			return null;
		}
		TnsNamesAutoDiscover tnsNames = (TnsNamesAutoDiscover) autoDiscover;
		ServerIdentifier sid = new ServerIdentifier();
		ServerOptionList options = sid.getOptions();
		String serviceName = tnsNames.getParameter(alias, "SERVICE_NAME"); //$NON-NLS-1$
		options.setCustomOption("DatasourceName", alias); //$NON-NLS-1$
		options.setCustomOption("DBMSType", serverType.getClassName()); //$NON-NLS-1$
		options.setCustomOption("DBMSComputerName", tnsNames.getParameter(alias, "HOST")); //$NON-NLS-1$ //$NON-NLS-2$
		options.setCustomOption("DBMSComputerPort", tnsNames.getParameter(alias, "PORT")); //$NON-NLS-1$ //$NON-NLS-2$
		options.setCustomOption("IsServiceName", Boolean.valueOf(serviceName != null)); //$NON-NLS-1$
		options.setCustomOption("DBMSServerServiceName", serviceName != null ? serviceName : tnsNames.getParameter(alias, "SID")); //$NON-NLS-1$ //$NON-NLS-2$
		sid.getPreConnectionDef().setServerAlias(alias);
		return new ETDatasourceImpl(sid);
	}
}
