/*
 * Fills its public static String fields with localized text from the messages bundle in this
 * package when the class first loads.
 */
package com.lanronia.common.datasource.importer.external;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("nls")
public class Messages extends NLS
{
		static
		{
			NLS.initializeMessages("com.lanronia.common.datasource.importer.external.messages", Messages.class);
		}

		public static String CMRepository_CM4HSQLDBLabel;	
		
		private Messages()
		{
		}
}
