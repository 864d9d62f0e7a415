/*
 * Tests the auto-discover wizard: reading Oracle aliases from tnsnames.ora, building importable
 * datasources from an alias, listing registry nodes through the win32 server manager, and sorting
 * discovered datasources by source and server type. The wizard's non-public methods are reached by
 * name through TestPlatform. Each test starts the wizard with an empty insertion-ordered set, and
 * the list assertions on getDatasourcesOfType depend on that order. Only the registry test writes
 * outside the wizard, to user Preferences, and it removes its node afterwards.
 */
package com.lanronia.common.datasource.importer.ui.wizards.autodiscover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanronia.common.datasource.core.ETExplorerManager;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.importer.TestPlatform;
import com.lanronia.common.datasource.importer.impl.ETDefaultImportableDatasource;
import com.lanronia.common.datasource.importer.intf.IETDatasourceImporter;
import com.lanronia.common.datasource.importer.intf.IETImportableDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.JdbcDriver;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.manager.framework.win32.Win32ServerManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.prefs.Preferences;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Before;
import org.junit.Test;

/**
 * Discovery of Oracle aliases from tnsnames.ora (TNS_ADMIN is set to src/test/resources/tns by
 * the build) and the datasources the wizard builds from them.
 */
public class AutoDiscoverDatasourceImportWizardTest {

	private AutoDiscoverDatasourceImportWizard wizard;

	@Before
	public void wizard() throws Exception {
		// The wizard is obtained through TestPlatform.allocate, and its datasource set is given
		// explicitly before any test uses it.
		wizard = TestPlatform.allocate(AutoDiscoverDatasourceImportWizard.class);
		// A LinkedHashSet keeps insertion order, which the list equality checks in the last test
		// compare against.
		wizard.setDatasources(new LinkedHashSet<IETImportableDatasource>());
	}

	/**
	 * Calls a wizard method by its name with the given arguments through TestPlatform, so private
	 * helpers can be tested directly.
	 */
	private Object invoke(String name, Object... args) throws Exception {
		return TestPlatform.invoke(AutoDiscoverDatasourceImportWizard.class, wizard, name, args);
	}

	private static Object option(IETImportableDatasource datasource, String name) {
		return datasource.getServerOptionList().getServerOption(name).getValue();
	}

	@Test
	public void oracleAliasesAreDiscoveredWithTheirConnectionData() throws Exception {
		// Only Oracle reads tnsnames.ora; other server types return an empty list rather than
		// null.
		assertEquals(Arrays.asList("HR", "HR_BACKUP", "SALES"), invoke("getServerAliasList", EnumServerType.ORACLE));
		assertEquals(Collections.emptyList(), invoke("getServerAliasList", EnumServerType.MYSQL));
		// The lowercase "hr_backup" still finds the HR_BACKUP entry, so alias lookup ignores case.
		IETDatasource hr = ETExplorerManager.getInstance().getAliasData(EnumServerType.ORACLE, "hr_backup");
		assertEquals("hr-db", hr.getServerName());
		assertEquals(1522, hr.getServerPort());
		// isServiceName false means HRDB is taken as a SID, not a service name.
		assertFalse(hr.isServiceName());
		assertEquals("HRDB", hr.getService());
		// An unknown alias, or a known alias under a non-Oracle type, gives null.
		assertNull(ETExplorerManager.getInstance().getAliasData(EnumServerType.ORACLE, "NOWHERE"));
		assertNull(ETExplorerManager.getInstance().getAliasData(EnumServerType.MYSQL, "SALES"));

		// every server type meets the licence check, whose stand-in refuses
		assertTrue(wizard.discoverDatasources(new NullProgressMonitor()));
		// discoverDatasources reports true although nothing was added, so its result says
		// discovery ran to the end, not that something was found.
		assertTrue(wizard.getDatasources().isEmpty());

		// behind the licence check: the datasource the wizard builds from an alias
		IETImportableDatasource sales = (IETImportableDatasource) invoke("getImportableDatasource", "SALES", EnumServerType.ORACLE);
		assertEquals("SALES", option(sales, "DatasourceName"));
		assertEquals(EnumServerType.ORACLE, sales.getServerType());
		assertEquals("Oracle Thin Driver", option(sales, "JDBCDriver"));
		assertEquals("Oracle", option(sales, "DBMSType"));
		assertEquals("sales-db", option(sales, "DBMSComputerName"));
		// The port is stored as the string "1521" in the options, while the alias data gives it as
		// an int.
		assertEquals("1521", option(sales, "DBMSComputerPort"));
		assertEquals(Boolean.TRUE, option(sales, "IsServiceName"));
		assertEquals("sales.example", option(sales, "DBMSServerServiceName"));
		// Discovered datasources carry no credentials; the user id is an empty string.
		assertEquals("", option(sales, "DefaultUserId"));
	}

