package com.lanronia.common.datasource.importer.utils;

import com.lanronia.common.datasource.importer.intf.IETImportableDatasource;

import java.util.Comparator;

/**
 * Orders by the DatasourceName server option; each datasource must have that option with a String
 * value.
 */
public class ImportableDatasourceComparator implements Comparator<IETImportableDatasource> {

	//Compares datasources using the datasource name. It will be used to sort datasources
	public int compare(IETImportableDatasource datasource, IETImportableDatasource datasource2) {

		final String name1 = (String) datasource.getServerOptionList()
							.getServerOption("DatasourceName").getValue();
		final String name2 = (String) datasource2.getServerOptionList()
							.getServerOption("DatasourceName").getValue();

		final int compared = name1.compareTo(name2);
		if (compared == 0) {
			// Distinct datasources with equal names are ordered by identity, the same way in
			// both directions, so a sorted set keeps and finds both.
			if (datasource != datasource2) {
				return Integer.compare(System.identityHashCode(datasource), System.identityHashCode(datasource2));
			}
		}
		return compared;
	}
}
