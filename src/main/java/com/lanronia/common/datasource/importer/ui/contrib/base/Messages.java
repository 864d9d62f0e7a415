/*
 * Fills the two static strings used by the label provider's extra columns from the NLS bundle
 * named after this class's canonical name, once at class load.
 */
package com.lanronia.common.datasource.importer.ui.contrib.base;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = Messages.class.getCanonicalName();

	public static String TreeViewerStyledLabelProvider_0;
	public static String TreeViewerStyledLabelProvider_1;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
		// Cannot be instantiated
	}
}
