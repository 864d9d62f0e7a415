/*
 * Checks the Toad importer wizard's datasource selection page without a display. A wizard comes
 * from TestPlatform.allocate, and its datasourceImporter field is set by reflection to an importer
 * whose getDiscovered returns the `discovered` array. The page's private methods are then called
 * through TestPlatform.invoke. fill swaps in a new array, runs populateTreeViewer up to the point
 * where it needs a tree, and returns the single root folder. A second test checks that the
 * wizard's selected set keeps same-named datasources of different types apart.
 */
package com.lanronia.common.datasource.importer.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanronia.common.datasource.importer.TestPlatform;
import com.lanronia.common.datasource.importer.external.toad.ETToadDatasourceImporter;
import com.lanronia.common.datasource.importer.external.toad.ETToadDatasourceImporterWizard;
import com.lanronia.common.datasource.importer.impl.ETDefaultImportableDatasource;
import com.lanronia.common.datasource.importer.intf.IETImportableDatasource;
import com.lanronia.common.datasource.importer.ui.contrib.base.AbstractDatasourceImporterWizard;
import com.lanronia.common.datasource.importer.ui.contrib.base.DatasourceSelectionPage;
import com.lanronia.common.datasource.importer.ui.contrib.base.FilteredDatasourceFolder;
import com.lanronia.dbconnection.EnumServerType;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * The selection page of the external (DTP, Toad) importer wizards.
 */
public class ETExternalDatasourceImporterWizardTest {

	/**
	 * Read on every getDiscovered call of the importer installed in the first test, so each fill
	 * changes what the page sees without rebuilding the wizard.
	 */
	private IETImportableDatasource[] discovered;
	/**
	 * Set by theTreeIsRebuiltForEachNewDiscovery before fill or folderOf is called; both helpers
	 * invoke their methods on it.
	 */
	private DatasourceSelectionPage page;

	/**
	 * The name goes into the DatasourceName server option and the type into the server type; these
	 * two values are what the page groups the datasources by.
	 */
	private static IETImportableDatasource datasource(String name, EnumServerType type) {
		ETDefaultImportableDatasource datasource = new ETDefaultImportableDatasource();
		datasource.getServerOptionList().getServerOption("DatasourceName").setValue(name);
		datasource.setServerType(type);
		return datasource;
	}

	/**
	 * What the page's tree shows when the importer discovers the given datasources. The page fills
	 * the wizard and then meets its tree, which is not there without a Display; the folders are
	 * asked for as the tree's refresh does (and again on each filter or check).
	 */
	@SuppressWarnings("unchecked")
	private FilteredDatasourceFolder fill(IETImportableDatasource... datasources) throws Exception {
		discovered = datasources;
		try {
			// Expected to get as far as the tree and throw there: the reflective call wraps the
			// failure in InvocationTargetException, and a normal return fails the test.
			TestPlatform.invoke(DatasourceSelectionPage.class, page, "populateTreeViewer");
			fail("the tree needs a Display");
		} catch (InvocationTargetException noTree) {
			assertTrue(noTree.getCause() instanceof NullPointerException);
		}
		TestPlatform.invoke(DatasourceSelectionPage.class, page, "getFilteredDataSourceFolders");
		Collection<FilteredDatasourceFolder> folders = (Collection<FilteredDatasourceFolder>) TestPlatform
				.invoke(DatasourceSelectionPage.class, page, "getFilteredDataSourceFolders");
		// One fill gives one root folder, which holds the per-type subfolders.
		assertEquals(1, folders.size());
		return folders.iterator().next();
	}

	private FilteredDatasourceFolder folderOf(IETImportableDatasource datasource) throws Exception {
		return (FilteredDatasourceFolder) TestPlatform.invoke(DatasourceSelectionPage.class, page, "getFilteredDatasourceFolder", datasource);
	}

	@Test
	public void theTreeIsRebuiltForEachNewDiscovery() throws Exception {
		ETToadDatasourceImporterWizard wizard = TestPlatform.allocate(ETToadDatasourceImporterWizard.class);
		// Gives the allocated wizard an empty map of its own before the page is built from it.
		wizard.serverTypeFolderMap = new HashMap<>();
		Field importer = AbstractDatasourceImporterWizard.class.getDeclaredField("datasourceImporter");
		importer.setAccessible(true);
		// The anonymous importer reads the field at call time rather than copying it, so a later
		// fill shows a fresh discovery to the same page.
		importer.set(wizard, new ETToadDatasourceImporter() {
			@Override
			public IETImportableDatasource[] getDiscovered() {
				return discovered;
			}
		});
		page = wizard.createDatasourceSelectionPage();
		page.setWizard(wizard);

		IETImportableDatasource payroll = datasource("Payroll", EnumServerType.ORACLE);
		// An Oracle and a MySQL datasource give two subfolders, and Payroll's folder hangs
		// directly under the returned root.
		FilteredDatasourceFolder first = fill(payroll, datasource("Blog", EnumServerType.MYSQL));
		assertEquals(2, first.getSubFolders().size());
		assertSame(first, folderOf(payroll).getParent());

		IETImportableDatasource ledger = datasource("ledger", EnumServerType.ORACLE);
		IETImportableDatasource stock = datasource("stock_east", EnumServerType.ORACLE);
		// The second discovery holds only Oracle datasources, so the rebuilt root has one
		// subfolder (ledger's) and no MySQL folder carried over from the first fill.
		FilteredDatasourceFolder second = fill(ledger, stock);
		assertEquals(List.of(folderOf(ledger)), second.getSubFolders());
		// Both Oracle datasources share one folder, in the order they were discovered.
		assertEquals(List.of(ledger, stock), folderOf(stock).getDatasources());
	}

	@Test
	public void datasourcesOfOneNameAreKeptAndFoundApart() throws Exception {
		// The selected set of a freshly allocated wizard, used without any page.
		Set<IETImportableDatasource> selected = TestPlatform.allocate(ETToadDatasourceImporterWizard.class).getSelectedImportableDatasources();
		List<IETImportableDatasource> unknown = List.of(datasource("Unknown", EnumServerType.ORACLE),
				datasource("Unknown", EnumServerType.MYSQL), datasource("Unknown", EnumServerType.DB2));
		// All three are named "Unknown" but differ in server type; the set keeps all three, so its
		// equality looks at more than the name.
		selected.addAll(unknown);
		assertEquals(3, selected.size());
		// Each remove must find its own element and return true.
		for (IETImportableDatasource datasource : unknown) {
			assertTrue(selected.remove(datasource)); // as unchecking it does
		}
	}
}
