package com.lanronia.common.datasource.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanronia.common.datasource.importer.external.dtp.ETDTPDatasourceImporterWizard;
import com.lanronia.common.datasource.importer.ui.contrib.DatasourceImporterDescriptor;
import com.lanronia.common.datasource.importer.ui.contrib.DatasourceImporterManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The dsImporterDescriptors extension point as DatasourceImporterManager reads it.
 */
public class DatasourceImporterManagerTest {

	private static final String WIZARD = ETDTPDatasourceImporterWizard.class.getName();

	@Test
	public void descriptorsOfThisPlatformAreListedWithTheirWizard() {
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
		assertEquals(Arrays.asList("com.lanronia.common.datasource.importer.dtp", "com.lanronia.common.datasource.importer.toad",
				"com.lanronia.common.datasource.importer.xml", "t.spaced"), ids);
		DatasourceImporterDescriptor spaced = manager.getDataSourceImporterDescriptor("t.spaced");
		assertEquals(Arrays.asList("win32", "linux"), spaced.getPlatforms());
		assertEquals("Spaced out", spaced.getDescription());
		// creating the wizard needs a Display: that is shown in the workbench
		assertEquals(WIZARD, ((DatasourceImporterManager.DataSourceImporterDescriptorImpl) spaced).getConfigurationElement().getAttribute("wizard"));
		assertNull(manager.getDataSourceImporterDescriptor("t.win"));
		assertEquals(4, manager.createDataSourceImporterDescriptorWizardNodeMap().size());
	}
}
