/*
 * Checked exception for a failed import; the external importer catches it, returning an empty
 * array for a manual path and skipping that location during auto-discovery.
 */
package com.lanronia.common.datasource.importer.exceptions;

public class DatasourceImportException extends Exception
{
		private static final long serialVersionUID = 4630334479216181512L;

		public DatasourceImportException(String message)
		{
			super(message);
		}

		public DatasourceImportException(Throwable nested)
		{
			super(nested);
		}

		public DatasourceImportException(String message, Throwable nested)
		{
			super(message, nested);
		}
}
