package com.lanronia.dbconnection.manager;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;

import java.util.Collection;

/**
 * Holds servers (datasources) in a tree of folders, with the drivers they use.
 */
public interface ServerManager {

	/**
	 * @return a new option list holding every option a server can have, with default values
	 */
	public ServerOptionList createNewServerOptions();

	public JdbcDriverManager getJdbcDriverManager();

	public ServerFolder getRootFolder();

	/**
	 * @throws DuplicateNameException when parent already has a sub folder of that name
	 */
	public ServerFolder createServerFolder(ServerFolder parent, String name) throws DuplicateNameException;

	/**
	 * @return the server whose DatasourceName is name, ignoring case, or null
	 */
	public ServerIdentifier getServer(String name);

	public Collection<ServerIdentifier> getAllServers();

	public ServerOptionList getServerOptions(ServerIdentifier sid);

	public ServerFolder getServerFolder(ServerIdentifier sid);

	public String getServerDisplayText(ServerIdentifier sid);

	/**
	 * @return the discovery for this server type, or null where the type has none
	 */
	public AutoDiscover getAutoDiscover(EnumServerType serverType);
}
