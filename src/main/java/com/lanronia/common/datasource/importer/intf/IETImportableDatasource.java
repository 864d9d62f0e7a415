package com.lanronia.common.datasource.importer.intf;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.JdbcDriver;
import com.lanronia.dbconnection.manager.ExtendedServerOptionList;
import com.lanronia.dbconnection.manager.ServerFolder;
import com.lanronia.dbconnection.manager.ServerOptionList;

/**
 * One datasource found by an importer, which the user can edit before it is registered with the
 * explorer.
 */
public interface IETImportableDatasource
{

	/**
	 * @return The parameters specified by the user with which the connection identifier would be created
	 */
	public ServerOptionList getServerOptionList();

	/**
	 * @return The server folder indicating the location of the datasource
	 *         importer discovers the parent folder while parsing
	 */
	public ServerFolder getServerFolder();

	/**
	 * @param serverFolder
	 *            Indicating the user specified location of the datasource. The
	 *            importer discovers the parent folder while parsing
	 */
	public void setServerFolder(ServerFolder serverFolder);

	/**
	 * @return the ExtendedserverOptionList object associated with this imported datasource
	 */
	public ExtendedServerOptionList getExtendedServerOptionList();

	/**
	 * @return the server type of the datasource
	 */
	public EnumServerType getServerType();
	/**
	 * @param serverType indicating the server type of the datasource under consideration
	 */
	public void setServerType(EnumServerType serverType);

	/**
	 * @return the driver specified for the datasource
	 */
	public JdbcDriver getDriver();
	/**
	 * @param driver specified for the datasource
	 */
	public void setDriver(JdbcDriver driver);

	/**
	 * Populate the importable datasource with the given information from the fields and prepare
	 * for the server manager registration process
	 */
	public void populate();

	/**
	 * @param propertyName indicating the field name in ServerOptionList
	 * @param propertyValue indicating the value corresponding to the given field name
	 */
	public void setProperty(String propertyName,String propertyValue);

	/**
	 * @param importName The name of the datasource as specified by the user in the wizard
	 */
	public void setName(String importName);
	/**
	 * @return name specified for the given datasource
	 */
	public String getName();





}
