/*
 * Holds help context ids for the datasource import and discovery wizards and pages, each built by
 * appending a page key to a shared prefix.
 */
package com.lanronia.common.datasource.importer;

public interface IHelpContextIds
{
		/**
		 * Every id below is built from this prefix, so changing it changes all of them at once.
		 */
		public static final String PREFIX = "com.lanronia.talon.help."; //$NON-NLS-1$
		public static final String DISCOVER_DATASOURCE_PAGE_1 = PREFIX + "discover_datasource_page_1"; //$NON-NLS-1$
		public static final String DISCOVER_DATASOURCE_PAGE_2 = PREFIX + "discover_datasource_page_2"; //$NON-NLS-1$
		public static final String DATASOURCE_IMPORT_PAGE_1 = PREFIX + "datasource_import_page_1"; //$NON-NLS-1$
		public static final String DATASOURCE_IMPORT_PAGE_2 = PREFIX + "datasource_import_page_2"; //$NON-NLS-1$
		public static final String DATASOURCE_IMPORT_WIZARD = PREFIX + "datasource_import_wizard"; //$NON-NLS-1$
		public static final String SELECT_DATASOURCE_PROVIDER = PREFIX + "select_datasource_provider"; //$NON-NLS-1$

		/**
		 * The external importer wizard's selection page attaches this id to its control, whichever
		 * importer that wizard serves.
		 */
		public static final String DTP_PROVIDER = PREFIX + "select_dtp_datasource_provider"; //$NON-NLS-1$
}
