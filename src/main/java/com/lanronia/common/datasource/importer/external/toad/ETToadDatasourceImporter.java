package com.lanronia.common.datasource.importer.external.toad;

import com.lanronia.common.datasource.core.ETCommonDatasourceContributorsProvider;
import com.lanronia.common.datasource.importer.exceptions.DatasourceImportException;
import com.lanronia.common.datasource.importer.exceptions.KnownDriverNotFoundException;
import com.lanronia.common.datasource.importer.external.ETExternalDatasourceImporter;
import com.lanronia.common.datasource.importer.external.dtp.ETEclipseDTPDatasourceImporter;
import com.lanronia.common.datasource.importer.intf.IETImportableDatasource;
import com.lanronia.common.datasource.importer.utils.ETDatasourceImporterUtil;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.JdbcDriver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.prefs.Preferences;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Implementation of IETDatasourceImprter dedicated to TOAD connected datasources
 * 
 */
public class ETToadDatasourceImporter extends ETExternalDatasourceImporter {

    // Toad root directory
    private static final String TOAD_CONF_ROOT = System.getenv().get("USERPROFILE") + File.separator
            + "Local Settings" + File.separator + "Application Data" + File.separator + "Quest Software";

    // Toad configuration file in XML format
    public final static String CONNECTION_XML = "Connections.xml"; //$NON-NLS-1$

    // Toad configuration file in INI format
    public final static String CONNECTION_INI = "CONNECTIONS.INI"; //$NON-NLS-1$

    // Toad configuration files
    public final static String CONNECTION_STAR = "Connections.*"; //$NON-NLS-1$

    // Value used when a name or host is empty
    public final static String EMPTY_HOST_NAME = "Unknown"; //$NON-NLS-1$

    // Oracle type for the obtained XML/INI file
    public final static String ORACLE_TYPE = "oracle"; //$NON-NLS-1$

    // Mysql type for the obtained XML/INI file
    public final static String MYSQL_TYPE = "mysql"; //$NON-NLS-1$

    // Sqlserver type for the obtained XML/INI file
    public final static String SQLSERVER_TYPE = "sqlserver"; //$NON-NLS-1$

    // DB2 type for the obtained XML/INI file
    public final static String DB2_TYPE = "db2"; //$NON-NLS-1$

    // Oracle driver class
    public final static String ORACLE_DRIVER_CLASS = "oracle.jdbc.OracleDriver"; //$NON-NLS-1$

    // MySql driver class
    public final static String MYSQL_DRIVER_CLASS = "org.gjt.mm.mysql.Driver"; //$NON-NLS-1$

    // Sqlserver driver class
    public final static String SQLSERVER_DRIVER_CLASS = "com.microsoft.sqlserver.jdbc.SQLServerDriver"; //$NON-NLS-1$

    // DB2 driver class
    public final static String DB2_DRIVER_CLASS = "com.ibm.db2.jcc.DB2Driver"; //$NON-NLS-1$

    // "type" attribute for records
    public final static String DS_TYPE = "type"; //$NON-NLS-1$

    // "Name" node for XML record
    public final static String DS_NAME = "Name"; //$NON-NLS-1$

    // "Host" node for XML record
    public final static String DS_HOST = "Host"; //$NON-NLS-1$

    // "AutoConnect" node for XML record
    public final static String DS_AUTOCONNECT = "AutoConnect"; //$NON-NLS-1$

    // "Path" node for XML record
    public final static String DS_PATH = "Path"; //$NON-NLS-1$

    // "Database" node for XML record
    public final static String DS_DATABASE = "Database"; //$NON-NLS-1$

    // "User" node for XML record
    public final static String DS_USER = "User"; //$NON-NLS-1$

    // "Entry" node for XML record
    public final static String DS_ENTRY = "Entry"; //$NON-NLS-1$

    // "Value" attribute for "Entry" node
    public final static String DS_VALUE = "Value"; //$NON-NLS-1$

    // "WinAuth" node for XML record
    public final static String DS_TRUSTED = "WinAuth"; //$NON-NLS-1$

