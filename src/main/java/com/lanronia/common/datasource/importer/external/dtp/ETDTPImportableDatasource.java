/*
 * Maps the flat property map of one DTP connection profile onto server options. The name,
 * database, credentials, driver ID and driver class become custom options, the auto-connect flag
 * goes into an AutoConnect option if one exists, and the URL becomes an extended option. The
 * server type is then guessed from the driver name, then the driver class, then the server name,
 * and the first guess other than generic JDBC wins. The importer sets every property before
 * calling populate, and assigns the driver only afterwards.
 */
package com.lanronia.common.datasource.importer.external.dtp;

import com.lanronia.common.datasource.importer.external.ETExternalImportableDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.manager.ServerOption;

/**
 * Class that is responsible for creating an importable datasource based on the
 * properties from the data source properties retrieved from the Eclipse Data
 * Tools Project.
 * 
 * @see ETExternalImportableDatasource
 */
public class ETDTPImportableDatasource extends ETExternalImportableDatasource {

	/**
	 * Set by the importer from the profile's name attribute, with each backslash replaced by an
	 * underscore.
	 */
	public static final String DTP_DATASOURCE_NAME = "datasource.name";
	/**
	 * This key and the keys after it are DTP property names, copied unchanged from the profile's
	 * property nodes.
	 */
	public static final String DTP_DB_USERNAME = "org.eclipse.datatools.connectivity.db.username";
	public static final String DTP_DB_PASSWORD = "org.eclipse.datatools.connectivity.db.password";
	public static final String DTP_DB_DATABASE_NAME = "org.eclipse.datatools.connectivity.db.databaseName";
	public static final String DTP_SERVER_NAME = "server.name";
	public static final String DTP_DB_DRIVER_NAME = "driverName";
	public static final String DTP_DB_DRIVER_CLASS = "org.eclipse.datatools.connectivity.db.driverClass";
	public static final String DTP_DB_DRIVER_ID = "org.eclipse.datatools.connectivity.driverDefinitionID";
	public static final String DTP_DB_CONNECTION_URL = "org.eclipse.datatools.connectivity.db.URL";
	/**
	 * The importer stores "true" only for a case-insensitive "Yes" attribute and "false"
	 * otherwise, so Boolean.valueOf reads it correctly.
	 */
	public static final String DTP_AUTO_CONNECT = "autoconnect";
	public static final String CONNECTION_PROPERTIES = "org.eclipse.datatools.connectivity.db.connectionProperties";
	
	public static final String FOLDER_PATH_JDBC_PROPERTIES = "\\JDBCDatasourceProperties\\JDBCCustomConnectionProperties";

	/**
	 * @see com.lanronia.common.datasource.importer.external.ETExternalImportableDatasource#populate()
	 */
	public void populate() {
		// Do the Custom Options
		getServerOptionList().setCustomOption("DatasourceName",
				properties.get(DTP_DATASOURCE_NAME));
		getServerOptionList().setCustomOption("DBMSComputerName",
				properties.get(DTP_DB_DATABASE_NAME));
		getServerOptionList().setCustomOption("DefaultUserId",
				properties.get(DTP_DB_USERNAME));
		getServerOptionList().setCustomOption("DefaultPassword",
				properties.get(DTP_DB_PASSWORD));
		getServerOptionList().setCustomOption("JDBCDriver",
				properties.get(DTP_DB_DRIVER_ID));
		getServerOptionList().setCustomOption("JDBCDriverClass",
				properties.get(DTP_DB_DRIVER_CLASS));

		// The option is only updated, never created; if it is missing, the flag is dropped. A
		// missing property gives Boolean.valueOf(null), which is false.
		ServerOption serverOption = getServerOptionList().getServerOption("AutoConnect");
		if (serverOption != null) {
			serverOption.setValue(Boolean.valueOf(properties.get(DTP_AUTO_CONNECT)));
		}

		// Set the connection URL
		getExtendedServerOptionList().setExtendedOption(
				"\\JDBCDatasourceProperties", "JDBCConnectionUrl",
				properties.get(DTP_DB_CONNECTION_URL));

		// Try to determine the server type
		EnumServerType serverType = EnumServerType.JDBC;

		// Try the driver name
		if (properties.get(DTP_DB_DRIVER_NAME) != null) {
			// Spaces are removed before the case-insensitive substring match in guessServerType,
			// so a name whose words are split by spaces can still contain a type's class name.
			serverType = ETEclipseDTPDatasourceImporter.guessServerType(
					properties.get(DTP_DB_DRIVER_NAME).replace(" ","")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Then the driver class
		if (EnumServerType.JDBC.equals(serverType)) {
            // No null check is needed here, because guessServerType returns JDBC for a null name.
            serverType = ETEclipseDTPDatasourceImporter.guessServerType(
					properties.get(DTP_DB_DRIVER_CLASS));
		}
		// Try the server name
		if (EnumServerType.JDBC.equals(serverType) && properties.get(DTP_SERVER_NAME) != null) {
			// This is the last fallback; if it also yields JDBC, the type stays generic JDBC.
			serverType = ETEclipseDTPDatasourceImporter.guessServerType(
					properties.get(DTP_SERVER_NAME).replace(" ","")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// DBMSType is read back from getServerType after it is set, so the custom option and the
		// stored type always agree.
		setServerType(serverType);
		getServerOptionList().setCustomOption(
				"DBMSType",
				getServerType().getClassName());
	}
}
