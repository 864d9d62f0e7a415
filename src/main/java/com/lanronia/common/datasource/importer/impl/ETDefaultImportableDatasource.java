package com.lanronia.common.datasource.importer.impl;

import com.lanronia.common.datasource.core.ETExplorerManager;
import com.lanronia.common.datasource.importer.intf.IETImportableDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.JdbcDriver;
import com.lanronia.dbconnection.manager.ExtendedServerOptionList;
import com.lanronia.dbconnection.manager.ServerFolder;
import com.lanronia.dbconnection.manager.ServerOptionList;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * Default implementation of a {@link IETImportableDatasource}
 * 
 */
public class ETDefaultImportableDatasource implements IETImportableDatasource {

	/**
	 * Option name for the password. It matches the option cleared in
	 * ETInternalImportableDatasource.
	 */
	public static final String DEFAULT_PASSWORD = "DefaultPassword";
	
	/**
	 * The folder in which the importable datasource will be created
	 */
	private ServerFolder serverFolder;

	/**
	 * The server option list holding the datasource properties
	 */
	private ServerOptionList serverOptionList;

	/**
	 * The extended optionlist containing properties that are not part of the
	 * regular server option list
	 */
	private ExtendedServerOptionList extendedServerOptionList;

	/**
	 * The {@link JdbcDriver} for this Importable Datasource
	 */
	private JdbcDriver jdbcDriver;

	/**
	 * The server type of this importable datasource
	 */
	private EnumServerType serverType;

	/**
	 * Name of the folder where datasource properties files storing JDBC
	 * connection url strings are located.
	 */
	public static final String FOLDER_PATH_JDBC = "\\JDBCDatasourceProperties";

	/**
	 * Identifier of JDBC connection url string Property in the Folder.
	 */
	public static final String JDBC_CONN_URL = "JDBCConnectionUrl";
	
	/**
	 * A map used to store datasource properties before population when
	 * importing from a general purpose datasource file
	 */
	protected HashMap<String, String> properties;

	/**
	 * Options come from the application-wide server manager, so ETExplorerManager must be
	 * initialised before construction. The properties map starts empty.
	 */
	public ETDefaultImportableDatasource() {
		properties = new HashMap<String, String>();
		serverOptionList = ETExplorerManager.getInstance().getServerManager()
				.createNewServerOptions();
		extendedServerOptionList = new ExtendedServerOptionList(
				new ArrayList<>());
	}

	/**
	 * Returns the extended options list
	 * 
	 * @return an {@link ExtendedServerOptionList}
	 */
	public ExtendedServerOptionList getExtendedServerOptionList() {
		return extendedServerOptionList;
	}

	/**
	 * Null until setServerFolder is called.
	 */
	public ServerFolder getServerFolder() {
		return serverFolder;
	}

	public void setServerFolder(ServerFolder folder) {
		serverFolder = folder;
	}

	public ServerOptionList getServerOptionList() {
		return serverOptionList;
	}

	/**
	 * A later value for the same name replaces the earlier one. Subclasses read the values only in
	 * populate.
	 */
	public void setProperty(String propertyName, String propertyValue) {
		properties.put(propertyName, propertyValue);
	}

	public EnumServerType getServerType() {
		return serverType;
	}
	
	/**
	 * Null until setDriver is called.
	 */
	public JdbcDriver getDriver(){
		return jdbcDriver;
	}
	
	public void setDriver(JdbcDriver driver){
		jdbcDriver = driver;
	}
	
	public void setServerType(EnumServerType serverType){
		this.serverType = serverType;
	}
	
	/**
	 * Populates the server options from the stored properties; does nothing
	 * by default
	 */

	public void populate() {

	}

	/**
	 * This type keeps no name: getName always returns null and setName ignores its argument.
	 */
	public String getName() {
		return null;
	}
	
	public void setName(String name){

	}
}
