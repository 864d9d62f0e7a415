package com.lanronia.common.datasource.importer.internal;

import com.lanronia.common.datasource.importer.intf.IETImportableDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.JdbcDriver;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.manager.ExtendedServerOptionList;
import com.lanronia.dbconnection.manager.ServerFolder;
import com.lanronia.dbconnection.manager.ServerManager;
import com.lanronia.dbconnection.manager.ServerOption;
import com.lanronia.dbconnection.manager.ServerOptionList;

/**
 *
 * Importable datasource for {@link ETInternalDatasourceImporter}
 *
 * This datasource corresponds to a {@link ServerIdentifier}
 * 
 */
public class ETInternalImportableDatasource implements IETImportableDatasource {

	private final ServerManager manager;
	private final ServerIdentifier sid;
	private ServerFolder folder;
	private boolean userPwdStripped;

	/**
	 * Constructor
	 * @param dsManager a {@link ServerManager}
	 * @param serverId a {@link ServerIdentifier}
	 */
	public ETInternalImportableDatasource(ServerManager dsManager, ServerIdentifier serverId) {
		manager = dsManager;
		sid = serverId;

		// The first getServerOptionList clears the stored credentials and sets this flag.
		userPwdStripped = false;
	}

	public JdbcDriver getDriver() {

		// The driver is looked up by name on every call rather than cached.
		return manager.getJdbcDriverManager().get(sid.getJdbcDriverName());
	}

	public ExtendedServerOptionList getExtendedServerOptionList() {

		return sid.getExtendedOptionList();
	}

	public ServerFolder getServerFolder() {

		// A folder set through setServerFolder takes precedence over the folder the source manager
		// records for this server.
		return ((folder != null) ? folder : manager.getServerFolder(sid));
	}

	public ServerOptionList getServerOptionList() {

		ServerOptionList options = manager.getServerOptions(sid);

		// Clearing happens at most once per instance, because the flag is set afterwards.
		if (!userPwdStripped) {

			// clear the username and password from the saved server id's
			// options

			ServerOption option = options.getServerOption("DefaultUserId");
			if (option != null)
				option.setValue(""); //$NON-NLS-1$

			option = options.getServerOption("DefaultPassword");
			if (option != null)
				option.setValue(""); //$NON-NLS-1$

			// turn off autoconnect since the password has been cleared
			option = options.getServerOption("AutoConnect");
			if (option != null)
				option.setValue(Boolean.FALSE);

			userPwdStripped = true;
		}

		return options;
	}

	public EnumServerType getServerType() {

		return sid.getServerType();
	}

	public void populate() {

	}

	/**
	 * Ignored, because the driver always comes from the server identifier.
	 */
	public void setDriver(JdbcDriver driver) {

	}

	/**
	 * Ignored, because options come from the manager rather than from properties.
	 */
	public void setProperty(String propertyName, String propertyValue) {

	}

	public void setServerFolder(ServerFolder serverFolder) {

		folder = serverFolder;
	}

	public void setServerType(EnumServerType serverType) {

	}

	/**
	 * Assumes the DatasourceName option exists. setName, by contrast, tolerates its absence.
	 */
	public String getName() {

		// return the name (datasource alias) of the connection

		return (String) getServerOptionList().
			getServerOption("DatasourceName").getValue();
	}

	/**
	 * Writes through the options list returned by getServerOptionList.
	 */
	public void setName(String name) {
		ServerOption option = getServerOptionList().
		getServerOption("DatasourceName");
		if (option != null){
			option.setValue(name);
		}
	}
}
