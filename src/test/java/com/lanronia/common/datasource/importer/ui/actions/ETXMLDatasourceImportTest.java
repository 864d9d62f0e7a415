/*
 * Exercises the XML datasource import path end to end. Definitions are written as Java Properties
 * XML files into a temporary folder, then listed by a URI provider and loaded by an EMF server
 * manager. The loaded servers are wrapped as importable datasources and registered into the
 * explorer's shared server manager, once by URI and once as a renamed copy. Names already held by
 * that shared explorer decide whether an importable must be copied, so each test adds a datasource
 * there before checking the copy rule.
 */
package com.lanronia.common.datasource.importer.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lanronia.common.datasource.core.ETExplorerManager;
import com.lanronia.common.datasource.importer.TestPlatform;
import com.lanronia.common.datasource.importer.internal.xml.ETXMLDatasourceImporter;
import com.lanronia.common.datasource.importer.internal.xml.ETXMLDatasourceImporterURIProvider;
import com.lanronia.common.datasource.importer.internal.xml.ETXMLDatasourceImporterWizard.DatasourceResource;
import com.lanronia.common.datasource.importer.internal.xml.ETXMLEmfServerManager;
import com.lanronia.common.datasource.importer.internal.xml.ETXMLImportableDatasource;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.manager.ServerManager;
import com.lanronia.dbconnection.manager.ServerOptionList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.eclipse.emf.common.util.URI;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Import of datasource definition files: loading, the copy rules and registration by copy or by
 * URI.
 */
public class ETXMLDatasourceImportTest {

	/**
	 * Resolved once when the class loads from the ETExplorerManager singleton; datasources added
	 * through ETExplorerManager.addDatasource are looked up here by name in the checks below.
	 */
	private static final ServerManager EXPLORER = ETExplorerManager.getInstance().getServerManager();

	/**
	 * Gives each test its own fresh directory, removed afterwards, so definition files from one
	 * test are never seen by another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void registry() {
		TestPlatform.useRegistry();
	}

	/**
	 * The options must come as name/value pairs of even count, read two at a time; for example
	 * "DefaultUserId","hr" sets one property. The four fixed keys are set after the pairs, so they
	 * win over an option with the same name.
	 */
	private File definition(File dir, String file, String name, String uniqueIdentifier, String... options) throws Exception {
		Properties properties = new Properties();
		for (int i = 0; i < options.length; i += 2) {
			properties.setProperty(options[i], options[i + 1]);
		}
		properties.setProperty("DatasourceName", name);
		properties.setProperty("DBMSType", "Oracle");
		properties.setProperty("DBMSComputerName", "xml-host");
		properties.setProperty("UniqueIdentifier", uniqueIdentifier);
		File definition = new File(dir, file);
		try (OutputStream out = new FileOutputStream(definition)) {
			// A null comment writes the properties XML with no comment element.
			properties.storeToXML(out, null);
		}
		return definition;
	}

	/**
	 * Wraps every server the manager loaded, giving each its source URI and the explorer root
	 * folder as target; isToCopy and registration below read these.
	 */
	private static List<ETXMLImportableDatasource> importables(ETXMLEmfServerManager manager) {
		List<ETXMLImportableDatasource> importables = new ArrayList<ETXMLImportableDatasource>();
		for (ServerIdentifier sid : manager.getAllServers()) {
			ETXMLImportableDatasource datasource = new ETXMLImportableDatasource(manager, sid);
			datasource.setUri(manager.lookupURI(sid));
			datasource.setServerFolder(EXPLORER.getRootFolder());
			importables.add(datasource);
		}
		return importables;
	}

	/**
	 * Looks the server up by its datasource name in the explorer; the call chain expects both the
	 * server and the option to exist.
	 */
	private static Object option(String server, String name) {
		return EXPLORER.getServer(server).getOptions().getServerOption(name).getValue();
	}

	@Test
	public void aFolderOfDefinitionsIsLoadedAndRegisteredByUriOrAsCopies() throws Exception {
		File dir = folder.newFolder();
		File sales = definition(dir, "sales.dsd", "Xml Sales", "xml-sales-uid");
		definition(dir, "hr.xml", "Xml HR", "xml-hr-uid", "DefaultUserId", "hr", "DefaultPassword", "secret", "AutoConnect", "true");
		// A truncated definition and a non-definition file sit beside the two valid ones, so
		// loading must skip them.
		Files.write(new File(dir, "broken.dsd").toPath(), "<properties".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "notes.txt").toPath(), "notes".getBytes(StandardCharsets.UTF_8));
		ServerOptionList registered = EXPLORER.createNewServerOptions();
		registered.setCustomOption("DatasourceName", "Xml HR");
		// Registering "Xml HR" first makes the imported definition of the same name collide.
		ETExplorerManager.getInstance().addDatasource(registered, null, null);