    // "Server" column for INI record
    public final static String DS_SERVER = "SERVER"; //$NON-NLS-1$

    // "Port" column for INI record
    public final static String DS_PORT = "PORT"; //$NON-NLS-1$

    // "Sid" column for INI record
    public final static String DS_SID = "SID"; //$NON-NLS-1$

    // "ConnectAs" column for INI record
    public final static String DS_CONNECTAS = "CONNECTAS"; //$NON-NLS-1$

    // "Alias" column for INI record
    public final static String DS_ALIAS = "ALIAS"; //$NON-NLS-1$

    // "Servicename" column for INI record
    public final static String DS_SERVICE_NAME = "SERVICENAME"; //$NON-NLS-1$

    // "Oraclehome" column for INI record
    public final static String DS_ORACLE_HOME = "ORACLEHOME"; //$NON-NLS-1$

    // "Server" node for XML record
    public final static String DS_SERVER_XML = "Server"; //$NON-NLS-1$

    // "Port" node for XML record
    public final static String DS_PORT_XML = "Port"; //$NON-NLS-1$

    // "Sid" node for XML record
    public final static String DS_SID_XML = "Sid"; //$NON-NLS-1$

    // "ConnectionMode" node for XML record
    public final static String DS_CONNECTAS_XML = "ConnectionMode"; //$NON-NLS-1$

    // "Alias" node for XML record
    public final static String DS_ALIAS_XML = "Alias"; //$NON-NLS-1$

    // "Home" node for XML record
    public final static String DS_ORACLE_HOME_XML = "Home"; //$NON-NLS-1$

    // Parent node for XML format records
    public final static String PARENT_NODE_XML = "Connection"; //$NON-NLS-1$

    // Parent node for INI format records
    public final static String PARENT_NODE_INI = "login"; //$NON-NLS-1$

    /**
     * {@inheritDoc}
     * 
     * @throws DatasourceImportException
     */
    @Override
    public IETImportableDatasource[] parse(String filePath) throws DatasourceImportException {
        Collection<IETImportableDatasource> datasources = new ArrayList<IETImportableDatasource>();
        // The match is case-insensitive and needs a separator before the name, so a bare
        // "Connections.xml" with no directory is rejected.
        if (!filePath.toLowerCase().endsWith(File.separator + CONNECTION_XML.toLowerCase())
                && !filePath.toLowerCase().endsWith(File.separator + CONNECTION_INI.toLowerCase())) {
            throw new DatasourceImportException(ETMessages.ETToadDatasourceImporter_2 + CONNECTION_XML
                    + ETMessages.ETToadDatasourceImporter_1 + CONNECTION_INI);
        }
        File file = new File(filePath);
        if (file.exists()) {
            try {
                // Only the INI name selects the INI parser; every other accepted path is parsed as
                // XML.
                if (filePath.toLowerCase().endsWith(CONNECTION_INI.toLowerCase())) { // If CONNECTIONS.INI
                    datasources = parseIniFile(file);
                } else {
                    // If Connections.xml
                    datasources = parseXmlFile(file);
                }
            } catch (KnownDriverNotFoundException e) {
                throw new DatasourceImportException(e.getMessage(), e);
            }
            if (datasources.size() == 0) {
                throw new DatasourceImportException(ETMessages.ETToadDatasourceImporter_5);
            }
            // Datasource without license should be skipped
            Iterator<IETImportableDatasource> it = datasources.iterator();
            // Unlicensed platforms are removed after the emptiness check, so the returned array
            // can be empty without an exception.
            while (it.hasNext()) {
                IETImportableDatasource importableDatasource = it.next();
                if (!ETCommonDatasourceContributorsProvider.getContributorsProvider().getDatasourceLicenseManager()
                        .isPlatformLicensed(importableDatasource.getServerType())) {
                    it.remove();
                }
            }
            return datasources.toArray(new IETImportableDatasource[0]);
        } else {
            throw new DatasourceImportException(ETMessages.ETToadDatasourceImporter_4 + CONNECTION_XML
                    + ETMessages.ETToadDatasourceImporter_1 + CONNECTION_INI);
        }
    }

