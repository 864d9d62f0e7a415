/*
 * Copies TOAD connection properties, collected as strings in the inherited properties map, into
 * the server option list when populate is called. A JDBC driver and the server type property must
 * be set before that call, because populate reads the driver's name and the server type text
 * without null checks. Trusted connections force AutoConnect on, and the choice between service
 * name and SID picks what goes into the service name option. The server type is resolved last, and
 * its class name becomes DBMSType.
 */
package com.lanronia.common.datasource.importer.external.toad;

import com.lanronia.common.datasource.importer.external.ETExternalImportableDatasource;
import com.lanronia.common.datasource.importer.external.dtp.ETEclipseDTPDatasourceImporter;
import com.lanronia.dbconnection.EnumServerType;

import org.apache.commons.lang.StringUtils;

/**
 *
 * Importable datasource populated from TOAD connection properties
 *
 */
public class ETToadImportedDatasource extends ETExternalImportableDatasource {
	/**
	 * Keys looked up in the properties map; they must match the names passed to setProperty by
	 * whatever reads the TOAD settings.
	 */
	public static final String	TOAD_DB_USERNAME					= "connection.username";
	public static final String	TOAD_DB_AUTOCONNECT					= "connection.autoconnect";
	public static final String	TOAD_DB_DATABASE_NAME				= "connection.name";
	public static final String	TOAD_DB_DATABASE					= "connection.database";
	public static final String	TOAD_DB_DATABASE_PATH				= "connection.path";
	public static final String	TOAD_DB_DATABASE_HOST				= "connection.host";
	public static final String	TOAD_DB_DATABASE_DEFAULT_SCHEMA		= "connection.default.schema";
	public static final String	TOAD_DB_DATABASE_PORT				= "connection.port";
	public static final String	TOAD_DB_DATABASE_SERVICE_NAME		= "connection.servicename";
	public static final String	TOAD_DB_DATABASE_SID				= "connection.sid";
	public static final String	TOAD_DB_DATABASE_CONNECT_AS			= "connection.connectas";
	public static final String	TOAD_DB_DATABASE_ALIAS				= "connection.alias";
	public static final String	TOAD_DB_DATABASE_ORACLEHOME			= "connection.oraclehome";
	public static final String	TOAD_DB_SERVER_TYPE					= "connection.servertype";
	public static final String	TOAD_DB_TRUSTED_CONNECTION			= "connection.trusted";
	
    public ETToadImportedDatasource(){
    }
	
    @Override
    public void populate() {

		getServerOptionList().setCustomOption("DefaultUserId", this.properties.get(TOAD_DB_USERNAME));
		getServerOptionList().getServerOption("AutoConnect").setValue(Boolean.FALSE);
		getServerOptionList().setCustomOption("DatasourceName",
				this.properties.get(TOAD_DB_DATABASE_NAME));
		getServerOptionList().setCustomOption("DefaultDatabase",
				this.properties.get(TOAD_DB_DATABASE));
		getServerOptionList().setCustomOption("RemoteDBName", this.properties.get(TOAD_DB_DATABASE));
		getServerOptionList().setCustomOption("DBMSComputerName",
				this.properties.get(TOAD_DB_DATABASE_HOST));
		getServerOptionList().setCustomOption("Default Schema",
				this.properties.get(TOAD_DB_DATABASE_DEFAULT_SCHEMA));
		getServerOptionList().setCustomOption("DBMSComputerPort",
				this.properties.get(TOAD_DB_DATABASE_PORT));
		getServerOptionList().setCustomOption("ServerAlias",
				this.properties.get(TOAD_DB_DATABASE_ALIAS));
		// Throws NullPointerException if setDriver was not called before populate.
		getServerOptionList().setCustomOption("JDBCDriver", this.getDriver().getName());
		getServerOptionList().setCustomOption("DefaultAuthenticationMode",
				this.properties.get(TOAD_DB_DATABASE_CONNECT_AS));
		// Boolean.valueOf yields true only for "true" in any case, so null or "yes" count as
		// untrusted: "TRUE" stores 1 and forces AutoConnect on, while "yes" stores 0 and defers to
		// the autoconnect property.
		String trusted = this.properties.get(TOAD_DB_TRUSTED_CONNECTION);
		getServerOptionList().getServerOption("TrustedConnection")
				.setValue((Boolean.valueOf(trusted)) ? Integer.valueOf(1)
						: Integer.valueOf(0));
		if (Boolean.valueOf(trusted)) {
			getServerOptionList().getServerOption("AutoConnect").setValue(Boolean.TRUE);
		}
		else {		
			getServerOptionList().getServerOption("AutoConnect").setValue(Boolean.valueOf(this.properties.get(TOAD_DB_AUTOCONNECT)));
		}
		
		// without a service name, the SID is stored in the service name option
		if (StringUtils.isEmpty(this.properties.get(TOAD_DB_DATABASE_SERVICE_NAME))) {
			getServerOptionList().getServerOption("IsServiceName").setValue(Boolean.FALSE);
			getServerOptionList().setCustomOption("DBMSServerServiceName",
					this.properties.get(TOAD_DB_DATABASE_SID));
		} else {
			getServerOptionList().getServerOption("IsServiceName").setValue(Boolean.TRUE);
			getServerOptionList().setCustomOption("DBMSServerServiceName",
					this.properties.get(TOAD_DB_DATABASE_SERVICE_NAME));
		}

		// Spaces are stripped before guessing, so "SQL Server" is passed as "SQLServer"; a missing
		// server type property throws NullPointerException here.
		EnumServerType serverType = ETEclipseDTPDatasourceImporter.guessServerType(this.properties.get(TOAD_DB_SERVER_TYPE)
				.replace(" ", ""));

		setServerType(serverType);

		// This must follow setServerType, since it reads the type just stored to get its class
		// name.
		getServerOptionList().setCustomOption("DBMSType", getServerType().getClassName());
    }
}
