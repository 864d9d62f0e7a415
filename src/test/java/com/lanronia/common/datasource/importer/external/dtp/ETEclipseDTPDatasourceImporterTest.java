/*
 * Checks the Eclipse DTP importer. parse reads an encrypted profiles file written by DtpFiles and
 * loads the drivers from driverStorage.xml; the private loadDatasources is reached by reflection.
 * Other tests cover the server-type priority in ETDTPImportableDatasource.populate and the message
 * parse gives for each bad input. Because parse returns no datasources here, the profile values
 * are checked by calling loadDatasources on the same importer whose drivers parse has already
 * loaded.
 */
package com.lanronia.common.datasource.importer.external.dtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.lanronia.common.datasource.importer.exceptions.DatasourceImportException;
import com.lanronia.common.datasource.importer.intf.IETImportableDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.JdbcDriver;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ETEclipseDTPDatasourceImporterTest {

	/**
	 * Gives each test a fresh directory, removed after the test, so the files written by one test
	 * never reach another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@SuppressWarnings("unchecked")
	private static List<IETImportableDatasource> loadDatasources(ETEclipseDTPDatasourceImporter importer, File profiles) throws Exception {
		// loadDatasources is private and takes the profiles File; its collection is copied into a
		// list so profiles can be checked by position, in file order.
		Method load = ETEclipseDTPDatasourceImporter.class.getDeclaredMethod("loadDatasources", File.class);
		load.setAccessible(true);
		return new ArrayList<>((Collection<IETImportableDatasource>) load.invoke(importer, profiles));
	}

	/**
	 * Returns the option's string form, or null when no value is set, so booleans are compared as
	 * text, e.g. "true".
	 */
	private static String option(IETImportableDatasource datasource, String name) {
		Object value = datasource.getServerOptionList().getServerOption(name).getValue();
		return value == null ? null : value.toString();
	}

	@Test
	public void parseReadsTheEncryptedProfilesAndTheirDrivers() throws Exception {
		File profiles = DtpFiles.write(folder.getRoot(), DtpFiles.PROFILES);
		ETEclipseDTPDatasourceImporter importer = new ETEclipseDTPDatasourceImporter();

		// every profile meets the licence check, whose stand-in refuses
		assertEquals(0, importer.parse(profiles.getPath()).length);

		// Drivers are keyed by the iD attribute from driverStorage.xml.
		JdbcDriver oracle = importer.getDrivers().get("DriverDefn.oracle");
		JdbcDriver mysql = importer.getDrivers().get("DriverDefn.mysql");
		assertEquals(2, importer.getDrivers().size());
		assertEquals("Oracle 11 Thin", oracle.getName());
		assertEquals(EnumServerType.ORACLE, oracle.getServerType());
		assertEquals("com.mysql.jdbc.Driver", mysql.getClassName());
		assertEquals(EnumServerType.MYSQL, mysql.getServerType()); // no vendor: guessed from the class

		// behind the licence check: the datasources parse read
		List<IETImportableDatasource> datasources = loadDatasources(importer, profiles);
		assertEquals(3, datasources.size());
		// The first profile's name "Sales\Oracle" comes back as "Sales_Oracle", and its
		// autoconnect="Yes" becomes the AutoConnect value "true".
		IETImportableDatasource sales = datasources.get(0);
		assertEquals("Sales_Oracle", sales.getName());
		assertEquals(EnumServerType.ORACLE, sales.getServerType());
		assertEquals("Oracle", option(sales, "DBMSType"));
		assertEquals("scott", option(sales, "DefaultUserId"));
		// The profile's databaseName property, SALES, is what ends up in DBMSComputerName.
		assertEquals("SALES", option(sales, "DBMSComputerName"));
		assertEquals("DriverDefn.oracle", option(sales, "JDBCDriver"));
		assertEquals("true", option(sales, "AutoConnect"));
		// The datasource holds the very driver object that parse loaded, matched through its
		// driverDefinitionID.
		assertSame(oracle, sales.getDriver());
		IETImportableDatasource web = datasources.get(1);
		assertEquals(EnumServerType.MYSQL, web.getServerType());
		// autoconnect="No" gives "false".
		assertEquals("false", option(web, "AutoConnect"));
		assertSame(mysql, web.getDriver());
		// This profile has no driverDefinitionID, so it gets no driver, and its type comes from
		// the server name.
		IETImportableDatasource reports = datasources.get(2);
		assertEquals(EnumServerType.SQLSERVER, reports.getServerType());
		assertNull(reports.getDriver());
	}

	@Test
	public void populateTakesTheServerTypeFromDriverNameThenClassThenServerName() {
		// The properties pile up on one object, and each step adds a source that outranks the ones
		// before it.
		ETDTPImportableDatasource datasource = new ETDTPImportableDatasource();
		datasource.setProperty(ETDTPImportableDatasource.DTP_SERVER_NAME, "IBM DB2");
		datasource.populate();
		// With only the server name set, "IBM DB2" gives DB2.
		assertEquals(EnumServerType.DB2, datasource.getServerType());
		datasource.setProperty(ETDTPImportableDatasource.DTP_DB_DRIVER_CLASS, "net.sourceforge.jtds.jdbc.Driver.Sybase");
		datasource.populate();
		// The driver class now decides over the server name: a class ending in "Sybase" gives
		// SYBASE.
		assertEquals(EnumServerType.SYBASE, datasource.getServerType());
		datasource.setProperty(ETDTPImportableDatasource.DTP_DB_DRIVER_NAME, "My SQL");
		datasource.populate();
		// The driver name outranks both: "My SQL" gives MYSQL.
		assertEquals(EnumServerType.MYSQL, datasource.getServerType());
		datasource.setProperty(ETDTPImportableDatasource.DTP_DB_DRIVER_NAME, "Generic");
		datasource.setProperty(ETDTPImportableDatasource.DTP_DB_DRIVER_CLASS, "org.h2.Driver");
		datasource.setProperty(ETDTPImportableDatasource.DTP_SERVER_NAME, "H2");
		// None of the three names a known server, so populate falls back to JDBC, which also fills
		// the DBMSType option.
		datasource.populate();
		assertEquals(EnumServerType.JDBC, datasource.getServerType());
		assertEquals("JDBC", datasource.getServerOptionList().getServerOption("DBMSType").getValue());
	}

	/**
	 * parse must throw DatasourceImportException with exactly this message; returning normally
	 * fails with the path.
	 */
	private void assertParseFails(String path, String message) {
		try {
			new ETEclipseDTPDatasourceImporter().parse(path);
			fail(path);
		} catch (DatasourceImportException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void parseReportsEachBadInputWithItsMessage() throws Exception {
		File dir = folder.getRoot();
		// A file not named ServerProfiles.dat gets message _0 followed by the expected file name.
		assertParseFails(new File(dir, "profiles.xml").getPath(), ETMessages.ETEclipseDTPDatasourceImporter_0 + "ServerProfiles.dat");
		File profiles = new File(dir, "ServerProfiles.dat");
		// The right name, but with neither file present in the folder, gives _1.
		assertParseFails(profiles.getPath(), ETMessages.ETEclipseDTPDatasourceImporter_1);
		Files.write(new File(dir, "driverStorage.xml").toPath(), DtpFiles.DRIVERS.getBytes("UTF-8"));
		// With driverStorage.xml in place but ServerProfiles.dat still absent, the message changes
		// to _2.
		assertParseFails(profiles.getPath(), ETMessages.ETEclipseDTPDatasourceImporter_2);
		// Both files exist and decrypt, but the profiles hold no profile element, which gives _3.
		DtpFiles.write(dir, "<DataTools.ServerProfiles version=\"1.0\"/>");
		assertParseFails(profiles.getPath(), ETMessages.ETEclipseDTPDatasourceImporter_3);
	}
}
