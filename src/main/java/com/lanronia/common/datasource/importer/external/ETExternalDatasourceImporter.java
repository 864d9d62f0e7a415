package com.lanronia.common.datasource.importer.external;

import com.lanronia.common.datasource.importer.exceptions.DatasourceImportException;
import com.lanronia.common.datasource.importer.intf.IETDatasourceImporter;
import com.lanronia.common.datasource.importer.intf.IETImportableDatasource;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * This is a base implementation for all external importer implementations.  This implementation takes care
 * of auto-discovery as defined by template methods implemented by subclasses.
 * 
 * Lastly we provide a manually selected path (if provided -- this defaults to null).  In this way,
 * the UI implementation may control the mechanism for discovery and how it occurs.
 * 
 */
@SuppressWarnings("nls")
public abstract class ETExternalDatasourceImporter implements IETDatasourceImporter
{
		// the auto-discovered datasources
		private IETImportableDatasource[] discoveredDatasources;
		// the manual path, if set, overrides auto-discovery
		private String manualPath;

		/**
		 * With a manual path set, only that path is parsed, on every call and without caching.
		 * Otherwise the cached auto-discovery result is returned.
		 */
		@Override
		public IETImportableDatasource[] getDiscovered()
		{

			// check if the manual path exists or not
			if (getManualPath() == null)
			{
				// if not, then auto-discover
				return autoDiscover();
			}
			else
			{
				// it exists use it
				try
				{
					// A parse failure on the manual path yields the shared empty array, not an
					// exception.
					return parse(getManualPath());
				}
				catch (DatasourceImportException e)
				{
					// an error occurred
					return IETDatasourceImporter.emptyArray;
				}
			}
		}

		/**
		 * Each location is parsed on its own during auto-discovery. One that fails contributes
		 * nothing.
		 */
		protected abstract Set<String> getConfigurationLocations();

		/**
		 * Discovery runs once per instance, and later calls return the same array. An empty result
		 * is cached too, as a zero-length array, so it is never retried.
		 */
		private IETImportableDatasource[] autoDiscover()
		{
			// if needed construct the discovered datasources array
			if (discoveredDatasources == null)
			{
				// for the auto-discovery, we'll collect all datasources in auto-discovery
				List<IETImportableDatasource> datasources = new ArrayList<IETImportableDatasource>();

				// now walk each configuration location
				for (String configurationLocation : getConfigurationLocations())
				{
					// and parse ... this might approach be sloppy but will not prevent failover
					// due to the potential permission errors walking the file
					try
					{
						// add each element to the importable datasources
						for (IETImportableDatasource datasource : parse(configurationLocation))
						{
							// add additional datasoruces
							datasources.add(datasource);

						}
					}
					// a failing location is skipped
					catch (DatasourceImportException e)
					{
					}
				}

				// cache the auto-discovered datasources
				discoveredDatasources = datasources.toArray(new IETImportableDatasource[0]);
			}

			return discoveredDatasources;
		}

		public String getManualPath()
		{
			return manualPath;
		}

		/**
		 * Null switches back to auto-discovery. The change takes effect on the next getDiscovered
		 * call.
		 */
		public void setManualPath(String manualPath)
		{
			this.manualPath = manualPath;
		}

}
