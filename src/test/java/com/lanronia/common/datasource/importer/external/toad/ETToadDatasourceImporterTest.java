/*
 * Checks the Toad importer against a Connections.xml and a CONNECTIONS.INI written to a temporary
 * folder. parse returns no datasources for either file here. The test therefore calls the private
 * parseXmlFile and parseIniFile through read, which shows what was parsed. It checks the options
 * of each connection, the fallbacks used for names, the driver and trust that follow from the
 * type, and the message parse gives for each bad input.
 */
package com.lanronia.common.datasource.importer.external.toad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lanronia.common.datasource.importer.exceptions.DatasourceImportException;
import com.lanronia.common.datasource.importer.intf.IETImportableDatasource;
import com.lanronia.dbconnection.EnumServerType;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ETToadDatasourceImporterTest {

	/**
	 * Six connections. The informix one is an unknown type and is dropped. The second has no Name,
	 * the fourth a blank Host, and the fifth an empty Host plus a Server, which exercises each
	 * naming fallback in turn.
	 */
	static final String CONNECTIONS_XML = "<Connections>\n"
			+ " <Connection type=\"oracle\"><Name>Sales\\Ora</Name><Host>ora-host</Host><Port>1521</Port>"
			+ "<Sid ServiceName=\"true\">SALESSVC</Sid><User>scott</User><ConnectionMode>SYSDBA</ConnectionMode><Alias>SALES</Alias>"
			+ "<AutoConnect>true</AutoConnect><Entry Value=\"SCOTT\"/></Connection>\n"
			+ " <Connection type=\"sqlserver\"><Host>sql-host</Host><Database>crm</Database><WinAuth>true</WinAuth><User>sa</User></Connection>\n"
			+ " <Connection type=\"mysql\"><Name>Web</Name><Host>web-host</Host><Database>shop</Database></Connection>\n"
			+ " <Connection type=\"db2\"><Host> </Host><Database>LEDGER</Database></Connection>\n"
			+ " <Connection type=\"oracle\"><Host></Host><Server>ora-server</Server><Sid>ORCL</Sid></Connection>\n"
			+ " <Connection type=\"informix\"><Name>Skipped</Name></Connection>\n"
			+ "</Connections>\n";

	/**
	 * A SETTINGS section, then two LOGIN sections: LOGIN1 sets SID with an empty SERVICENAME, and
	 * LOGIN2 the reverse.
	 */
	static final String CONNECTIONS_INI = "[SETTINGS]\nLASTUSED=LOGIN2\n"
			+ "[LOGIN1]\nSERVER=HR\\DB\nUSER=hr\nHOST=hr-host\nPORT=1521\nSID=HRDB\nCONNECTAS=Normal\nALIAS=HR\nSERVICENAME=\nORACLEHOME=OraClient11g\n"
			+ "[LOGIN2]\nSERVER=FIN\nUSER=fin\nHOST=fin-host\nPORT=1522\nSID=\nCONNECTAS=SYSOPER\nALIAS=FIN\nSERVICENAME=FINSVC\nORACLEHOME=OraClient11g\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Files are written under the exact name given, because parse accepts or rejects a file by its
	 * name.
	 */
	private File write(String name, String text) throws Exception {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * What parse reads from the file, before the licence check.
	 */
	@SuppressWarnings("unchecked")
	static List<IETImportableDatasource> read(String method, File file) throws Exception {
		// The method name picks parseXmlFile or parseIniFile; each call uses a new importer, and
		// the result is copied to a list so entries can be checked by position.
		Method parse = ETToadDatasourceImporter.class.getDeclaredMethod(method, File.class);
		parse.setAccessible(true);
		return new ArrayList<>((Collection<IETImportableDatasource>) parse.invoke(new ETToadDatasourceImporter(), file));
	}

	/**
	 * Returns the raw value, so the type matters: IsServiceName and AutoConnect are Booleans and
	 * TrustedConnection an Integer.
	 */
	private static Object option(IETImportableDatasource datasource, String name) {
		return datasource.getServerOptionList().getServerOption(name).getValue();
	}

	@Test
	public void parseReadsConnectionsXmlAndIni() throws Exception {
		File xml = write("Connections.xml", CONNECTIONS_XML);
		File ini = write("CONNECTIONS.INI", CONNECTIONS_INI);
		// every connection meets the licence check, whose stand-in refuses
		assertEquals(0, new ETToadDatasourceImporter().parse(xml.getPath()).length);
		assertEquals(0, new ETToadDatasourceImporter().parse(ini.getPath()).length);

		List<IETImportableDatasource> fromXml = read("parseXmlFile", xml);
		assertEquals(5, fromXml.size()); // the connection of an unknown type is skipped
		IETImportableDatasource sales = fromXml.get(0);
		// The backslash in "Sales\Ora" becomes an underscore.
		assertEquals("Sales_Ora", sales.getName());
		assertEquals(EnumServerType.ORACLE, sales.getServerType());
		assertEquals("Oracle Thin Driver", option(sales, "JDBCDriver"));
		assertEquals("ora-host", option(sales, "DBMSComputerName"));
		assertEquals("1521", option(sales, "DBMSComputerPort"));
		assertEquals("scott", option(sales, "DefaultUserId"));
		assertEquals("SALES", option(sales, "ServerAlias"));
		assertEquals("SCOTT", option(sales, "Default Schema"));
		// ConnectionMode SYSDBA is stored in lower case.
		assertEquals("sysdba", option(sales, "DefaultAuthenticationMode"));
		// ServiceName="true" on the Sid element sets IsServiceName, and the Sid text becomes
		// DBMSServerServiceName.
		assertEquals(Boolean.TRUE, option(sales, "IsServiceName"));
		assertEquals("SALESSVC", option(sales, "DBMSServerServiceName"));
		assertEquals(Boolean.TRUE, option(sales, "AutoConnect"));
		// No WinAuth, so the connection is not trusted: 0.
		assertEquals(0, option(sales, "TrustedConnection"));

		List<IETImportableDatasource> fromIni = read("parseIniFile", ini);
		assertEquals(2, fromIni.size());
		IETImportableDatasource hr = fromIni.get(0);
		// "HR\DB" becomes "HR_DB", as in the XML.
		assertEquals("HR_DB", hr.getName());
		assertEquals(EnumServerType.ORACLE, hr.getServerType());
		assertEquals("hr-host", option(hr, "DBMSComputerName"));
		// CONNECTAS Normal is lowered to "normal".
		assertEquals("normal", option(hr, "DefaultAuthenticationMode"));
		// An empty SERVICENAME leaves IsServiceName false, and the SID HRDB fills the service-name
		// option.
		assertEquals(Boolean.FALSE, option(hr, "IsServiceName"));
		assertEquals("HRDB", option(hr, "DBMSServerServiceName"));
		// LOGIN2 has an empty SID and SERVICENAME FINSVC, so FINSVC is used.
		assertEquals("FINSVC", option(fromIni.get(1), "DBMSServerServiceName"));
	}

	@Test
	public void connectionsGetTheirNameTrustAndDriverFromTheirType() throws Exception {
		List<IETImportableDatasource> datasources = read("parseXmlFile", write("Connections.xml", CONNECTIONS_XML));
		// The sqlserver connection has no Name, is second in file order, and sets WinAuth.
		IETImportableDatasource crm = datasources.get(1);
		assertEquals("sql-host", crm.getName()); // no Name: the host
		assertEquals(EnumServerType.SQLSERVER, crm.getServerType());
		assertEquals("net.sourceforge.jtds.jdbc.Driver", crm.getDriver().getClassName());
		// WinAuth true gives TrustedConnection 1.
		assertEquals(1, option(crm, "TrustedConnection"));
		assertEquals(Boolean.TRUE, option(crm, "AutoConnect")); // trusted connections connect at once
		// The Database element becomes RemoteDBName.
		assertEquals("crm", option(crm, "RemoteDBName"));
		// The mysql connection sets no AutoConnect and is not trusted, so AutoConnect is false.
		assertEquals(Boolean.FALSE, option(datasources.get(2), "AutoConnect"));
		assertEquals(EnumServerType.MYSQL, datasources.get(2).getServerType());
		IETImportableDatasource ledger = datasources.get(3);
		assertEquals(ETToadDatasourceImporter.EMPTY_HOST_NAME, ledger.getName()); // no Name, blank Host
		// A Host of one space counts as empty, so the EMPTY_HOST_NAME constant is used both as the
		// name and as the computer name.
		assertEquals(ETToadDatasourceImporter.EMPTY_HOST_NAME, option(ledger, "DBMSComputerName"));
		assertEquals(EnumServerType.DB2, ledger.getServerType());
		IETImportableDatasource orcl = datasources.get(4);
		assertEquals("ora-server", orcl.getName()); // Oracle without Name or Host: the Server
		assertEquals("ORCL", option(orcl, "DBMSServerServiceName"));
		// Sid here has no ServiceName attribute, so IsServiceName is false while ORCL still fills
		// the service-name option.
		assertEquals(Boolean.FALSE, option(orcl, "IsServiceName"));
	}

	/**
	 * parse must throw DatasourceImportException with exactly this message.
	 */
	private void assertParseFails(File file, String message) {
		try {
			new ETToadDatasourceImporter().parse(file.getPath());
			fail(file.getPath());
		} catch (DatasourceImportException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void parseReportsEachBadInputAsTheCodeSays() throws Exception {
		// The two accepted file names, joined by message _1 as the separator, form the tail of the
		// messages _2 and _4.
		String names = "Connections.xml" + ETMessages.ETToadDatasourceImporter_1 + "CONNECTIONS.INI";
		// Valid content under an unaccepted file name gives _2.
		assertParseFails(write("connections.txt", CONNECTIONS_XML), ETMessages.ETToadDatasourceImporter_2 + names);
		// An accepted name in a new, empty folder, with the file absent, gives _4.
		assertParseFails(new File(folder.newFolder("none"), "Connections.xml"), ETMessages.ETToadDatasourceImporter_4 + names);
		// Each write below overwrites the same file in the root. An XML file with no connections
		// gives _5.
		assertParseFails(write("Connections.xml", "<Connections/>"), ETMessages.ETToadDatasourceImporter_5);
		// An INI file with only a SETTINGS section and an empty LASTUSED also gives _5.
		assertParseFails(write("CONNECTIONS.INI", "[SETTINGS]\nLASTUSED=\n"), ETMessages.ETToadDatasourceImporter_5);
		// A file whose only connection is of an unknown type also gives _5, because skipped
		// connections count as none.
		assertParseFails(write("Connections.xml", "<Connections><Connection type=\"informix\"><Name>x</Name></Connection></Connections>"),
				ETMessages.ETToadDatasourceImporter_5);
	}
}
