/*
 * Calls the importer API directly. The factory's DTP and TOAD importers must reject an empty file,
 * and a manual path to a file that does not exist must give no discovered datasources and no
 * drivers. getDriver must map seven server types to their default driver classes and throw
 * KnownDriverNotFoundException for JDBC. filterDatasources is tested with entries in the driver
 * filter set of the shared ETExplorerManager instance, which the test clears afterwards.
 */
package com.lanronia.common.datasource.importer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanronia.common.datasource.core.ETExplorerManager;
import com.lanronia.common.datasource.importer.exceptions.DatasourceImportException;
import com.lanronia.common.datasource.importer.exceptions.KnownDriverNotFoundException;
import com.lanronia.common.datasource.importer.external.ETExternalDatasourceImporter;
import com.lanronia.common.datasource.importer.impl.ETDefaultImportableDatasource;
import com.lanronia.common.datasource.importer.intf.IETDatasourceImporter;
import com.lanronia.common.datasource.importer.intf.IETImportableDatasource;
import com.lanronia.common.datasource.importer.utils.ETDatasourceImporterUtil;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.JdbcDriver;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The API other plug-ins call: the factory's importers, driver lookup and driver filtering.
 */
public class ImporterApiTest {

	/**
	 * TemporaryFolder gives each test its own folder and deletes it after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void factoryImportersRejectBadInput() throws Exception {
		// Both are cast to ETExternalDatasourceImporter below, so both must be of that type.
		for (IETDatasourceImporter importer : new IETDatasourceImporter[] { ETImportDatasourceFactory.getDTPImporter(),
				ETImportDatasourceFactory.getTOADImporter() }) {
			try {
				// newFile creates an empty file with a unique name, which parse must reject with
				// DatasourceImportException.
				importer.parse(folder.newFile().getPath());
				fail();
			} catch (DatasourceImportException e) {
				// expected: not a file the importer reads
			}
			// a manual path that fails to parse discovers nothing
			((ETExternalDatasourceImporter) importer).setManualPath(new File(folder.getRoot(), "ServerProfiles.dat").getPath());
			assertEquals(0, importer.getDiscovered().length);
			assertTrue(importer.getDrivers().isEmpty());
		}
	}

	@Test
	public void getDriverGivesTheDefaultDriverOfEachKnownServerType() throws Exception {
		// Parallel arrays: types[i] expects classes[i]. DB2 and DB2INSTANCE share
		// DB2_DRIVER_CLASS.
		EnumServerType[] types = { EnumServerType.ORACLE, EnumServerType.SQLSERVER, EnumServerType.DB2, EnumServerType.DB2INSTANCE,
				EnumServerType.OS390, EnumServerType.SYBASE, EnumServerType.MYSQL };
		String[] classes = { ETDatasourceImporterUtil.ORACLE_DRIVER_CLASS, ETDatasourceImporterUtil.SQLSERVER_DRIVER_CLASS,
				ETDatasourceImporterUtil.DB2_DRIVER_CLASS, ETDatasourceImporterUtil.DB2_DRIVER_CLASS, ETDatasourceImporterUtil.OS390_DRIVER_CLASS,
				ETDatasourceImporterUtil.SYBASE_DRIVER_CLASS, ETDatasourceImporterUtil.MYSQL_DRIVER_CLASS };
		for (int i = 0; i < types.length; i++) {
			JdbcDriver driver = ETDatasourceImporterUtil.getDriver(types[i]);
			assertEquals(classes[i], driver.getClassName());
			assertEquals(types[i], driver.getServerType());
		}
		try {
			// JDBC has no default driver.
			ETDatasourceImporterUtil.getDriver(EnumServerType.JDBC);
			fail();
		} catch (KnownDriverNotFoundException e) {
			assertEquals(com.lanronia.common.datasource.importer.utils.ETMessages.ETDatasourceImporterUtil_0, e.getMessage());
		}
	}

	/**
	 * With a null driverName the datasource gets no driver; otherwise its driver has that name,
	 * class "legacy.Driver" and the given type.
	 */
	private static IETImportableDatasource datasource(String driverName, EnumServerType type) {
		IETImportableDatasource datasource = new ETDefaultImportableDatasource();
		if (driverName != null) {
			datasource.setDriver(new JdbcDriver(driverName, "legacy.Driver", type, null));
		}
		return datasource;
	}

	@Test
	public void filterDatasourcesReplacesFilteredDriversByTheRecommendedOne() {
		IETImportableDatasource oracle = datasource("Legacy Oracle", EnumServerType.ORACLE);
		IETImportableDatasource mysql = datasource("Legacy MySQL", EnumServerType.MYSQL);
		IETImportableDatasource noDriver = datasource(null, null);
		// This filter set belongs to the shared instance; the finally block clears it even when an
		// assertion fails.
		ETExplorerManager.getInstance().getDriverFilterSet().add("Legacy");
		// the recommended MySQL driver is filtered too, so that datasource is dropped
		ETExplorerManager.getInstance().getDriverFilterSet().add("MySQL Connector/J Driver");
		try {
			IETImportableDatasource[] kept = ETDatasourceImporterUtil.filterDatasources(
					new IETImportableDatasource[] { oracle, null, mysql, noDriver });
			assertArrayEquals(new IETImportableDatasource[] { oracle, noDriver }, kept);
			// The filtered Oracle driver was replaced inside the datasource object itself by the
			// recommended one.
			assertEquals("Oracle Thin Driver", oracle.getDriver().getName());
			// A datasource without a driver is kept unchanged.
			assertNull(noDriver.getDriver());
		} finally {
			ETExplorerManager.getInstance().getDriverFilterSet().clear();
		}
	}
}
