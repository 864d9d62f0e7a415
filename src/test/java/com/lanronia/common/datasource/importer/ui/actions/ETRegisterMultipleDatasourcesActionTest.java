/*
 * Checks how imported datasources are registered in the explorer's server manager.
 * TestPlatform.useRegistry runs before each test. Wizards come from TestPlatform.allocate, and
 * their private populateServerFolders methods are called by reflection to put each datasource in a
 * folder. ETRegisterMultipleDatasourcesAction then registers them, and the test reads back each
 * server's folder, driver name, type and tree node. Other tests cover counters for taken names,
 * driver choice by class or by an overwriteDefaultDriver contribution, and the folders created by
 * the import and internal wizards.
 */
package com.lanronia.common.datasource.importer.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.lanronia.common.datasource.core.ETExplorerManager;
import com.lanronia.common.datasource.core.ETRootManager;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.importer.TestPlatform;
import com.lanronia.common.datasource.importer.external.dtp.ETDTPDatasourceImporterWizard;
import com.lanronia.common.datasource.importer.external.dtp.ETDTPImportableDatasource;
import com.lanronia.common.datasource.importer.external.toad.ETToadImportedDatasource;
import com.lanronia.common.datasource.importer.impl.ETDefaultImportableDatasource;
import com.lanronia.common.datasource.importer.internal.ETInternalDatasourceImporterWizard;
import com.lanronia.common.datasource.importer.internal.ETInternalImportableDatasource;
import com.lanronia.common.datasource.importer.internal.xml.ETXMLDatasourceImporterWizard;
import com.lanronia.common.datasource.importer.intf.IETImportableDatasource;
import com.lanronia.common.datasource.importer.ui.contrib.base.AbstractDatasourceImporterWizard;
import com.lanronia.common.datasource.importer.ui.wizards.DatasourceImportWizard;
import com.lanronia.common.datasource.importer.ui.wizards.ETAbstractImportWizard;
import com.lanronia.common.datasource.importer.utils.ETDatasourceImporterUtil;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.JdbcDriver;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.manager.ServerFolder;
import com.lanronia.dbconnection.manager.ServerManager;
import com.lanronia.dbconnection.manager.ServerOptionList;
import com.lanronia.dbconnection.manager.framework.ServerManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Registration of imported datasources in the explorer: names, folders, drivers and tree nodes.
 */
public class ETRegisterMultipleDatasourcesActionTest {

	/**
	 * Fetched once when the class loads, so every test reads and writes this same manager
	 * instance.
	 */
	private static final ServerManager EXPLORER = ETExplorerManager.getInstance().getServerManager();

	@Before
	public void registry() {
		// Called before each test without arguments; the overwrite test calls it again with a
		// plugin contribution.
		TestPlatform.useRegistry();
	}

	/**
	 * populate runs once the name and driver class are set, so the type follows from the class;
	 * the driver, possibly null, is set afterwards.
	 */
	private static ETDTPImportableDatasource dtp(String name, String driverClass, JdbcDriver driver) {
		ETDTPImportableDatasource datasource = new ETDTPImportableDatasource();
		datasource.setProperty(ETDTPImportableDatasource.DTP_DATASOURCE_NAME, name);
		datasource.setProperty(ETDTPImportableDatasource.DTP_DB_DRIVER_CLASS, driverClass);
		datasource.populate();
		datasource.setDriver(driver);
		return datasource;
	}

	/**
	 * The name goes into the Toad database-name property and the type as text, e.g. "mysql"; the
	 * MySQL driver is set for every type, before populate.
	 */
	private static ETToadImportedDatasource toad(String name, String type) throws Exception {
		ETToadImportedDatasource datasource = new ETToadImportedDatasource();
		datasource.setProperty(ETToadImportedDatasource.TOAD_DB_DATABASE_NAME, name);
		datasource.setProperty(ETToadImportedDatasource.TOAD_DB_SERVER_TYPE, type);
		datasource.setDriver(ETDatasourceImporterUtil.getDriver(EnumServerType.MYSQL));
		datasource.populate();
		return datasource;
	}

	private static Object option(ServerIdentifier sid, String name) {
		return sid.getOptions().getServerOption(name).getValue();
	}

