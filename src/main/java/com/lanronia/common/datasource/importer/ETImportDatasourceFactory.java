/*
 * Hands out datasource importers through static methods, and the private constructor keeps the
 * class itself from being instantiated.
 */
package com.lanronia.common.datasource.importer;

import com.lanronia.common.datasource.importer.external.dtp.ETEclipseDTPDatasourceImporter;
import com.lanronia.common.datasource.importer.external.toad.ETToadDatasourceImporter;
import com.lanronia.common.datasource.importer.intf.IETDatasourceImporter;

public final class ETImportDatasourceFactory
{
		private ETImportDatasourceFactory()
		{
		}

		/**
		 * Each call builds a new importer, so nothing set on one returned instance carries over to
		 * the next.
		 */
		public static IETDatasourceImporter getDTPImporter()
		{
			return new ETEclipseDTPDatasourceImporter();
		}
		
		public static IETDatasourceImporter getTOADImporter()
		{
			return new ETToadDatasourceImporter();
		}
}
