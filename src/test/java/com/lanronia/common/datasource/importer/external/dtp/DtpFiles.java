/*
 * Writes, on disk, the two files that a DTP import reads. driverStorage.xml gets the fixed DRIVERS
 * text as plain UTF-8. The caller's profiles text is encrypted with the key read from the cpkey
 * resource beside ETEclipseDTPDatasourceImporter and saved as ServerProfiles.dat. Callers pass
 * PROFILES or their own XML and hand the returned file to parse.
 */
package com.lanronia.common.datasource.importer.external.dtp;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Writes a DTP connectivity folder: driverStorage.xml with an Oracle and a MySQL driver, and
 * ServerProfiles.dat encrypted with the shipped cpkey.
 */
public final class DtpFiles {

	/**
	 * Each driver is keyed by its iD, which a profile references through driverDefinitionID. The
	 * MySQL entry has an empty vendor and a jarList of two comma-separated jars.
	 */
	public static final String DRIVERS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<driverSettings>\n"
			+ " <propertySet iD=\"DriverDefn.oracle\" name=\"Oracle 11 Thin\" prop_org.eclipse.datatools.connectivity.db.vendor=\"Oracle\""
			+ " prop_org.eclipse.datatools.connectivity.db.driverClass=\"oracle.jdbc.OracleDriver\" prop_jarList=\"/opt/jdbc/ojdbc6.jar\"/>\n"
			+ " <propertySet iD=\"DriverDefn.mysql\" name=\"Connector J\" prop_org.eclipse.datatools.connectivity.db.vendor=\"\""
			+ " prop_org.eclipse.datatools.connectivity.db.driverClass=\"com.mysql.jdbc.Driver\" prop_jarList=\"/opt/a.jar,/opt/b.jar\"/>\n"
			+ "</driverSettings>\n";

	/**
	 * Three profiles: an Oracle one typed by its driver class, a MySQL one typed by its driver
	 * name, a SQL Server one typed by its server name and without a driver ID.
	 */
	public static final String PROFILES = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DataTools.ServerProfiles version=\"1.0\">\n"
			+ "<profile autoconnect=\"Yes\" name=\"Sales\\Oracle\"><baseproperties>\n"
			+ property("org.eclipse.datatools.connectivity.db.username", "scott")
			+ property("org.eclipse.datatools.connectivity.db.password", "tiger")
			+ property("org.eclipse.datatools.connectivity.db.databaseName", "SALES")
			+ property("org.eclipse.datatools.connectivity.db.driverClass", "oracle.jdbc.OracleDriver")
			+ property("org.eclipse.datatools.connectivity.driverDefinitionID", "DriverDefn.oracle")
			+ property("org.eclipse.datatools.connectivity.db.URL", "jdbc:oracle:thin:@sales-db:1521:SALES")
			+ "</baseproperties></profile>\n"
			+ "<profile autoconnect=\"No\" name=\"Web\"><baseproperties>\n"
			+ property("driverName", "MySQL 5.1")
			+ property("org.eclipse.datatools.connectivity.driverDefinitionID", "DriverDefn.mysql")
			+ "</baseproperties></profile>\n"
			+ "<profile name=\"Reports\"><baseproperties>\n"
			+ property("org.eclipse.datatools.connectivity.db.driverClass", "com.example.Driver")
			+ property("server.name", "Microsoft SQL Server")
			+ "</baseproperties></profile>\n"
			+ "</DataTools.ServerProfiles>\n";

	/**
	 * Holds only static members, so it is never instantiated.
	 */
	private DtpFiles() {
	}

	/**
	 * Name and value are inserted as given, without XML escaping, so the values used here contain
	 * no quotes, angle brackets or ampersands.
	 */
	private static String property(String name, String value) {
		return "  <property name=\"" + name + "\" value=\"" + value + "\"/>\n";
	}

	/**
	 * Writes both files into dir.
	 *
	 * @return the ServerProfiles.dat file
	 */
	public static File write(File dir, String profiles) throws Exception {
		// The driver file is the same whatever profiles are passed, and Files.write replaces any
		// existing file of that name.
		Files.write(new File(dir, "driverStorage.xml").toPath(), DRIVERS.getBytes(StandardCharsets.UTF_8));
		File serverProfiles = new File(dir, "ServerProfiles.dat");
		// Replacing an existing file lets a test call write again in a folder that already holds
		// these files.
		Files.write(serverProfiles.toPath(), encrypt(profiles));
		return serverProfiles;
	}

	private static byte[] encrypt(String text) throws IOException, Exception {
		// The resource name is resolved against ETEclipseDTPDatasourceImporter's package, and the
		// object stream is closed by try-with-resources.
		try (ObjectInputStream in = new ObjectInputStream(ETEclipseDTPDatasourceImporter.class.getResourceAsStream("cpkey"))) {
			SecretKeySpec spec = (SecretKeySpec) in.readObject();
			Cipher cipher = Cipher.getInstance(spec.getAlgorithm());
			// The key bytes are rebuilt as a DESede key through a SecretKeyFactory for the spec's
			// algorithm; naming only the algorithm leaves mode and padding to the provider's
			// defaults.
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance(spec.getAlgorithm()).generateSecret(new DESedeKeySpec(spec.getEncoded())));
			// The whole UTF-8 text is encrypted in one doFinal call.
			return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		}
	}
}
