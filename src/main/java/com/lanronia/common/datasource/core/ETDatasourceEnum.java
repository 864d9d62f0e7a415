package com.lanronia.common.datasource.core;

/**
 * The kinds of node in the explorer's tree.
 */
public enum ETDatasourceEnum {
	DATASOURCE_GROUP,
	DATASOURCE
}
