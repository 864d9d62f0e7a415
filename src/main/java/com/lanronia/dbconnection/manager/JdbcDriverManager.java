package com.lanronia.dbconnection.manager;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.JdbcDriver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * The known JDBC drivers. It starts with the default driver of each server type, read from
 * default-drivers.txt beside this class (lines of server type|driver name|driver class).
 */
public class JdbcDriverManager {

	private final List<JdbcDriver> drivers = new ArrayList<JdbcDriver>();

	/**
	 * Loads a driver's jars in a class loader of their own, beneath the one of this library.
	 */
	private final Function<URL[], ClassLoader> classLoaderSelector = jars -> new URLClassLoader(jars,
			JdbcDriverManager.class.getClassLoader());

	public JdbcDriverManager() {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				JdbcDriverManager.class.getResourceAsStream("default-drivers.txt"), StandardCharsets.UTF_8))) { //$NON-NLS-1$
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				String[] fields = line.split("\\|"); //$NON-NLS-1$
				if (fields.length == 3 && !line.startsWith("#")) { //$NON-NLS-1$
					add(new JdbcDriver(fields[1], fields[2], EnumServerType.valueOf(fields[0]), classLoaderSelector));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the driver with this name, or null
	 */
	public JdbcDriver get(String name) {
		for (JdbcDriver driver : drivers) {
			if (driver.getName().equals(name)) {
				return driver;
			}
		}
		return null;
	}

	/**
	 * @return the drivers of this server type, in the order they were added
	 */
	public Set<JdbcDriver> getAll(EnumServerType serverType) {
		Set<JdbcDriver> result = new LinkedHashSet<JdbcDriver>();
		for (JdbcDriver driver : drivers) {
			if (driver.getServerType() == serverType) {
				result.add(driver);
			}
		}
		return result;
	}

	/**
	 * @return the first driver with this driver class, of any server type, or null
	 */
	public JdbcDriver getDriverFromClass(String className) {
		for (JdbcDriver driver : drivers) {
			if (driver.getClassName().equals(className)) {
				return driver;
			}
		}
		return null;
	}

	/**
	 * The driver a connection should use: the one of that name, else the first of the server type
	 * with that class, else the first of the server type. Alias and protocol do not narrow the
	 * choice, since every driver here connects over TCP/IP. Null when the type has no driver.
	 */
	public JdbcDriver recommendDriver(String name, String className, String alias, String protocol, EnumServerType serverType) {
		JdbcDriver byName = get(name);
		if (byName != null) {
			return byName;
		}
		Set<JdbcDriver> ofType = getAll(serverType);
		for (JdbcDriver driver : ofType) {
			if (driver.getClassName().equals(className)) {
				return driver;
			}
		}
		return ofType.isEmpty() ? null : ofType.iterator().next();
	}

	public void add(JdbcDriver driver) {
		drivers.add(driver);
	}

	public Function<URL[], ClassLoader> getManagerClassLoaderSelector() {
		return classLoaderSelector;
	}
}