    /**
     * Returns a new, empty, modifiable map on every call.
     */
    @Override
    public Map<String, JdbcDriver> getDrivers() {
        // There is no implementation
        return new HashMap<String, JdbcDriver>();
    }

    /**
     * Returns the collection of found Toad datasource locations
     * 
     * @return collection of records
     */
    @Override
    public Set<String> getConfigurationLocations() {
        // A TreeSet keeps the paths sorted and drops a file found both by the directory walk and
        // the registry.
        TreeSet<String> set = new TreeSet<String>();
        // Both lookups depend on Windows paths and the Windows registry, so other platforms get an
        // empty set.
        if (Platform.getOS().equals(Platform.OS_WIN32)) {
            try {
                // Walks the Toad root directory for records and add everything
                // in a collection
                File dir = new File(TOAD_CONF_ROOT);
                // If the root directory is missing, listFiles returns null and the resulting
                // exception ends the walk; the registry lookup still runs.
                for (File file : dir.listFiles()) {
                    if (file.isDirectory()) {
                        for (String fileName : file.list()) {
                            // Only direct children of each subdirectory are checked, one level
                            // deep, and names are matched ignoring case.
                            if (fileName.equalsIgnoreCase(CONNECTION_XML) || fileName.equalsIgnoreCase(CONNECTION_INI)) {
                                set.add(file.getAbsolutePath() + File.separator + fileName);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
            // A separate try keeps a registry failure from discarding paths already found by the
            // walk.
            try {
                // Gets the path for INI format (if present)
                String iniPath = getOracleFromRegistry();
                if (iniPath != null) {
                    set.add(iniPath);
                }
            } catch (Exception e) {
            }
        }
        return set;
    }

    /**
     * Reads the Toad client directory from the Windows registry.
     * 
     * @return path of the connections.ini file, or null if it cannot be read
     */
    private String getOracleFromRegistry() {
        // Every failure, including reflection on the JDK's internal registry methods, yields null
        // instead of an exception.
        try {
            int KEY_READ = 131097;

            Preferences systemRoot = Preferences.systemRoot();
            Class<? extends Preferences> clz = systemRoot.getClass();
            // These private Preferences methods take zero-terminated byte arrays, which
            // toByteArray produces.
            Method openKey = clz
                    .getDeclaredMethod("openKey", byte[].class, int.class, int.class); //$NON-NLS-1$
            openKey.setAccessible(true);
            Method closeKey = clz.getDeclaredMethod("closeKey", int.class); //$NON-NLS-1$
            closeKey.setAccessible(true);
            Method winRegQueryValue = clz.getDeclaredMethod("WindowsRegQueryValueEx", int.class, //$NON-NLS-1$
                    byte[].class);
            winRegQueryValue.setAccessible(true);

            byte[] key = toByteArray("SOFTWARE\\Quest Software\\TOAD"); //$NON-NLS-1$

            // open the key
            Integer handle = (Integer) openKey.invoke(systemRoot, key, KEY_READ, KEY_READ);

            // query value
            byte[] byteValue = (byte[]) winRegQueryValue.invoke(systemRoot, handle, toByteArray("CLIENT")); //$NON-NLS-1$
            // The key is closed before the value is checked, so a missing value does not leave the
            // handle open.
            closeKey.invoke(Preferences.userRoot(), handle);
            if (byteValue != null) {
                // The value is concatenated directly, so it must already end with a separator;
                // trim also strips the trailing zero byte of the registry string.
                return new String(byteValue).trim() + "user files" + File.separator + "connections.ini"; //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                return null;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Converts string to byte array
     * 
     * @param str
     * @return byte array
     */
    private byte[] toByteArray(String str) {
        // One extra byte holds the terminating zero; for example, "CLIENT" becomes 7 bytes.
        byte[] result = new byte[str.length() + 1];
        for (int i = 0; i < str.length(); i++) {
            // Each char is cast to one byte, so only characters up to 0xFF survive unchanged.
            result[i] = (byte) str.charAt(i);
        }
        result[str.length()] = 0;
        return result;
    }

    /**
     * Parses and creates a collection of datasources from a XML format.
     * 
     * @param file
     * @return datasource collection
     * @throws DatasourceImportException
     */
    private Collection<IETImportableDatasource> parseXmlFile(File file) throws DatasourceImportException {
        Collection<IETImportableDatasource> datasources = new ArrayList<IETImportableDatasource>();
    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // setFeature throws ParserConfigurationException for a parser that lacks a feature, and
        // that is reported as a DatasourceImportException.
        factory.setNamespaceAware(true);

        DocumentBuilder builder = null;

        Document doc = null;

        try {
            // External entities and DTDs are not needed to read the connections
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$

            builder = factory.newDocumentBuilder();

            doc = builder.parse(file);
        } catch (ParserConfigurationException e) {
            throw new DatasourceImportException(e);
        } catch (SAXException e) {
            throw new DatasourceImportException(e);
        } catch (IOException e) {
            throw new DatasourceImportException(e);
        }

        // This matches Connection elements at any depth, in document order.
        NodeList nodeList = doc.getElementsByTagName(PARENT_NODE_XML);
       
        // Scan nodes
        for (int index = 0; index < nodeList.getLength(); index++) {
            Node connectionNode = nodeList.item(index);
            if (connectionNode instanceof Element) {
                Element element = (Element) connectionNode;
                // For each node put datasoruces into collection
                ETToadImportedDatasource datasource = new ETToadImportedDatasource();
                // Properties are set before populate so that it sees the complete set. A
                // connection of an unknown type is skipped, and the others are still read.
                try {
                    populateDatasourceProperties(datasource, element);
                } catch (KnownDriverNotFoundException e) {
                    continue;
                }
                datasource.populate();
                datasources.add(datasource);
            }
        }
        return datasources;
    }

    /**
     * Parses and creates a collection of datasources from a INI format.
     * 
     * @param file
     * @return datasource collection
     * @throws DatasourceImportException
     * @throws KnownDriverNotFoundException
     */
    private Collection<IETImportableDatasource> parseIniFile(File file) throws DatasourceImportException,
            KnownDriverNotFoundException {
        Collection<IETImportableDatasource> datasources = new ArrayList<IETImportableDatasource>();
        ETPropertiesExpansion pe = new ETPropertiesExpansion();
        try (FileInputStream fis = new FileInputStream(file)) {
            pe.load(fis);
        } catch (IOException e) {
            throw new DatasourceImportException(e);
        }
        // Only sections whose lower-cased name starts with "login" become datasources, for example
        // "LOGIN1"; other sections are ignored.
        for (Enumeration<?> e = pe.sections(); e.hasMoreElements();) {

            String loginSection = (String) e.nextElement();
            if (loginSection.toLowerCase().startsWith(PARENT_NODE_INI)) {
                ETToadImportedDatasource datasource = new ETToadImportedDatasource();
                populateOracleDatasourceProperties(datasource, pe, loginSection);
                datasource.populate();
                datasources.add(datasource);
            }
        }

        return datasources;
    }

    /**
     * Sets a datasource property from the text of the first node with the given tag name. Empty names fall back to
     * the "Server" node for Oracle or to a placeholder name.
     * 
     * @param datasource
     * @param element
     * @param tagName
     * @param nodeName
     */
    private void setProperty(IETImportableDatasource datasource, Element element, String tagName, String nodeName) {
        // Only the first descendant with this tag is used, and a missing tag leaves the property
        // unset.
        NodeList nodeList = element.getElementsByTagName(tagName);
        if (nodeList.item(0) != null) {
            // Backslashes become underscores and line feeds are removed; for example, "HOST\DB"
            // becomes "HOST_DB".
            if (tagName.equals(DS_NAME) || nodeName.equals("connection.name")) { // Name setting //$NON-NLS-1$
                String name = nodeList.item(0).getTextContent().replaceAll("\\\\", "_").replaceAll("\n", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                // The blank check uses the trimmed text, but a non-blank name is stored untrimmed.
                if (name.trim().equals("")) { //$NON-NLS-1$
                    // This check reads the server type, so connection.servertype must be set
                    // before the name is set.
                    if (tagName.equals(DS_HOST) && datasource.getServerType().equals(EnumServerType.ORACLE)) {
                        // The recursive call uses the Server tag rather than Host, so a blank
                        // Server falls through to "Unknown" and the recursion stops.
                        setProperty(datasource, element, DS_SERVER_XML, "connection.name"); //$NON-NLS-1$
                    } else {
                        datasource.setProperty(nodeName, EMPTY_HOST_NAME);
                    }
                } else {
                    datasource.setProperty(nodeName, name);
                }
            } else if (nodeName.equals("connection.host")) { //$NON-NLS-1$
                // Unlike the name, the host is trimmed before it is stored.
                String host = nodeList.item(0).getTextContent().replaceAll("\n", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$
                if (host.equals("")) { //$NON-NLS-1$
                    host = EMPTY_HOST_NAME;
                }
                datasource.setProperty(nodeName, host);
            } else if (nodeName.equals("connection.connectas")) { // ConnectAs is specific to Oracle //$NON-NLS-1$
                datasource.setProperty(nodeName, nodeList.item(0).getTextContent().toLowerCase());
            } else if (nodeName.equals("connection.sid")) { //$NON-NLS-1$
                if (nodeList.item(0) != null) {
                    NamedNodeMap map = nodeList.item(0).getAttributes();
                    if (map != null) {
                        Node node = map.getNamedItem("ServiceName"); //$NON-NLS-1$
                        // A Sid element with ServiceName="true", in any case, stores its text as
                        // the service name instead, and no SID is set.
                        if (node != null && node.getTextContent().equalsIgnoreCase(Boolean.TRUE.toString())) {
                            datasource.setProperty("connection.servicename", nodeList.item(0) //$NON-NLS-1$
                                    .getTextContent());
                            return;
                        }
                    }
                }
                datasource.setProperty(nodeName, nodeList.item(0).getTextContent());
            } else {
                datasource.setProperty(nodeName, nodeList.item(0).getTextContent());
            }
        }
    }

    /**
     * Create a datasource with parameters read from XML file
     * 
     * @param datasource
     * @param element
     * @throws KnownDriverNotFoundException
     */
    private void populateDatasourceProperties(IETImportableDatasource datasource, Element element)
            throws KnownDriverNotFoundException {
        // Every Connection element needs a type attribute; without one, getNamedItem returns null
        // and this line throws a NullPointerException.
        String type = element.getAttributes().getNamedItem(DS_TYPE).getTextContent();
        datasource.setProperty("connection.servertype", type); //$NON-NLS-1$
        // setProperty reads the server type for a blank name, so it is set from the type here
        // already; populate sets it again from the same property.
        datasource.setServerType(ETEclipseDTPDatasourceImporter.guessServerType(type));

        // Name is set from the Name element when present, otherwise from Host.
        if (element.getElementsByTagName(DS_NAME).item(0) != null) {
            setProperty(datasource, element, DS_NAME, "connection.name"); //$NON-NLS-1$
        } else {
            setProperty(datasource, element, DS_HOST, "connection.name"); //$NON-NLS-1$
        }

        setProperty(datasource, element, DS_PATH, "connection.path"); //$NON-NLS-1$
        setProperty(datasource, element, DS_AUTOCONNECT, "connection.autoconnect"); //$NON-NLS-1$
        setProperty(datasource, element, DS_DATABASE, "connection.database"); //$NON-NLS-1$
        setProperty(datasource, element, DS_HOST, "connection.host"); //$NON-NLS-1$
        setProperty(datasource, element, DS_USER, "connection.username"); //$NON-NLS-1$
        setProperty(datasource, element, DS_TRUSTED, "connection.trusted"); //$NON-NLS-1$
        // Port, SID, connect mode, alias and home are read only for the type "oracle", compared
        // ignoring case.
        if (ORACLE_TYPE.equals(type.toLowerCase())) {
            setProperty(datasource, element, DS_PORT_XML, "connection.port"); //$NON-NLS-1$
            setProperty(datasource, element, DS_SID_XML, "connection.sid"); //$NON-NLS-1$
            setProperty(datasource, element, DS_CONNECTAS_XML, "connection.connectas"); //$NON-NLS-1$
            setProperty(datasource, element, DS_ALIAS_XML, "connection.alias"); //$NON-NLS-1$
            setProperty(datasource, element, DS_ORACLE_HOME_XML, "connection.oraclehome"); //$NON-NLS-1$
        }
        NodeList entries = element.getElementsByTagName(DS_ENTRY);
        Element entry = (Element) entries.item(0);
        // Only the first Entry is read, and its Value attribute must exist or the dereference
        // below fails.
        if (entry != null) { // Get default schema from first entry
            Node entryValue = entry.getAttributes().getNamedItem(DS_VALUE);
            datasource.setProperty("connection.default.schema", entryValue.getTextContent()); //$NON-NLS-1$
        }
        // The driver is resolved last, so an unknown type fails only after every property has been
        // set, and parseXmlFile then skips the connection.
        datasource.setDriver(getDriver(type));
    }

    /**
     * Create the Oracle datasources
     * 
     * @param datasource
     * @param prop
     * @param loginSection
     * @throws KnownDriverNotFoundException
     */
    private void populateOracleDatasourceProperties(IETImportableDatasource datasource, ETPropertiesExpansion prop,
            String loginSection) throws KnownDriverNotFoundException {
        // Every INI login section is imported as Oracle.
        datasource.setProperty("connection.servertype", ORACLE_TYPE); //$NON-NLS-1$
        // The INI keys are upper case, so the XML tag names are upper-cased to match, for example
        // "User" becomes "USER".
        datasource.setProperty("connection.username", prop.getProperty(loginSection, DS_USER //$NON-NLS-1$
                .toUpperCase()));
        // SERVER supplies the connection name, with backslashes replaced as in the XML path.
        datasource.setProperty("connection.name", prop.getProperty(loginSection, DS_SERVER) //$NON-NLS-1$
                .replaceAll("\\\\", "_")); //$NON-NLS-1$ //$NON-NLS-2$
        datasource.setProperty("connection.host", prop //$NON-NLS-1$
                .getProperty(loginSection, DS_HOST.toUpperCase()));
        datasource.setProperty("connection.port", prop.getProperty(loginSection, DS_PORT)); //$NON-NLS-1$
        datasource.setProperty("connection.sid", prop.getProperty(loginSection, DS_SID)); //$NON-NLS-1$
        datasource.setProperty("connection.connectas", prop //$NON-NLS-1$
                .getProperty(loginSection, DS_CONNECTAS).toLowerCase());
        datasource.setProperty("connection.alias", prop.getProperty(loginSection, DS_ALIAS)); //$NON-NLS-1$
        datasource.setProperty("connection.servicename", prop.getProperty(loginSection, //$NON-NLS-1$
                DS_SERVICE_NAME));
        datasource.setProperty("connection.oraclehome", prop //$NON-NLS-1$
                .getProperty(loginSection, DS_ORACLE_HOME));
        datasource.setDriver(getDriver(ORACLE_TYPE));
    }

    /**
     * Returns relevant driver object for given type of datasources
     * 
     * @param type
     * @return driver object
     * @throws KnownDriverNotFoundException
     */
    private JdbcDriver getDriver(String type) throws KnownDriverNotFoundException {
        // The type is compared in lower case, so "Oracle" and "ORACLE" both match.
        if (ORACLE_TYPE.equals(type.toLowerCase())) {
        	return ETDatasourceImporterUtil.getDriver(EnumServerType.ORACLE);
        } else if (MYSQL_TYPE.equals(type.toLowerCase())) {
        	return ETDatasourceImporterUtil.getDriver(EnumServerType.MYSQL);
        } else if (SQLSERVER_TYPE.equals(type.toLowerCase())) {
        	return ETDatasourceImporterUtil.getDriver(EnumServerType.SQLSERVER);
        } else if (DB2_TYPE.equals(type.toLowerCase())) {
        	return ETDatasourceImporterUtil.getDriver(EnumServerType.DB2);
        } else {
            throw new KnownDriverNotFoundException(ETMessages.ETToadDatasourceImporter_3);
        }
    }
}
