package com.lanronia.dbconnection.manager.framework.win32;

import com.lanronia.dbconnection.manager.DuplicateNameException;
import com.lanronia.dbconnection.manager.ExtendedServerOptionList;
import com.lanronia.dbconnection.manager.ServerOptionList;
import com.lanronia.dbconnection.manager.framework.ServerManagerImpl;

import java.util.ArrayList;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * The datasources the Windows installation keeps in the registry, read through java.util.prefs
 * (the registry on Windows, the JDK's file store elsewhere): one child node of REGISTRY_NODE per
 * datasource, whose keys are option names.
 */
public class Win32ServerManager extends ServerManagerImpl {

	public static final String REGISTRY_NODE = "com/lanronia/dbconnection/datasources"; //$NON-NLS-1$

	/**
	 * Reads every datasource of the registry into the root folder. Unreadable nodes and taken
	 * names are skipped.
	 */
	public Win32ServerManager() {
		try {
			Preferences datasources = Preferences.userRoot().node(REGISTRY_NODE);
			for (String child : datasources.childrenNames()) {
				Preferences node = datasources.node(child);
				ServerOptionList options = createNewServerOptions();
				options.setCustomOption("DatasourceName", child); //$NON-NLS-1$
				for (String key : node.keys()) {
					options.setCustomOption(key, node.get(key, null));
				}
				try {
					addServer(options, getRootFolder(), new ExtendedServerOptionList(new ArrayList<>()));
				} catch (DuplicateNameException e) {
					// the first of two datasources of the same name is kept
				}
			}
		} catch (BackingStoreException e) {
			// no registry: no datasources
		}
	}
}
