package com.lanronia.common.datasource.importer.external.dtp;

import com.lanronia.common.datasource.core.ETCommonDatasourceContributorsProvider;
import com.lanronia.common.datasource.core.ETExplorerManager;
import com.lanronia.common.datasource.importer.exceptions.DatasourceImportException;
import com.lanronia.common.datasource.importer.external.ETExternalDatasourceImporter;
import com.lanronia.common.datasource.importer.intf.IETImportableDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.JdbcDriver;
import com.lanronia.dbconnection.manager.JdbcDriverManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Class that defines an external datasource importer for the Eclipse Data Tools
 * Projects. This will import the database connectivity information from an
 * Eclipse enabled project.
 * 
 * @see ETExternalDatasourceImporter
 */
public class ETEclipseDTPDatasourceImporter extends
		ETExternalDatasourceImporter {

	/**
	 * Expected in the same folder as ServerProfiles.dat; parse() builds its path by replacing that
	 * file name.
	 */
	private static final String DRIVER_STORAGE_FILE = "driverStorage.xml";
	/**
	 * The name of the server profile file.
	 */
	public static final String SERVER_PROFILES_FILE = "ServerProfiles.dat"; //$NON-NLS-1$
	/**
	 * The encoding used by the driver storage and server profiles files.
	 */
	private static final String ENCODING_UTF_8 = "UTF-8"; //$NON-NLS-1$
	/**
	 * The location of the cp key.
	 */
	private static final String KEY_FILE = "cpkey";
	/**
	 * The attribute used to denote the propertySet nodes from the driver
	 * storage.
	 */
	private static final String ATTRIBUTE_PROPERTY_SET = "propertySet"; //$NON-NLS-1$
	/**
	 * The attribute used to denote the profile node from the server profiles.
	 */
	private static final String ATTRIBUTE_PROFILE = "profile"; //$NON-NLS-1$
	/**
	 * The attribute used to denote a property node from the server profiles.
	 */
	private static final String ATTRIBUTE_PROPERTY = "property"; //$NON-NLS-1$
	/**
	 * The attribute used to denote the ID of a node.
	 */
	private static final String ATTRIBUTE_ID = "iD"; //$NON-NLS-1$
	/**
	 * The attribute used to denote the name of a node.
	 */
	private static final String ATTRIBUTE_NAME = "name"; //$NON-NLS-1$
	/**
	 * The attribute used to store the driver jar list.
	 */
	private static final String ATTRIBUTE_PROP_JARLIST = "prop_jarList"; //$NON-NLS-1$
	/**
	 * The vendor from the database.
	 */
	private static final String ATTRIBUTE_VENDOR = "prop_org.eclipse.datatools.connectivity.db.vendor"; //$NON-NLS-1$
	/**
	 * The driver class within the database.
	 */
	private static final String ATTRIBUTE_DRIVER_CLASS = "prop_org.eclipse.datatools.connectivity.db.driverClass"; //$NON-NLS-1$
	/**
	 * The attribute used to denote the auto-connect property.
	 */
	private static final String ATTRIBUTE_AUTO_CONNECT = "autoconnect"; //$NON-NLS-1$
	/**
	 * The name used as a node name for the Name attribute.
	 */
	private static final String NODE_NAME = "name"; //$NON-NLS-1$
	/**
	 * The name used as a node name for the Value attribute.
	 */
	private static final String NODE_VALUE = "value"; //$NON-NLS-1$
	/**
	 * The known JDBC drivers from the data source profiles.
	 */
	private HashMap<String, JdbcDriver> drivers;
	/**
	 * Flag to denote that the drivers have been searched for in this instance.
	 */
	private boolean driversSearched;
	/**
	 * The JDBC driver manager.
	 */
	private JdbcDriverManager manager;
	/**
	 * Default Class Constructor
	 */
	public ETEclipseDTPDatasourceImporter() {
		super();

		// Initialize the fields.
		this.driversSearched = false;
		this.drivers = new HashMap<String, JdbcDriver>();
		// Fetched once; its class loader selector is handed to every driver built in loadDrivers.
		this.manager = ETExplorerManager.getInstance().getServerManager().getJdbcDriverManager();
	}

	/**
	 * @see com.lanronia.common.datasource.importer.external.ETExternalDatasourceImporter#getDrivers()
	 */
	public Map<String, JdbcDriver> getDrivers() {
		
		// Empty until parse() has loaded driverStorage.xml. Returns the live map, keyed by
		// propertySet iD, so callers see later loads.
		return this.drivers;
	}

	/**
	 * Method that will return the set of strings that correspond to file paths
	 * that could be utilized to find datasource information.
	 * 
	 * @return <code>Set<String></code> of the appropriate file paths for the
	 *         datasource importer to look for datasource information.
	 */
	public Set<String> getConfigurationLocations() {
		// Define a TreeSet.
		Set<String> locations = new TreeSet<String>();
		// Define the location of the workspace.
		String workspaceLocation = ResourcesPlugin.getWorkspace().getRoot()
				.getRawLocation().toOSString();
		// Define the DTP server profiles path.
		String configLocation = workspaceLocation + File.separator
				+ ".metadata" //$NON-NLS-1$
				+ File.separator + ".plugins" //$NON-NLS-1$
				+ File.separator + "org.eclipse.datatools.connectivity" //$NON-NLS-1$
				+ File.separator + SERVER_PROFILES_FILE;
		// If the location exists...
		if (new File(configLocation).exists()) {
			// Add it to the set.
			locations.add(configLocation);
		}
		// Return the location set.
		return locations;
	}

	/**
	 * Method that will load the JDBC driver information from the Eclipse Driver
	 * Storage XML file.
	 * 
	 * @param driverStorage
	 *            The XML Driver Storage file.
	 * 
	 * @throws DatasourceImportException
	 *             An error occurred during the import process.
	 */
	private void loadDrivers(File driverStorage) throws DatasourceImportException {
		// Only opening and closing the file fail at this level. Parser failures are wrapped below,
		// and jar paths that cannot form a URL are skipped.
		try (FileInputStream in = new FileInputStream(driverStorage)) {
			InputSource inputSource = new InputSource(in);
			// Decode the bytes as UTF-8, the encoding both DTP files use.
			inputSource.setEncoding(ENCODING_UTF_8);
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
					.newInstance();
			documentBuilderFactory.setNamespaceAware(true);
			DocumentBuilder docBuilder = null;
			Document document = null;
			try {
				// Do not resolve external entities.
				documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
				// With external general and parameter entities off, the parser never reads files
				// or URLs named inside the document.
				documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
				docBuilder = documentBuilderFactory.newDocumentBuilder();
				document = docBuilder.parse(inputSource);
			} catch (ParserConfigurationException e) {
				throw new DatasourceImportException(e);
			} catch (SAXException e) {
				throw new DatasourceImportException(e);
			} catch (IOException e) {
				throw new DatasourceImportException(e);
			}
			// Find the propertySet nodes.
			NodeList list = document
					.getElementsByTagName(ATTRIBUTE_PROPERTY_SET);
			for (int i = 0; i < list.getLength(); i++) {
				Node node = list.item(i);
				if (node instanceof Element) {
					Element nodeElement = (Element) node;
					String id = nodeElement.getAttribute(ATTRIBUTE_ID);
					// The vendor attribute is tried first; the driver class is tried only when the
					// vendor matched no known type.
					EnumServerType serverType = guessServerType(nodeElement
							.getAttribute(ATTRIBUTE_VENDOR));
					if (serverType.equals(EnumServerType.JDBC)) {
						serverType = guessServerType(nodeElement
								.getAttribute(ATTRIBUTE_DRIVER_CLASS));
					}
					// getAttribute returns "" for a missing attribute, not null, so the name and
					// class passed here are never null.
					JdbcDriver info = new JdbcDriver(nodeElement
							.getAttribute(ATTRIBUTE_NAME), nodeElement
							.getAttribute(ATTRIBUTE_DRIVER_CLASS), serverType,
							manager.getManagerClassLoaderSelector());
					// The jar list is comma-separated; an entry that cannot form a URL is skipped
					// and the rest are still added.
					String[] jars = nodeElement.getAttribute(
							ATTRIBUTE_PROP_JARLIST).split(","); //$NON-NLS-1$
					for (String jar : jars) {
						try {
							File jarFile = new File(jar);
							URL url = jarFile.toURI().toURL();
							info.addJar(url);
						} catch (MalformedURLException e) {
						}
					}
					// A later propertySet with the same iD replaces the earlier one.
					this.drivers.put(id, info);
				}
			}
		} catch (IOException e) {
			throw new DatasourceImportException(e);
		}
		// Set only after a full pass without exceptions; loadDatasources asserts it, so
		// loadDrivers must run first.
		driversSearched = true;
	}

	/**
	 * Method that guesses the dataserver type from the classname of the driver.
	 * 
	 * @param name
	 *            The name of the driver.
	 * 
	 * @return The <code>EnumServerType</code> that corresponds to the driver
	 *         name.
	 */
	public static EnumServerType guessServerType(String name) {
		// Null or unmatched names stay JDBC. Checks run in this order and the first substring
		// match wins, so a name containing two class names gets the earlier type.
		EnumServerType serverType = EnumServerType.JDBC;
		if (name != null) {
			// This is a case-insensitive substring test, so the class name may appear anywhere in
			// a longer driver string.
			if (name.toLowerCase().indexOf(EnumServerType.ORACLE.getClassName().toLowerCase()) > -1) {
				serverType = EnumServerType.ORACLE;
				// Then check for Microsoft
			} else if (name.toLowerCase().indexOf(EnumServerType.SQLSERVER.getClassName().toLowerCase()) > -1) {
				serverType = EnumServerType.SQLSERVER;
			} else if (name.toLowerCase().indexOf(EnumServerType.MYSQL.getClassName().toLowerCase()) > -1) {
				serverType = EnumServerType.MYSQL;
			} else if (name.toLowerCase().indexOf(EnumServerType.DB2.getClassName().toLowerCase()) > -1) {
				serverType = EnumServerType.DB2;
			} else if (name.toLowerCase().indexOf(EnumServerType.SYBASE.getClassName().toLowerCase()) > -1) {
				serverType = EnumServerType.SYBASE;
			}
		}
		return serverType;
	}

	/**
	 * Method that will load the datasources from the server connection file.
	 * 
	 * @param serverProfiles
	 *            The server profiles file.
	 * 
	 * @return The collection of datasources that was found within the file.
	 * 
	 * @throws DatasourceImportException
	 *             An error occurred during this import process.
	 */
	private Collection<IETImportableDatasource> loadDatasources(File serverProfiles)
			throws DatasourceImportException {
		// Make sure that the method call was defined correctly.
		Assert.isTrue(driversSearched);
		// Define the collection of all of the importable datsaources.
		Collection<IETImportableDatasource> datasources = new ArrayList<IETImportableDatasource>();
		String assignedDriverId = null;
		// Open the encrypted server profiles file.
		// ServerProfiles.dat is encrypted. It is decrypted as the parser reads it, using the
		// key-derived cipher from createDecryptionCipher.
		try (FileInputStream in = new FileInputStream(serverProfiles);
				CipherInputStream cis = new CipherInputStream(in, createDecryptionCipher())) {
			// Create an input source from the stream.
			InputSource inputSource = new InputSource(cis);
			inputSource.setEncoding(ENCODING_UTF_8);
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
					.newInstance();
			documentBuilderFactory.setNamespaceAware(true);
			DocumentBuilder docBuilder = null;
			Document document = null;
			try {
				// Do not resolve external entities.
				documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
				documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
				docBuilder = documentBuilderFactory.newDocumentBuilder();
				document = docBuilder.parse(inputSource);
			} catch (ParserConfigurationException e) {
				throw new DatasourceImportException(e);
			} catch (SAXException e) {
				throw new DatasourceImportException(e);
			} catch (IOException e) {
				throw new DatasourceImportException(e);
			}
			// Find the profile nodes.
			NodeList list = document.getElementsByTagName(ATTRIBUTE_PROFILE);
			for (int i = 0; i < list.getLength(); i++) {
				Node node = list.item(i);
				if (node instanceof Element) {
					Element element = (Element) node;
					ETDTPImportableDatasource datasource = new ETDTPImportableDatasource();
					// A profile without a driver ID gets no driver, not the previous profile's.
					assignedDriverId = null;
					datasource.setProperty(ETDTPImportableDatasource.DTP_DATASOURCE_NAME,
							element.getAttribute(ATTRIBUTE_NAME).replaceAll("\\\\", "_"));
					datasource.setProperty(ETDTPImportableDatasource.DTP_AUTO_CONNECT,
							"Yes".equalsIgnoreCase(element.getAttribute(ATTRIBUTE_AUTO_CONNECT)) ? "true" : "false");
					// Get the property nodes.
					NodeList propertyList = element
							.getElementsByTagName(ATTRIBUTE_PROPERTY);
					for (int j = 0; j < propertyList.getLength(); j++) {
						Node property = propertyList.item(j);
						if (property instanceof Element) {
							Element propertyElement = (Element) property;
							NamedNodeMap attributes = propertyElement.getAttributes();
							// Each property element must carry both a name and a value attribute.
							// getNamedItem returns null for a missing one, and the call on it then
							// throws NullPointerException.
							String propName = attributes
									.getNamedItem(NODE_NAME).getTextContent();
							Node valueNode = attributes
									.getNamedItem(NODE_VALUE);
							String propValue = valueNode.getTextContent();
							// Every property is copied as-is, and populate() later reads the DTP
							// keys from these properties.
							datasource.setProperty(propName, propValue);
							// Find the ID node.
							if (propName.equals(ETDTPImportableDatasource.DTP_DB_DRIVER_ID)) {
								assignedDriverId = propValue;
							}
						}
					}
					// Populate the importable datasource.
					datasource.populate();
					// Set the driver based on the ID.
					datasource.setDriver(this.drivers.get(assignedDriverId));
					// Add the data source.
					datasources.add(datasource);
				}
			}
		} catch (IOException e) {
			throw new DatasourceImportException(e);
		}
		// Return the list of datasources.
		return datasources;
	}

	/**
	 * This method is responsible for parsing a file for datasources that are to
	 * be imported. This method will return a list of possible datasources that
	 * can be imported from this path.
	 * 
	 * @param file
	 *            The file to parse when populating the datasources to be
	 *            imported.
	 * 
	 * @return A list of possible datasources that can be imported from this
	 *         file.
	 */
	public IETImportableDatasource[] parse(String file)
			throws DatasourceImportException {
		// Define the variable to return.
		IETImportableDatasource[] array = null;
		// Make sure the file is a server profiles file.
		File serverProfiles = null;
		File driverStorage = null;
		// Only a path ending in separator plus ServerProfiles.dat, in any case, is accepted. For
		// example, ".../connectivity/ServerProfiles.dat" pairs with
		// ".../connectivity/driverStorage.xml".
		if (file.toLowerCase().endsWith(File.separator + SERVER_PROFILES_FILE.toLowerCase())) {
			// Find the drivers.
			driverStorage = new File(file.substring(0, file.toLowerCase().indexOf(
					SERVER_PROFILES_FILE.toLowerCase()))
					+ DRIVER_STORAGE_FILE);
			// Find the configuration.
			serverProfiles = new File(file);
		} else {
			throw new DatasourceImportException(ETMessages.ETEclipseDTPDatasourceImporter_0 + SERVER_PROFILES_FILE);
		}
		// Make sure that the driver storage file was found.
		if (driverStorage.exists()) {
			// Load the drivers.
			loadDrivers(driverStorage);
			// Make sure the file exists.
			if (serverProfiles.exists()) {
				// Drivers must be loaded before this call, because loadDatasources asserts
				// driversSearched and looks drivers up by ID.
				Collection<IETImportableDatasource> datasources = loadDatasources(serverProfiles);
				// Now verify the license
				if (datasources.size() == 0) {
					// A file with no profiles is an error. If the license check removes every
					// datasource, an empty array is returned instead.
					throw new DatasourceImportException(
							ETMessages.ETEclipseDTPDatasourceImporter_3);
				} else {
					for (Iterator<IETImportableDatasource> i = datasources.iterator(); i.hasNext();) {
						IETImportableDatasource datasource = i.next();
						if (!ETCommonDatasourceContributorsProvider
								.getContributorsProvider().getDatasourceLicenseManager()
								.isPlatformLicensed(datasource.getServerType())) {
							// Iterator.remove lets entries be dropped during iteration without a
							// ConcurrentModificationException.
							i.remove();
						}
					}
				}
				// Return the datasources.
				array = datasources.toArray(new IETImportableDatasource[0]);
			} else {
				throw new DatasourceImportException(
						ETMessages.ETEclipseDTPDatasourceImporter_2);
			}
		} else {
			throw new DatasourceImportException(
					ETMessages.ETEclipseDTPDatasourceImporter_1);
		}
		// Return the array.
		return array;
	}

	/**
	 * Creates a cipher initialized with DES3 DECRYPT_MODE
	 * 
	 * @return a Cipher initialized for DES decryption
	 * @throws DatasourceImportException 
	 */
	private Cipher createDecryptionCipher() throws DatasourceImportException {
		Cipher cipher = null;
		
		try {
			// Get the key used for encryption/decryption
			Key key = loadKey();
	
			// Create the cipher 
			cipher = Cipher.getInstance(key.getAlgorithm());
			
			// Initialize the cipher for decrypt mode
			cipher.init(Cipher.DECRYPT_MODE, key);
		} catch (GeneralSecurityException e) {
			throw new DatasourceImportException(e);
		}

		
		return cipher;
	}

	/**
	 * Load the key from the classpath source
	 * 
	 * @return the 3DES-EDE key
	 * @throws GeneralSecurityException when unable to create secret key from spec
	 */
	private Key loadKey() throws GeneralSecurityException {
		ObjectInputStream in = null;
		try {
			// The key is a serialized SecretKeySpec read from the cpkey resource beside this
			// class.
			in = new ObjectInputStream(this.getClass().getResourceAsStream(KEY_FILE));
			SecretKeySpec keySpec = (SecretKeySpec) in.readObject();
			SecretKeyFactory kf = SecretKeyFactory.getInstance(keySpec.getAlgorithm());
			
			// DESedeKeySpec needs at least 24 key bytes; fewer raise InvalidKeyException, which
			// propagates as a GeneralSecurityException.
			return kf.generateSecret(new DESedeKeySpec(keySpec.getEncoded()));
		}catch(IOException e) {
			// Read and class-loading failures are reported as InvalidKeySpecException, so callers
			// handle a single GeneralSecurityException type.
			throw new InvalidKeySpecException();
		} catch (ClassNotFoundException e) {
			throw new InvalidKeySpecException();
		} finally{
			if(in != null){
				try {
					// A failure while closing is ignored, because the key was already built or
					// another exception is already propagating.
					in.close();
				} catch (IOException e) {}
			}
		}
	}
}
