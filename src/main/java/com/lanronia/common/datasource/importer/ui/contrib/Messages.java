/*
 * Binds each public static String field to the key of the same name in the Messages properties
 * bundle when the class is loaded. The private constructor prevents instances.
 */
package com.lanronia.common.datasource.importer.ui.contrib;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	private static final String BUNDLE_NAME = "com.lanronia.common.datasource.importer.ui.contrib.Messages"; //$NON-NLS-1$
	
	public static String DatasourceImportDestinationPage_0;
	public static String DatasourceImportDestinationPage_1;
	public static String DatasourceImportDestinationPage_2;
	public static String DatasourceImportDestinationPage_3;
	public static String DatasourceImportDestinationPage_4;
	public static String DatasourceImportDestinationPage_5;
	public static String DatasourceImportDestinationPage_6;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {}

}
