package com.lanronia.common.datasource.core.support;

/**
 * A datasource of the explorer, read from the options of its server identifier.
 */
public interface IETDatasource {

	/**
	 * @return the server identifier behind this datasource
	 */
	public Object getData();

	public String getServerName();

	/**
	 * @return the port, or 0 when none is set
	 */
	public int getServerPort();

	public boolean isServiceName();

	public String getService();

	public String getUsername();

	public String getPassword();

	public boolean getAutoConnect();
}
