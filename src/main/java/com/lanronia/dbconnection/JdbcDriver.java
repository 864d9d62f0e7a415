package com.lanronia.dbconnection;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * A JDBC driver definition: its name, driver class, server type and the jars that hold it, with
 * the driver manager's selector that turns those jars into a class loader.
 */
public class JdbcDriver {

	private final String name;
	private final String className;
	private final EnumServerType serverType;
	private final Function<URL[], ClassLoader> classLoaderSelector;
	private final List<URL> jars = new ArrayList<URL>();

	public JdbcDriver(String name, String className, EnumServerType serverType, Function<URL[], ClassLoader> classLoaderSelector) {
		this.name = name;
		this.className = className;
		this.serverType = serverType;
		this.classLoaderSelector = classLoaderSelector;
	}

	public void addJar(URL jar) {
		jars.add(jar);
	}

	public String getName() {
		return name;
	}

	public String getClassName() {
		return className;
	}

	public EnumServerType getServerType() {
		return serverType;
	}

	@Override
	public String toString() {
		return name;
	}
}
