package com.lanronia.dbconnection.manager;

import java.util.Collection;

/**
 * Finds the servers of one server type that this machine can reach.
 */
public interface AutoDiscover {

	/**
	 * @return the names (aliases) of the servers found, or null
	 */
	public Collection<String> findServers();

	/**
	 * @return the host names found on the network, or null when this kind does not look for hosts
	 */
	public Collection<String> findHosts();
}
