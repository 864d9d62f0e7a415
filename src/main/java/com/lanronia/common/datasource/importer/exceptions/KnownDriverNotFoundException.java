/*
 * Checked exception that carries a message, a nested cause or both, so any method throwing it must
 * declare it and callers must handle it.
 */
package com.lanronia.common.datasource.importer.exceptions;

public class KnownDriverNotFoundException extends Exception
{
		private static final long serialVersionUID = 2788983767016096948L;

		public KnownDriverNotFoundException(String message)
		{
			super(message);
		}

		public KnownDriverNotFoundException(Throwable nested)
		{
			super(nested);
		}

		public KnownDriverNotFoundException(String message, Throwable nested)
		{
			super(message, nested);
		}
}
