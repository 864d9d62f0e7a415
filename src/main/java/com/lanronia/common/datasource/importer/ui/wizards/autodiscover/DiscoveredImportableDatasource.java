/*
 * Wraps another importable datasource and tags it with a discovery type. Every interface method
 * forwards to the wrapped object, so reads and writes of driver, name, folder, server type and
 * properties all act on that one wrapped instance. Only the type is kept here, and it can be
 * replaced after construction.
 */
package com.lanronia.common.datasource.importer.ui.wizards.autodiscover;

import com.lanronia.common.datasource.importer.intf.IETImportableDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.JdbcDriver;
import com.lanronia.dbconnection.manager.ExtendedServerOptionList;
import com.lanronia.dbconnection.manager.ServerFolder;
import com.lanronia.dbconnection.manager.ServerOptionList;

public final class DiscoveredImportableDatasource implements IETImportableDatasource {

	//Our type of option - identifies the importable datasource as one that we've discovered
	private DiscoveredDatasourceType type;

	/**
	 * The wrapped datasource is set only by the constructor and has no setter, so every delegating
	 * call below reaches the same instance.
	 */
	private IETImportableDatasource importableDatasource;

	/**
	 * Neither argument is checked. The wrapped datasource must be non-null, because each
	 * forwarding method dereferences it. A null type is simply stored.
	 */
	public DiscoveredImportableDatasource(IETImportableDatasource importableDatasource, DiscoveredDatasourceType type) {
		this.importableDatasource = importableDatasource;
		this.type = type;
	}

	public DiscoveredDatasourceType getType() {
		return type;
	}

	/**
	 * Changing the type leaves the wrapped datasource's own state untouched.
	 */
	public void setType(DiscoveredDatasourceType type) {
		this.type = type;
	}

	public IETImportableDatasource getImportableDatasource() {
		return importableDatasource;
	}

	public JdbcDriver getDriver() {
		return importableDatasource.getDriver();
	}

	public ExtendedServerOptionList getExtendedServerOptionList() {
		return importableDatasource.getExtendedServerOptionList();
	}

	public String getName() {
		return importableDatasource.getName();
	}

	public ServerFolder getServerFolder() {
		return importableDatasource.getServerFolder();
	}

	public ServerOptionList getServerOptionList() {
		return importableDatasource.getServerOptionList();
	}

	public EnumServerType getServerType() {
		return importableDatasource.getServerType();
	}

	/**
	 * Population runs on the wrapped datasource, so its results show through the forwarding
	 * getters.
	 */
	public void populate() {
		importableDatasource.populate();
	}

	public void setDriver(JdbcDriver driver) {
		importableDatasource.setDriver(driver);
	}

	public void setName(String name) {
		importableDatasource.setName(name);
	}

	public void setProperty(String propertyName, String value) {
		importableDatasource.setProperty(propertyName, value);
	}

	public void setServerFolder(ServerFolder serverFolder) {
		importableDatasource.setServerFolder(serverFolder);
	}

	public void setServerType(EnumServerType serverType) {
		importableDatasource.setServerType(serverType);
	}
}
