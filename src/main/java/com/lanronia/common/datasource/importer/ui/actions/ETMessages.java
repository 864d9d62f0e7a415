package com.lanronia.common.datasource.importer.ui.actions;

import com.lanronia.common.datasource.importer.Activator;
import com.lanronia.common.datasource.logging.ETLogFactory;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.eclipse.osgi.util.NLS;

/**
 * NLS fills the public static String fields from the bundle named after this class, matching each
 * field name to a key. A missing bundle makes class initialisation fail.
 */
public final class ETMessages extends NLS
{

    /**
     * Name of the resource bundle.
     */
    private static final String BUNDLE_NAME = ETMessages.class.getName();


    /**
     * The resource bundle.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);


    private static Log log = ETLogFactory.getLog(Activator.getDefault(), ETMessages.class);

    /**
     * @param key
     *            The key within the resource bundle.
     * @return The String under <code>key</code> in the bundle or
     *         <code>!key!</code> if it cannot be found.
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            log.warn(e, e);
            // Logs a warning and returns the key in exclamation marks instead of failing the
            // caller. For example, key "abc" gives "!abc!".
            return '!' + key + '!';
        }
    }


    /**
	 * @return Returns the resourceBundle.
	 */
	public static ResourceBundle getResourceBundle() {
		return RESOURCE_BUNDLE;
	}


	public static String ETRegisterMultipleDatasourcesAction_0;

	public static String ETRegisterMultipleDatasourcesAction_1;

	public static String ETRegisterMultipleDatasourcesAction_2;

	public static String ETRegisterMultipleDatasourcesAction_3;

    public static String ETImportXMLDatasourcesAction_1;

    public static String ETImportXMLDatasourcesAction_2;


    /**
     * Fields declared after this block must not get initializers, or those initializers would
     * overwrite the values loaded here.
     */
    static
    {
        // Initialize the message bundle
        NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);
    }

    private ETMessages()
    {
        // Do not allow instances of this class.
    }

	public static String ETAutoDiscoverDatasourcesAction_0;

	public static String ETAutoDiscoverDatasourcesAction_1;

	public static String ETAutoDiscoverDatasourcesAction_4;

	public static String InitialAutoDiscover_0;

	public static String InitialAutoDiscover_1;

}
