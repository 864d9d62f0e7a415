/*
 * STAND-IN for the product's licence service, which cannot be had here. Its licence manager
 * always refuses: no platform is licensed, so the importers list no datasource once they have
 * read their input. There is no key, setting or switch that changes this.
 */
package com.lanronia.common.datasource.core;

import com.lanronia.dbconnection.EnumServerType;

public final class ETCommonDatasourceContributorsProvider {

	private static final ETCommonDatasourceContributorsProvider INSTANCE = new ETCommonDatasourceContributorsProvider();

	private final DatasourceLicenseManager licenseManager = new DatasourceLicenseManager();

	private ETCommonDatasourceContributorsProvider() {
	}

	public static ETCommonDatasourceContributorsProvider getContributorsProvider() {
		return INSTANCE;
	}

	public DatasourceLicenseManager getDatasourceLicenseManager() {
		return licenseManager;
	}

	public static final class DatasourceLicenseManager {

		private DatasourceLicenseManager() {
		}

		/**
		 * Always refuses.
		 */
		public boolean isPlatformLicensed(EnumServerType serverType) {
			return false;
		}
	}
}
