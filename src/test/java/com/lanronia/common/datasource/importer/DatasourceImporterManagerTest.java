/*
 * Tests DatasourceImporterManager and its selection page against the registry from TestPlatform,
 * where the OS is linux. The first test adds test contributions through useRegistry and checks
 * which descriptors are listed: after the three from plugin.xml, only the one that names linux and
 * has an id, a name and a wizard. The second test drives the page's selection and cache clearing,
 * with none() proxies standing in for the workbench and the selection provider, and reads the
 * page's state by reflection.
 */
package com.lanronia.common.datasource.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.lanronia.common.datasource.importer.external.dtp.ETDTPDatasourceImporterWizard;
import com.lanronia.common.datasource.importer.ui.contrib.DatasourceImporterDescriptor;
import com.lanronia.common.datasource.importer.ui.contrib.DatasourceImporterDescriptorSelectionPage;
import com.lanronia.common.datasource.importer.ui.contrib.DatasourceImporterManager;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardSelectionPage;
import org.eclipse.ui.IWorkbench;
import org.junit.Test;

/**
 * The dsImporterDescriptors extension point as DatasourceImporterManager reads it.
 */
public class DatasourceImporterManagerTest {

	/**
	 * Kept as a class name, because the test compares the wizard attribute rather than creating
	 * the wizard.
	 */
	private static final String WIZARD = ETDTPDatasourceImporterWizard.class.getName();

	@Test
	public void descriptorsOfThisPlatformAreListedWithTheirWizard() {
		// " win32 , ,linux " checks trimming and empty pieces; each of the last four descriptors
		// lacks platforms, an id, a name or a wizard.
		TestPlatform.useRegistry("<plugin><extension point=\"com.lanronia.common.datasource.importer.dsImporterDescriptors\">"
				+ "<dsImporterDescriptor id=\"t.spaced\" name=\"Spaced\" description=\"Spaced out\" platforms=\" win32 , ,linux \" wizard=\"" + WIZARD + "\"/>"
				+ "<dsImporterDescriptor id=\"t.win\" name=\"Windows only\" platforms=\"win32\" wizard=\"" + WIZARD + "\"/>"
				+ "<dsImporterDescriptor id=\"t.noplatform\" name=\"No platform\" wizard=\"" + WIZARD + "\"/>"
				+ "<dsImporterDescriptor name=\"No id\" platforms=\"linux\" wizard=\"" + WIZARD + "\"/>"
				+ "<dsImporterDescriptor id=\"t.noname\" platforms=\"linux\" wizard=\"" + WIZARD + "\"/>"
				+ "<dsImporterDescriptor id=\"t.nowizard\" name=\"No wizard\" platforms=\"linux\"/>"
				+ "</extension></plugin>");
		DatasourceImporterManager manager = new DatasourceImporterManager();

		List<String> ids = new ArrayList<String>();
		for (DatasourceImporterDescriptor descriptor : manager.getDataSourceImporterDescriptors()) {
			ids.add(descriptor.getId());
		}
		// The three plugin.xml descriptors come first, then t.spaced. t.win is missing because the
		// OS is linux, and the four incomplete ones are dropped.
		assertEquals(Arrays.asList("com.lanronia.common.datasource.importer.dtp", "com.lanronia.common.datasource.importer.toad",
				"com.lanronia.common.datasource.importer.xml", "t.spaced"), ids);
		DatasourceImporterDescriptor spaced = manager.getDataSourceImporterDescriptor("t.spaced");
		// Example: " win32 , ,linux " splits into " win32 ", " " and "linux "; trimming and
		// dropping the empty piece leaves win32 and linux.
		assertEquals(Arrays.asList("win32", "linux"), spaced.getPlatforms());
		assertEquals("Spaced out", spaced.getDescription());
		// creating the wizard needs a Display: that is shown in the workbench
		assertEquals(WIZARD, ((DatasourceImporterManager.DataSourceImporterDescriptorImpl) spaced).getConfigurationElement().getAttribute("wizard"));
		// An id that was dropped is not found.
		assertNull(manager.getDataSourceImporterDescriptor("t.win"));
		// One wizard node for each of the four listed descriptors.
		assertEquals(4, manager.createDataSourceImporterDescriptorWizardNodeMap().size());
	}

	private static <T> T none(Class<T> type) {
		// Every method returns null, so calling a method that returns a primitive through this
		// proxy throws NullPointerException.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> null));
	}

	@Test
	public void clearingThePageCacheKeepsTheWorkbenchAndGivesTheChosenImporterANewNode() throws Exception {
		// Only the plug-in's own plugin.xml, with no test contributions.
		TestPlatform.useRegistry();
		DatasourceImporterManager manager = new DatasourceImporterManager();
		IWorkbench workbench = none(IWorkbench.class);
		DatasourceImporterDescriptorSelectionPage page = new DatasourceImporterDescriptorSelectionPage("importers", manager, workbench,
				StructuredSelection.EMPTY);
		DatasourceImporterDescriptor toad = manager.getDataSourceImporterDescriptor("com.lanronia.common.datasource.importer.toad");
		page.selectionChanged(new SelectionChangedEvent(none(ISelectionProvider.class), new StructuredSelection(toad)));
		// getSelectedNode is called by reflection because it is a WizardSelectionPage method and
		// not a public one.
		Object chosen = TestPlatform.invoke(WizardSelectionPage.class, page, "getSelectedNode");
		assertNotNull(chosen);

		page.clearCache();
		// After clearCache the same selection still yields a node, but a different object.
		Object renewed = TestPlatform.invoke(WizardSelectionPage.class, page, "getSelectedNode");
		assertNotNull(renewed);
		assertNotSame(chosen, renewed); // the old node was disposed
		// The page's workbench field is read by reflection to check that clearCache left it as it
		// was.
		Field pageWorkbench = DatasourceImporterDescriptorSelectionPage.class.getDeclaredField("workbench");
		pageWorkbench.setAccessible(true);
		assertSame(workbench, pageWorkbench.get(page)); // handed to the importer wizard on Next
	}
}
