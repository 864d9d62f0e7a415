/*
 * Holds the translated texts for the import wizards and pages as static string fields, filled from
 * a properties bundle when the class is first loaded. Code reads a field such as
 * ETMessages.ETDatasourceImportWizard_3 directly. The static initializer has completed before any
 * such read, because the JVM runs it on first access.
 */
package com.lanronia.common.datasource.importer.ui.wizards;

import org.eclipse.osgi.util.NLS;

public final class ETMessages extends NLS {
	/**
	 * Base name of the bundle, resolved to ETMessages.properties and its locale variants in this
	 * package.
	 */
	private static final String BUNDLE_NAME = "com.lanronia.common.datasource.importer.ui.wizards.ETMessages";//$NON-NLS-1$
	/**
	 * Private, so the class only serves its static fields.
	 */
	private ETMessages() {
		
	}

	static {
		// NLS assigns each public static String field from the bundle key with the same name; a
		// field without a key gets a missing-message placeholder instead of staying null.
		NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);
	}

	/**
	 * The fields are not final because NLS writes them by reflection; renaming one requires
	 * renaming its key in the bundle too.
	 */
	public static String AutoDiscoverDatasourceImportWizard_1;

	public static String AutoDiscoverDatasourceImportWizard_10;

	public static String AutoDiscoverDatasourceImportWizard_12;

	public static String AutoDiscoverDatasourceImportWizard_13;

	public static String AutoDiscoverDatasourceImportWizard_2;

	public static String AutoDiscoverDatasourceImportWizard_3;

	public static String AutoDiscoverDatasourceImportWizard_4;

	public static String AutoDiscoverDatasourceImportWizard_5;

	public static String AutoDiscoverDatasourceImportWizard_6;

	public static String AutoDiscoverDatasourceImportWizard_7;

	public static String AutoDiscoverDatasourceImportWizard_8;

	public static String AutoDiscoverDatasourceImportWizard_9;

	public static String DatasourceImporterDescriptorSelectionPage_0;

	public static String DatasourceImporterDescriptorSelectionPage_1;

	public static String DatasourceImportPage1_10;

	public static String DatasourceImportPage1_11;

	public static String DatasourceImportPage1_12;

	public static String DatasourceImportWizard_4;

	public static String DatasourceImportWizard_0;

	public static String DatasourceImportWizard_5;

	public static String DatasourceImportWizard_1;

	public static String DatasourceImportWizard_2;

	public static String DatasourceImportWizard_3;

	public static String DatasourceImportPage2_1;

	public static String DatasourceImportPage2_2;

	public static String DatasourceImportPage2_3;

	public static String DatasourceImportPage2_4;

	public static String DatasourceImportPage1_0;

	public static String DatasourceImportPage1_2;

	public static String DatasourceImportPage1_5;

	public static String DatasourceImportPage1_6;

	public static String DatasourceImportPage1_7;

	/**
	 * Text of the ETImportPage1 button that ticks every visible datasource.
	 */
	public static String DatasourceImportPage1_8;

	/**
	 * Text of the ETImportPage1 button that clears the whole selection.
	 */
	public static String DatasourceImportPage1_9;

	public static String DiscoverDatasourcePage1_0;

	public static String DiscoverDatasourcePage1_1;

	public static String DiscoverDatasourcePage1_10;

	public static String DiscoverDatasourcePage1_11;

	public static String DiscoverDatasourcePage1_2;

	public static String DiscoverDatasourcePage1_3;

	public static String DiscoverDatasourcePage1_4;

	public static String DiscoverDatasourcePage1_5;

	public static String DiscoverDatasourcePage1_7;

	public static String DiscoverDatasourcePage1_8;

	public static String DiscoverDatasourcePage1_9;

	public static String DiscoverDatasourcePage2_0;

	public static String DiscoveredDatasourceType_0;

	public static String DiscoveredDatasourceType_1;

	public static String DiscoveredDatasourceType_2;

	public static String DiscoveredDatasourceType_3;

	/**
	 * Title of the importer selection page in ETDatasourceImportWizard.
	 */
	public static String ETDatasourceImportWizard_2;

	/**
	 * Window title set by ETDatasourceImportWizard during init.
	 */
	public static String ETDatasourceImportWizard_3;

	public static String ETExternalDatasourceImporterWizard_AvailableDataSources;
	public static String ETExternalDatasourceImporterWizard_WizardTitle;

	public static String ETInternalDatasourceImporterWizard_0;

	public static String ETXMLDatasourceImporterWizard_browseFileSystem;

	public static String ETXMLDatasourceImporterWizard_browseWorkspace;

	public static String ETXMLDatasourceImporterWizard_location;
	public static String ETXMLDatasourceImporterWizard_importFromLabel;
	public static String ETXMLDatasourceImporterWizard_importFromFolder;
	public static String ETXMLDatasourceImporterWizard_folderImport;
	public static String ETXMLDatasourceImporterWizard_xmiImport;
	public static String ETXMLDatasourceImporterWizard_5;

	public static String ETXMLDatasourceImporterWizard_6;

	public static String ETXMLDatasourceImporterWizard_7;

	public static String ETXMLDatasourceImporterWizard_8;

	/**
	 * The order of the fields has no effect; each field is matched to its key by name only.
	 */
	public static String FilteredDatasourceTree_0;
}
