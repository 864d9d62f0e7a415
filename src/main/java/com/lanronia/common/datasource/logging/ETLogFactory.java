package com.lanronia.common.datasource.logging;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Plugin;

public final class ETLogFactory {

	private ETLogFactory() {
	}

	/**
	 * The log of a class of the plug-in. The plug-in may be null (outside a running workbench).
	 */
	public static Log getLog(Plugin plugin, Class<?> clazz) {
		return LogFactory.getLog(clazz);
	}
}
