package com.lanronia.dbconnection.manager.framework.emf;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.manager.DuplicateNameException;
import com.lanronia.dbconnection.manager.ExtendedServerOptionList;
import com.lanronia.dbconnection.manager.JdbcDriverManager;
import com.lanronia.dbconnection.manager.ServerOptionList;
import com.lanronia.dbconnection.manager.framework.ServerManagerImpl;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;

/**
 * A server manager holding the datasources of definition files. A definition file is a
 * java.util.Properties XML file whose keys are option names. Every URI the provider lists is
 * loaded into the root folder when the manager is constructed.
 */
public class EmfServerManager extends ServerManagerImpl {

	/**
	 * @param name the name of the root folder
	 * @param uriProvider lists the definition files
	 * @param driverManager the driver manager to share, or null for one of its own
	 */
	public EmfServerManager(String name, EmfDataSourceURIProvider uriProvider, JdbcDriverManager driverManager) {
		super(name);
		if (driverManager != null) {
			setJdbcDriverManager(driverManager);
		}
		for (URI uri : uriProvider.getEmfDataSourceURIs()) {
			load(uri);
		}
	}

	/**
	 * Loads one definition file into a server of the root folder.
	 *
	 * @return the server, or null when the file cannot be read or its name is taken
	 */
	protected ServerIdentifier load(URI uri) {
		ServerOptionList options = createNewServerOptions();
		if (!readDefinition(uri, options)) {
			return null;
		}
		try {
			return addServer(options, getRootFolder(), new ExtendedServerOptionList(new ArrayList<>()));
		} catch (DuplicateNameException e) {
			return null;
		}
	}

	/**
	 * Reads the definition file at a file: or platform:/resource/ URI into options.
	 *
	 * @return false when it is no readable definition with a DatasourceName
	 */
	public static boolean readDefinition(URI uri, ServerOptionList options) {
		IPath location = null;
		if (uri.isPlatformResource()) {
			location = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(uri.toPlatformString(true))).getLocation();
		} else if (uri.isFile()) {
			location = new Path(uri.toFileString());
		}
		Properties properties = new Properties();
		if (location == null) {
			return false;
		}
		try (InputStream in = new FileInputStream(location.toFile())) {
			properties.loadFromXML(in);
		} catch (IOException e) {
			return false;
		}
		if (properties.getProperty("DatasourceName") == null) { //$NON-NLS-1$
			return false;
		}
		for (String key : properties.stringPropertyNames()) {
			options.setCustomOption(key, properties.getProperty(key));
		}
		return true;
	}
}
