package com.lanronia.common.datasource.core;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.manager.ServerOption;

/**
 * A datasource backed by a server identifier. Option values may be typed or text (as read from a
 * definition file).
 */
public class ETDatasourceImpl implements IETDatasource {

	private final ServerIdentifier sid;

	public ETDatasourceImpl(ServerIdentifier sid) {
		this.sid = sid;
	}

	private String option(String name) {
		ServerOption option = sid.getOptions().getServerOption(name);
		return option == null || option.getValue() == null ? null : option.getValue().toString();
	}

	public Object getData() {
		return sid;
	}

	public String getServerName() {
		return option("DBMSComputerName"); //$NON-NLS-1$
	}

	public int getServerPort() {
		String port = option("DBMSComputerPort"); //$NON-NLS-1$
		return port == null || !port.trim().matches("\\d+") ? 0 : Integer.parseInt(port.trim()); //$NON-NLS-1$
	}

	public boolean isServiceName() {
		return Boolean.parseBoolean(option("IsServiceName")); //$NON-NLS-1$
	}

	public String getService() {
		return option("DBMSServerServiceName"); //$NON-NLS-1$
	}

	public String getUsername() {
		return option("DefaultUserId"); //$NON-NLS-1$
	}

	public String getPassword() {
		return option("DefaultPassword"); //$NON-NLS-1$
	}

	public boolean getAutoConnect() {
		return Boolean.parseBoolean(option("AutoConnect")); //$NON-NLS-1$
	}
}
