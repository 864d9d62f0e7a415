/*
 * Reads the "overwriteDefaultDriver" extension point on every call without caching. It scans
 * elements in registry order and returns false as soon as one is not named defaultDriver. It
 * returns true at the first defaultDriver whose setDefaultDriver attribute parses as true, and
 * false if none does.
 */
package com.lanronia.common.datasource.importer.ui.contrib;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class OverwriteDefaultDriverManager {

	private static final String SET_DEFAULT_DRIVER = "setDefaultDriver"; //$NON-NLS-1$
	private static final String DEFAULT_DRIVER = "defaultDriver"; //$NON-NLS-1$
	private static final String OVERWRITE_DEFAULT_DRIVER_EXT_PT_ID = "overwriteDefaultDriver"; //$NON-NLS-1$ // extension Point ID (plugin.xml)

	public static final OverwriteDefaultDriverManager INSTANCE = new OverwriteDefaultDriverManager();

	public boolean getValueFromExtension() {
		// Read extension point
		IConfigurationElement[] configurationElements = Platform.getExtensionRegistry().getExtensionPoint("com.lanronia.common.datasource.importer", //$NON-NLS-1$
				OVERWRITE_DEFAULT_DRIVER_EXT_PT_ID).getConfigurationElements();
		for (int i = 0; i < configurationElements.length; i++) {
			if (!DEFAULT_DRIVER.equals(configurationElements[i].getName())) {
				return false;
			}
			// Boolean.valueOf ignores case and treats a missing attribute as false, so such an
			// element just moves the scan on.
			if (Boolean.valueOf(configurationElements[i].getAttribute(SET_DEFAULT_DRIVER))) {
				return true;
			}
		}
		return false;
	}

}