	@Test
	public void importedDatasourcesAreRegisteredInTheChosenFolderTree() throws Exception {
		ETDTPImportableDatasource sales = dtp("Reg Sales", "oracle.jdbc.OracleDriver",
				new JdbcDriver("Oracle 11 Thin", "oracle.jdbc.OracleDriver", EnumServerType.ORACLE, null));
		ETToadImportedDatasource web = toad("Reg Web", "mysql");
		ETDTPDatasourceImporterWizard wizard = TestPlatform.allocate(ETDTPDatasourceImporterWizard.class);
		wizard.getSelectedImportableDatasources().addAll(Arrays.asList(sales, web));
		// The first path segment stands for the root folder, so "Reg Imported" is created directly
		// below it.
		wizard.setServerFolderPath("Data Sources\\Reg Imported");
		// With sub-groups on, each datasource goes into a subfolder of "Reg Imported" named after
		// its server type, e.g. ORACLE for sales.
		wizard.setCreateSubGroups(true);
		TestPlatform.invoke(AbstractDatasourceImporterWizard.class, wizard, "populateServerFolders");

		ServerFolder imported = EXPLORER.getRootFolder().getSubFolder("Reg Imported");
		ServerFolder oracle = imported.getSubFolder(EnumServerType.ORACLE.toString());
		assertSame(oracle, sales.getServerFolder());
		assertSame(imported.getSubFolder(EnumServerType.MYSQL.toString()), web.getServerFolder());

		// Every registration must return a datasource; the servers are then looked up by their
		// display names.
		ETRegisterMultipleDatasourcesAction action = new ETRegisterMultipleDatasourcesAction(wizard.getSelectedImportableDatasources());
		for (IETImportableDatasource datasource : wizard.getSelectedImportableDatasources()) {
			assertNotNull(action.registerDatasourceUsingInfo(datasource, false));
		}
		ServerIdentifier salesSid = EXPLORER.getServer("Reg Sales");
		assertSame(oracle, EXPLORER.getServerFolder(salesSid));
		assertEquals("Oracle Thin Driver", salesSid.getJdbcDriverName()); // the known driver of that class
		assertEquals(EnumServerType.ORACLE, salesSid.getServerType());
		assertEquals("MySQL Connector/J Driver", EXPLORER.getServer("Reg Web").getJdbcDriverName());

		// the group nodes are made up the folder chain, below the root node
		IETDatasourceNode group = (IETDatasourceNode) TestPlatform.invoke(ETRegisterMultipleDatasourcesAction.class, action, "getParentNode", oracle);
		// The node for the ORACLE folder sits under the node for "Reg Imported", which sits under
		// the root node.
		assertSame(oracle, group.getElement());
		assertSame(imported, group.getParent().getElement());
		assertSame(ETRootManager.getInstance().getRootNode(), group.getParent().getParent());
		// Asking again returns the same node, so an existing group node is reused rather than
		// created twice.
		assertSame(group, TestPlatform.invoke(ETRegisterMultipleDatasourcesAction.class, action, "getParentNode", oracle));
	}

	@Test
	public void takenNamesGetACounterAndANewIdentifier() throws Exception {
		// Built with an empty list because only its methods are called.
		ETRegisterMultipleDatasourcesAction action = new ETRegisterMultipleDatasourcesAction(Collections.emptyList());
		List<String> names = new ArrayList<String>();
		List<Object> identifiers = new ArrayList<Object>();
		// Three datasources with the same name and the same UniqueIdentifier are registered, one
		// after another, into the root folder.
		for (int i = 0; i < 3; i++) {
			ETDTPImportableDatasource datasource = dtp("Reg Dup", "org.gjt.mm.mysql.Driver", null);
			datasource.getServerOptionList().setCustomOption("UniqueIdentifier", "reg-uid");
			datasource.setServerFolder(EXPLORER.getRootFolder());
			ServerIdentifier sid = (ServerIdentifier) action.registerDatasourceUsingInfo(datasource, false).getData();
			names.add(EXPLORER.getServerDisplayText(sid));
			identifiers.add(option(sid, "UniqueIdentifier"));
		}
		// The first keeps its name and identifier; each later one gets "_#n" counting from 2, plus
		// an identifier of its own.
		assertEquals(Arrays.asList("Reg Dup", "Reg Dup_#2", "Reg Dup_#3"), names);
		assertEquals("reg-uid", identifiers.get(0));
		assertNotEquals("reg-uid", identifiers.get(1));
		assertNotEquals(identifiers.get(1), identifiers.get(2));
		// With "Reg Dup" up to "_#3" taken, the next free name is "_#4".
		assertEquals("Reg Dup_#4", action.createNewDSName("Reg Dup"));
		ServerOptionList taken = EXPLORER.createNewServerOptions();
		// "Reg_Slash" is registered directly, so the converted name below is already taken.
		taken.setCustomOption("DatasourceName", "Reg_Slash");
		ETExplorerManager.getInstance().addDatasource(taken, null, null);
		assertEquals("Reg_Slash_#2", action.createNewDSName("Reg\\Slash")); // backslashes become underscores
		assertEquals(" _#2", action.createNewDSName(" ")); // a blank name is never unique
	}

