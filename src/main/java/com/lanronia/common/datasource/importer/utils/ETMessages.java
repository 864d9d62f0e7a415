/*
 * Holds localized importer messages: when the class loads, the static block has NLS fill the
 * public static String fields from the bundle named below.
 */
package com.lanronia.common.datasource.importer.utils;

import org.eclipse.osgi.util.NLS;

public final class ETMessages extends NLS {
	private static final String BUNDLE_NAME = "com.lanronia.common.datasource.explorer.ui.wizards.autodiscover.util.ETMessages"; //$NON-NLS-1$

	public static String ETDatasourceImporterUtil_0;

	public static String ETDatasourceImporterUtil_1;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);
	}

	private ETMessages() {
	}
}
