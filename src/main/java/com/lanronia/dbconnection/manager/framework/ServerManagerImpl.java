/*
 * Keeps folders and servers in memory. addServer copies the caller's options over a full set of
 * defaults, rejects a DatasourceName already taken (ignoring case), fills a missing
 * UniqueIdentifier, then records the server in its folder, in the server-to-folder map and in the
 * server list. Name lookups scan that list and compare display text, which is the DatasourceName
 * value. The subclasses shown pass a root name to the protected constructor and then fill the tree
 * through addServer. Only ORACLE gets an AutoDiscover.
 */
package com.lanronia.dbconnection.manager.framework;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.manager.AutoDiscover;
import com.lanronia.dbconnection.manager.DuplicateNameException;
import com.lanronia.dbconnection.manager.ExtendedServerOptionList;
import com.lanronia.dbconnection.manager.JdbcDriverManager;
import com.lanronia.dbconnection.manager.ServerFolder;
import com.lanronia.dbconnection.manager.ServerOption;
import com.lanronia.dbconnection.manager.ServerOptionList;
import com.lanronia.dbconnection.manager.ServerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A server manager that keeps its folders and servers in memory.
 */
public class ServerManagerImpl implements ServerManager {

	/**
	 * Every option a server has, with its default value.
	 */
	private static final Object[][] DEFAULT_OPTIONS = { { "DatasourceName", null }, { "DBMSType", null }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "DBMSComputerName", null }, { "DBMSComputerPort", null }, { "DBMSServerServiceName", null }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "IsServiceName", Boolean.FALSE }, { "DefaultUserId", null }, { "DefaultPassword", null }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "DefaultDatabase", null }, { "RemoteDBName", null }, { "Default Schema", null }, { "ServerAlias", null }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			{ "DefaultAuthenticationMode", null }, { "TrustedConnection", Integer.valueOf(0) }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "AutoConnect", Boolean.FALSE }, { "JDBCDriver", null }, { "JDBCDriverClass", null }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "UniqueIdentifier", null } }; //$NON-NLS-1$

	/**
	 * addServer is the only method here that adds to these three, and it always adds to all of
	 * them together.
	 */
	private final ServerFolder rootFolder;
	private final List<ServerIdentifier> servers = new ArrayList<ServerIdentifier>();
	private final Map<ServerIdentifier, ServerFolder> serverFolders = new HashMap<ServerIdentifier, ServerFolder>();
	/**
	 * Not final so that setJdbcDriverManager can replace it, as EmfServerManager does to share one
	 * driver manager.
	 */
	private JdbcDriverManager jdbcDriverManager = new JdbcDriverManager();

	public ServerManagerImpl() {
		this("Data Sources"); //$NON-NLS-1$
	}

	/**
	 * @param rootName the name of the root folder
	 */
	protected ServerManagerImpl(String rootName) {
		// A null parent keeps the root out of any sub folder list.
		rootFolder = new ServerFolder(null, rootName);
	}

	public ServerOptionList createNewServerOptions() {
		ServerOptionList options = new ServerOptionList();
		// setCustomOption appends to an empty list, so the options come out in DEFAULT_OPTIONS
		// order, and each call builds new ServerOption objects that callers may change freely.
		for (Object[] option : DEFAULT_OPTIONS) {
			options.setCustomOption((String) option[0], option[1]);
		}
		return options;
	}

	public JdbcDriverManager getJdbcDriverManager() {
		return jdbcDriverManager;
	}

	public void setJdbcDriverManager(JdbcDriverManager jdbcDriverManager) {
		this.jdbcDriverManager = jdbcDriverManager;
	}

	public ServerFolder getRootFolder() {
		return rootFolder;
	}

	public ServerFolder createServerFolder(ServerFolder parent, String name) throws DuplicateNameException {
		// Only direct children are checked, with case-sensitive equals, so "Prod" and "prod" may
		// sit under one parent.
		if (parent.getSubFolder(name) != null) {
			throw new DuplicateNameException(name);
		}
		return new ServerFolder(parent, name);
	}

	/**
	 * Registers a server with a copy of the given options in the folder (the root when null). A
	 * server without a UniqueIdentifier gets a new one.
	 *
	 * @throws DuplicateNameException when a server of that DatasourceName exists
	 */
	public ServerIdentifier addServer(ServerOptionList options, ServerFolder folder, ExtendedServerOptionList extendedOptions)
			throws DuplicateNameException {
		// Starting from the defaults guarantees that DatasourceName and UniqueIdentifier exist in
		// copy, so the getServerOption calls below never return null; caller options overwrite by
		// name and unknown names are appended.
		ServerOptionList copy = createNewServerOptions();
		for (ServerOption option : options) {
			copy.setCustomOption(option.getName(), option.getValue());
		}
		// A DatasourceName that is not a String throws ClassCastException here.
		String name = (String) copy.getServerOption("DatasourceName").getValue(); //$NON-NLS-1$
		// Example: with "Prod" registered, "PROD" is rejected, because getServer ignores case. A
		// null name matches no server there, so it is never rejected.
		if (getServer(name) != null) {
			throw new DuplicateNameException(name);
		}
		if (copy.getServerOption("UniqueIdentifier").getValue() == null) { //$NON-NLS-1$
			copy.setCustomOption("UniqueIdentifier", UUID.randomUUID().toString()); //$NON-NLS-1$
		}
		// The server holds copy, not the caller's list, so later changes to the caller's options
		// do not reach it.
		ServerIdentifier sid = new ServerIdentifier(copy, extendedOptions);
		ServerFolder target = folder != null ? folder : rootFolder;
		target.getSIDs().add(sid);
		serverFolders.put(sid, target);
		servers.add(sid);
		return sid;
	}

	public ServerIdentifier getServer(String name) {
		for (ServerIdentifier sid : servers) {
			// A null DatasourceName gives the text "null", through String.valueOf.
			if (getServerDisplayText(sid).equalsIgnoreCase(name)) {
				return sid;
			}
		}
		return null;
	}

	public List<ServerIdentifier> getAllServers() {
		// The live list, in the order servers were added.
		return servers;
	}

	public ServerOptionList getServerOptions(ServerIdentifier sid) {
		// The options held by the server, which is the copy made in addServer.
		return sid.getOptions();
	}

	public ServerFolder getServerFolder(ServerIdentifier sid) {
		// Null for a server that was not added through this manager.
		return serverFolders.get(sid);
	}

	public String getServerDisplayText(ServerIdentifier sid) {
		return String.valueOf(sid.getOptions().getServerOption("DatasourceName").getValue()); //$NON-NLS-1$
	}

	public AutoDiscover getAutoDiscover(EnumServerType serverType) {
		// Each call builds a new TnsNamesAutoDiscover, which reads tnsnames.ora again when it is
		// constructed.
		return serverType == EnumServerType.ORACLE ? new TnsNamesAutoDiscover() : null;
	}
}