	@Test
	public void driversAreReusedByClassAddedWhenUnknownOrRecommended() throws Exception {
		ETRegisterMultipleDatasourcesAction action = new ETRegisterMultipleDatasourcesAction(Collections.emptyList());
		ServerOptionList options = EXPLORER.createNewServerOptions();
		IETImportableDatasource sybase = new ETDefaultImportableDatasource();
		// The imported driver has a made-up name but uses the Sybase class constant together with
		// the SYBASE type.
		sybase.setDriver(new JdbcDriver("Imported jTDS", ETDatasourceImporterUtil.SYBASE_DRIVER_CLASS, EnumServerType.SYBASE, null));
		action.registerDriver(sybase, options);
		// The JDBCDriver option receives the known driver's name, not the imported name.
		assertEquals("jTDS Sybase Driver", options.getServerOption("JDBCDriver").getValue()); // not the SQL Server one of that class

		IETImportableDatasource custom = new ETDefaultImportableDatasource();
		custom.setDriver(new JdbcDriver("Reg Custom", "com.example.RegDriver", EnumServerType.ORACLE, null));
		action.registerDriver(custom, options);
		// A class with no known driver gets the imported driver object itself added to the driver
		// manager, under its own name.
		assertSame(custom.getDriver(), EXPLORER.getJdbcDriverManager().get("Reg Custom"));

		ETDTPImportableDatasource noDriver = dtp("Reg No Driver", "oracle.jdbc.OracleDriver", null);
		// With both the JDBCDriver option and the driver empty, registration picks the known
		// Oracle driver.
		noDriver.getServerOptionList().setCustomOption("JDBCDriver", null);
		noDriver.setServerFolder(EXPLORER.getRootFolder());
		IETDatasource registered = action.registerDatasourceUsingInfo(noDriver, false);
		assertEquals("Oracle Thin Driver", ((ServerIdentifier) registered.getData()).getJdbcDriverName());
	}

	@Test
	public void anOverwriteDefaultDriverContributionMakesRegistrationUseTheDefaultDriver() throws Exception {
		// Replaces the registry with one contribution that sets setDefaultDriver to true.
		TestPlatform.useRegistry("<plugin><extension point=\"com.lanronia.common.datasource.importer.overwriteDefaultDriver\">"
				+ "<defaultDriver setDefaultDriver=\"true\"/></extension></plugin>");
		ServerOptionList options = EXPLORER.createNewServerOptions();
		IETImportableDatasource imported = new ETDefaultImportableDatasource();
		imported.setServerType(EnumServerType.ORACLE);
		imported.setDriver(new JdbcDriver("Reg Overwritten", "com.example.OverwrittenDriver", EnumServerType.ORACLE, null));
		new ETRegisterMultipleDatasourcesAction(Collections.emptyList()).registerDriver(imported, options);
		// The Oracle type's default driver wins over the imported one, and the imported driver is
		// not added to the manager.
		assertEquals("Oracle Thin Driver", options.getServerOption("JDBCDriver").getValue());
		assertNull(EXPLORER.getJdbcDriverManager().get("Reg Overwritten"));
	}

	@Test
	public void wizardsCreateTheFoldersOfTheChosenPath() throws Exception {
		// the import wizards: the path below the root, without sub-groups
		ETDTPImportableDatasource reports = dtp("Reg Reports", "net.sourceforge.jtds.jdbc.Driver", null);
		ETAbstractImportWizard wizard = TestPlatform.allocate(DatasourceImportWizard.class);
		// DatasourceImportWizard keeps its selection in the private selectedDatasources field of
		// ETAbstractImportWizard, so it is filled by reflection.
		Field selected = ETAbstractImportWizard.class.getDeclaredField("selectedDatasources");
		selected.setAccessible(true);
		selected.set(wizard, Collections.singleton(reports));
		// No sub-groups are set, so the datasource lands in the last folder of the path, "Reg B",
		// made below "Reg A".
		wizard.setServerFolderPath("Data Sources\\Reg A\\Reg B");
		TestPlatform.invoke(ETAbstractImportWizard.class, wizard, "populateServerFolders");
		assertSame(EXPLORER.getRootFolder().getSubFolder("Reg A").getSubFolder("Reg B"), reports.getServerFolder());

		// the internal wizards mirror the folders of the source
		ServerManagerImpl source = new ServerManagerImpl();
		// A separate manager acts as the source, holding the datasource under "Reg A\Reg
		// Mirrored".
		ServerFolder sourceFolder = source.createServerFolder(source.createServerFolder(source.getRootFolder(), "Reg A"), "Reg Mirrored");
		ServerOptionList options = source.createNewServerOptions();
		options.setCustomOption("DatasourceName", "Reg Internal");
		ETInternalImportableDatasource internal = new ETInternalImportableDatasource(source, source.addServer(options, sourceFolder, null));
		ETXMLDatasourceImporterWizard internalWizard = TestPlatform.allocate(ETXMLDatasourceImporterWizard.class);
		// The internal wizard reads the source folders through its private manager field, which is
		// set by reflection.
		Field manager = ETInternalDatasourceImporterWizard.class.getDeclaredField("manager");
		manager.setAccessible(true);
		manager.set(internalWizard, source);
		internalWizard.getSelectedImportableDatasources().add(internal);
		TestPlatform.invoke(ETInternalDatasourceImporterWizard.class, internalWizard, "populateServerFolders");
		// The folder chain from the source is rebuilt below the explorer root, reusing the "Reg A"
		// made earlier in this test.
		assertSame(EXPLORER.getRootFolder().getSubFolder("Reg A").getSubFolder("Reg Mirrored"), internal.getServerFolder());
	}
}