	@Test
	public void db2AliasesNeedNoLookupAndUnknownAliasesGiveNothing() throws Exception {
		// DB2 builds the datasource from the alias alone: the backslash in "LEDGER\\A" becomes an
		// underscore in the name, and the raw alias is kept in ServerAlias.
		IETImportableDatasource ledger = (IETImportableDatasource) invoke("getImportableDatasource", "LEDGER\\A", EnumServerType.DB2);
		assertEquals("LEDGER_A", option(ledger, "DatasourceName"));
		assertEquals("LEDGER\\A", option(ledger, "ServerAlias"));
		assertEquals(Boolean.TRUE, option(ledger, "IsServiceName"));
		assertEquals("com.ibm.db2.jcc.DB2Driver", option(ledger, "JDBCDriverClass"));
		// An Oracle alias missing from tnsnames.ora makes the builder return null instead of an
		// empty datasource.
		assertNull(invoke("getImportableDatasource", "NOWHERE", EnumServerType.ORACLE));
	}

	@Test
	public void theRegistrySourceListsEachRegistryNodeAsADatasource() throws Exception {
		// Writes a real node under the user Preferences root, at Win32ServerManager.REGISTRY_NODE,
		// which the manager reads as a datasource named after the node.
		Preferences node = Preferences.userRoot().node(Win32ServerManager.REGISTRY_NODE).node("Registry Test");
		node.put("DBMSType", "SQLServer");
		node.put("DBMSComputerName", "registry-host");
		try {
			Win32ServerManager manager = new Win32ServerManager();
			ServerIdentifier sid = manager.getServer("Registry Test");
			assertEquals(EnumServerType.SQLSERVER, sid.getServerType());
			assertEquals("registry-host", sid.getOptions().getServerOption("DBMSComputerName").getValue());
			// A server read from the registry sits directly in the manager's root folder.
			assertSame(manager.getRootFolder(), manager.getServerFolder(sid));
		} finally {
			// Removed in finally so a failed assertion does not leave the node behind for later
			// runs.
			node.removeNode();
		}
	}

	/**
	 * Wraps a bare importable with its server type and a driver, and tags it with the source it
	 * came from, the way discovery output is filtered below.
	 */
	private static IETImportableDatasource discovered(EnumServerType type, DiscoveredDatasourceType source) {
		IETImportableDatasource datasource = new ETDefaultImportableDatasource();
		datasource.setServerType(type);
		datasource.setDriver(new JdbcDriver("d", "d.Driver", type, null));
		return new DiscoveredImportableDatasource(datasource, source);
	}

	@Test
	public void sourcesAreKeptApartAndCancelDropsWhatWasFound() throws Exception {
		IETImportableDatasource dtpOracle = discovered(EnumServerType.ORACLE, DiscoveredDatasourceType.DTP);
		IETImportableDatasource dtpMysql = discovered(EnumServerType.MYSQL, DiscoveredDatasourceType.DTP);
		IETImportableDatasource toadOracle = discovered(EnumServerType.ORACLE, DiscoveredDatasourceType.TOAD);
		wizard.getDatasources().addAll(Arrays.asList(dtpOracle, dtpMysql, toadOracle));
		assertEquals(Arrays.asList(dtpOracle, dtpMysql), wizard.getDatasourcesOfType(DiscoveredDatasourceType.DTP));
		assertEquals(Arrays.asList(toadOracle), wizard.getDatasourcesOfType(EnumServerType.ORACLE, DiscoveredDatasourceType.TOAD));
		// A null source matches no datasource, even of the right server type.
		assertEquals(Collections.emptyList(), wizard.getDatasourcesOfType(EnumServerType.ORACLE, null));

		// Each parse returns one new datasource, so every call adds exactly one entry.
		IETDatasourceImporter importer = new IETDatasourceImporter() {
			public IETImportableDatasource[] parse(String location) {
				return getDiscovered();
			}

			public Map<String, JdbcDriver> getDrivers() {
				return Collections.emptyMap();
			}

			public IETImportableDatasource[] getDiscovered() {
				return new IETImportableDatasource[] { new ETDefaultImportableDatasource() };
			}
		};
		IProgressMonitor monitor = new NullProgressMonitor();
		// With the monitor still running, the imported datasource is added under the Registry
		// source and the call returns true.
		assertTrue((Boolean) invoke("addImportedDataSources", importer, DiscoveredDatasourceType.Registry, monitor));
		assertEquals(1, wizard.getDatasourcesOfType(DiscoveredDatasourceType.Registry).size());
		monitor.setCanceled(true);
		// Once the monitor is cancelled the call returns false and the whole set is emptied,
		// including the DTP and TOAD entries added earlier, not only what this importer found.
		assertFalse((Boolean) invoke("addImportedDataSources", importer, DiscoveredDatasourceType.Registry, monitor));
		assertTrue(wizard.getDatasources().isEmpty());
	}
}
