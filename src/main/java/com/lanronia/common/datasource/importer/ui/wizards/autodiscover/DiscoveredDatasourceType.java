/*
 * Lists the four source kinds the first page offers (registry, file system and network, DTP,
 * TOAD), each carrying a localized display name from ETMessages.
 */
package com.lanronia.common.datasource.importer.ui.wizards.autodiscover;

import com.lanronia.common.datasource.importer.ui.wizards.ETMessages;

public enum DiscoveredDatasourceType {

	Registry(ETMessages.DiscoveredDatasourceType_0),
	FileSystemAndNetwork(ETMessages.DiscoveredDatasourceType_1),
	DTP(ETMessages.DiscoveredDatasourceType_2),
	TOAD(ETMessages.DiscoveredDatasourceType_3);

	private String name;

	private DiscoveredDatasourceType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
