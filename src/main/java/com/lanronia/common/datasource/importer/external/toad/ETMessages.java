/*
 * Holds the localized strings for the Toad importer and its wizard as public static fields, which
 * NLS.initializeMessages fills once at class load from the bundle named by BUNDLE_NAME, matching
 * each field name to a key.
 */
package com.lanronia.common.datasource.importer.external.toad;

import org.eclipse.osgi.util.NLS;

/**
 * Localized messages for ETToadDatasourceImporter.
 * 
 */
public final class ETMessages extends NLS {
    private static final String BUNDLE_NAME = "com.lanronia.common.datasource.importer.external.toad.ETMessages";//$NON-NLS-1$

    // Error messages
    public static String ETToadDatasourceImporter_1;
    public static String ETToadDatasourceImporter_2;
    public static String ETToadDatasourceImporter_3;
    public static String ETToadDatasourceImporter_4;
    public static String ETToadDatasourceImporter_5;

    // Labels
    public static String ETToadDatasourceImporterWizard_0;
    public static String ETToadDatasourceImporterWizard_1;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);
    }

    /**
     * Private, since the class is used only through its static fields.
     */
    private ETMessages() {
    }
}
