/*
 * Holds the localized strings for the DTP importer and its wizard; when the class loads, the
 * static block fills each public field from the bundle named after this class.
 */
package com.lanronia.common.datasource.importer.external.dtp;

import org.eclipse.osgi.util.NLS;

/**
 * @see NLS
 */
public final class ETMessages extends NLS {

	private static final String BUNDLE_NAME = ETMessages.class.getName();
	
	/**
	 * Each field name must match a key in the bundle, because NLS assigns values by field name.
	 */
	public static String ETDTPDatasourceImporterWizard_0;
	public static String ETDTPDatasourceImporterWizard_1;
	public static String ETEclipseDTPDatasourceImporter_0;
	public static String ETEclipseDTPDatasourceImporter_1;
	public static String ETEclipseDTPDatasourceImporter_2;
	public static String ETEclipseDTPDatasourceImporter_3;

	static {
		NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);
	}

	/**
	 * The constructor is private because the class is used only through its static fields.
	 */
	private ETMessages() {

	}
}
