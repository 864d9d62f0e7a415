package com.lanronia.common.datasource.importer.utils;

import com.lanronia.common.datasource.core.ETExplorerManager;
import com.lanronia.common.datasource.importer.exceptions.KnownDriverNotFoundException;
import com.lanronia.common.datasource.importer.intf.IETImportableDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.JdbcDriver;
import com.lanronia.dbconnection.manager.JdbcDriverManager;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Driver lookup and filtering helpers. The driver manager is read once, when the class is first
 * loaded, so the explorer manager must be usable by then.
 */
public final class ETDatasourceImporterUtil {

	// Constants for driver names
	public static final String ORACLE_DRIVER_CLASS = "oracle.jdbc.OracleDriver";
	/**
	 * SQL Server and Sybase share this class name, as do DB2 and OS390 below; the server type
	 * passed to the manager is what tells them apart.
	 */
	public static final String SQLSERVER_DRIVER_CLASS = "net.sourceforge.jtds.jdbc.Driver";
	public static final String DB2_DRIVER_CLASS = "com.ibm.db2.jcc.DB2Driver";
	public static final String OS390_DRIVER_CLASS = "com.ibm.db2.jcc.DB2Driver";
	public static final String SYBASE_DRIVER_CLASS = "net.sourceforge.jtds.jdbc.Driver";
	public static final String MYSQL_DRIVER_CLASS = "org.gjt.mm.mysql.Driver";

	private static JdbcDriverManager driverManager = ETExplorerManager.getInstance().getServerManager()
			.getJdbcDriverManager();

	private ETDatasourceImporterUtil() {
	}

	/**
	 * Returns the default driver for the provided EnumServerType it will choose the
	 * default driver only for <code>EnumServerType.ORACLE, EnumServerType.SQLSERVER,
	 * EnumServerType.DB2, EnumServerType.DB2INSTANCE, EnumServerType.OS390,
	 * EnumServerType.SYBASE or EnumServerType.MYSQL</code>.
	 * Any other will throw a <code>KnownDriverNotFoundException</code>.
	 *
	 * @param serverType
	 * @return default driver for the provided EnumServerType, or null if none is registered
	 * @throws KnownDriverNotFoundException
	 */
	public static JdbcDriver getDriver(EnumServerType serverType) throws KnownDriverNotFoundException {
		String className = null;
		if (EnumServerType.ORACLE.equals(serverType)) {
			serverType = EnumServerType.ORACLE;
			className = ORACLE_DRIVER_CLASS;
		} else if (EnumServerType.SQLSERVER.equals(serverType)) {
			serverType = EnumServerType.SQLSERVER;
			className = SQLSERVER_DRIVER_CLASS;
		} else if (EnumServerType.DB2.equals(serverType)) {
			serverType = EnumServerType.DB2;
			className = DB2_DRIVER_CLASS;
		} else if (EnumServerType.DB2INSTANCE.equals(serverType)) {
			serverType = EnumServerType.DB2INSTANCE;
			className = DB2_DRIVER_CLASS;
		} else if (EnumServerType.OS390.equals(serverType)) {
			serverType = EnumServerType.OS390;
			className = OS390_DRIVER_CLASS;
		} else if (EnumServerType.SYBASE.equals(serverType)) {
			serverType = EnumServerType.SYBASE;
			className = SYBASE_DRIVER_CLASS;
		} else if (EnumServerType.MYSQL.equals(serverType)) {
			serverType = EnumServerType.MYSQL;
			className = MYSQL_DRIVER_CLASS;
		} else {
			throw new KnownDriverNotFoundException(
					ETMessages.ETDatasourceImporterUtil_0);
		}

		// The match is by exact driver class name within the drivers registered for this server
		// type; the first match wins and null means none is registered.
		final Set<JdbcDriver> drivers = driverManager.getAll(serverType);
		for (Iterator<JdbcDriver> it = drivers.iterator(); it.hasNext();) {
			final JdbcDriver driver = it.next();
			if (driver.getClassName().equals(className)) {
				return driver;
			}
		}
		return null;
	}

	/**
	 * Returns <code>true</code> if the provided IETImportableDatasource is supported. If its
	 * driver is filtered, a supported default driver is set on it instead.
	 * @param importableDatasourceImpl
	 * @return whether the datasource is supported
	 */
	public static boolean isSupportedDatasource(IETImportableDatasource importableDatasourceImpl) {
		// Null input is unsupported. A datasource with no driver, or one whose name contains no
		// filter string, stays supported and unchanged.
		boolean supported = true;
		if(null == importableDatasourceImpl) {
			return false;
		}

		final Set<String> driverFilterSet = ETExplorerManager.getInstance().getDriverFilterSet();
		for (Iterator<String> iter = driverFilterSet.iterator(); iter.hasNext();) {
			final String driverToFilter = iter.next();
			// A driver is filtered when its name contains any filter string; it is then replaced
			// by the recommended TCP/IP driver for the same server type.
			if (importableDatasourceImpl.getDriver() != null && importableDatasourceImpl.getDriver().getName().contains(driverToFilter)) {
				//determine if the default driver is supported
				final JdbcDriver defaultDriver = ETExplorerManager.getInstance()
						.recommendDriver(null, null, null, "TCP/IP", importableDatasourceImpl.getDriver().getServerType());
				if (defaultDriver != null) {
					boolean isFilteredDriver = false;
					for (Iterator<String> filterIter = driverFilterSet.iterator(); filterIter.hasNext();) {
						final String filter = filterIter.next();
						// The default driver is filtered the same way: its name contains a filter
						// string.
						if(defaultDriver.getName().contains(filter)) {
							isFilteredDriver = true;
						}
					}
					if(!isFilteredDriver) {
						// The datasource is changed in place, so callers see the new driver on the
						// object they passed in.
						importableDatasourceImpl.setDriver(defaultDriver);
						supported = true;
					} else {
						supported = false;
					}
				} else {
					supported = false;
				}
			}
		}
		return supported;
	}

	/**
	 * Keeps only supported datasources, in input order, and drops null entries. Kept elements may
	 * have had their driver replaced. A null array throws at Arrays.asList.
	 */
	public static IETImportableDatasource[] filterDatasources(IETImportableDatasource[] importableDatasources) {

		final List<IETImportableDatasource> filteredDatasources = new LinkedList<IETImportableDatasource>();

		final List<IETImportableDatasource> available = Arrays.asList(importableDatasources);

		for (IETImportableDatasource importableDatasourceImpl : available) {

			if (isSupportedDatasource(importableDatasourceImpl)) {
				filteredDatasources.add(importableDatasourceImpl);
			}
		}
		//create an array sized to the filtered result
		final IETImportableDatasource[] filteredImportableDatasources 
								= new IETImportableDatasource[filteredDatasources.size()];
		return filteredDatasources.toArray(filteredImportableDatasources);
	}
}