		ETXMLDatasourceImporterURIProvider provider = new ETXMLDatasourceImporterURIProvider(dir.getPath(), DatasourceResource.Directory);
		// All four files are listed, whatever their extension; telling valid from invalid happens
		// only when the manager loads them.
		assertEquals(4, provider.getEmfDataSourceURIs().size());
		ETXMLEmfServerManager manager = new ETXMLEmfServerManager("linux", provider);
		assertEquals(2, manager.getAllServers().size()); // the broken file and the other file are skipped
		// every definition meets the licence check, whose stand-in refuses
		assertEquals(0, new ETXMLDatasourceImporter(manager).parse(null).length);

		List<ETXMLImportableDatasource> importables = importables(manager);
		// The order of getAllServers is not fixed here, so hr is chosen by name and xmlSales is
		// whichever of the two is left.
		ETXMLImportableDatasource hr = importables.get(importables.get(0).getName().equals("Xml HR") ? 0 : 1);
		ETXMLImportableDatasource xmlSales = importables.get(importables.get(0) == hr ? 1 : 0);
		// The free, unchanged name keeps the URI of its file and is registered without copying.
		assertEquals(URI.createFileURI(sales.getAbsolutePath()), xmlSales.getUri());
		assertFalse(xmlSales.isToCopy());
		assertTrue(hr.isToCopy()); // its name is taken in the explorer

		ETRegisterMultipleURIsAction action = new ETRegisterMultipleURIsAction(new ArrayList<>(importables));
		action.registerDatasourceUsingInfo(xmlSales, false);
		action.registerDatasourceUsingInfo(hr, false);
		assertEquals("xml-sales-uid", option("Xml Sales", "UniqueIdentifier")); // added by its URI
		assertEquals("xml-host", option("Xml Sales", "DBMSComputerName"));
		// The sales definition set no DefaultUserId, so the option reads as an empty string.
		assertEquals("", option("Xml Sales", "DefaultUserId"));
		// The taken name gets the suffix "_#2", and the copy receives a unique identifier other
		// than the one in its file.
		assertNotEquals("xml-hr-uid", option("Xml HR_#2", "UniqueIdentifier")); // copied under a new name
		// a copy keeps no credentials and does not connect on its own
		assertEquals("", option("Xml HR_#2", "DefaultUserId"));
		assertEquals("", option("Xml HR_#2", "DefaultPassword"));
		assertEquals(Boolean.FALSE, option("Xml HR_#2", "AutoConnect"));
	}

	@Test
	public void renamingOrTakenNamesForceACopy() throws Exception {
		// A single file addressed by its file URI in Uri mode, rather than a directory scan.
		File single = definition(folder.getRoot(), "single.dsd", "Xml Single", "xml-single-uid");
		ETXMLEmfServerManager manager = new ETXMLEmfServerManager("linux",
				new ETXMLDatasourceImporterURIProvider(URI.createFileURI(single.getAbsolutePath()), DatasourceResource.Uri));
		ETXMLImportableDatasource datasource = importables(manager).get(0);
		// A null location in Uri mode yields an empty list instead of failing.
		assertEquals(Collections.emptyList(), new ETXMLDatasourceImporterURIProvider(null, DatasourceResource.Uri).getEmfDataSourceURIs());

		// The name is compared with the loaded one ignoring case, so a change of case alone does
		// not force a copy.
		datasource.setName("XML SINGLE"); // a change of case only
		assertFalse(datasource.isToCopy());
		datasource.setToCopy(true);
		assertTrue(datasource.isToCopy());
		datasource.setToCopy(false);
		datasource.setName("Xml Renamed");
		// Even with the flag cleared just before, a new name makes isToCopy true, so the rename
		// rule is checked on every call.
		assertTrue(datasource.isToCopy());
		datasource.setName("Xml Single");
		assertFalse(datasource.isToCopy());
		ServerOptionList taken = EXPLORER.createNewServerOptions();
		taken.setCustomOption("DatasourceName", "Xml Taken");
		ETExplorerManager.getInstance().addDatasource(taken, null, null);
		// A name held in the explorer forces a copy when it differs only in case.
		datasource.setName("xml taken");
		assertTrue(datasource.isToCopy());
	}
}
