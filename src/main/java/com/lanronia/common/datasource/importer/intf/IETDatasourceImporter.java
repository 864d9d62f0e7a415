package com.lanronia.common.datasource.importer.intf;

import com.lanronia.common.datasource.importer.exceptions.DatasourceImportException;
import com.lanronia.dbconnection.JdbcDriver;

import java.util.Map;

/**
 * Reads datasource definitions from a location and reports them as importable datasources,
 * together with the drivers they use.
 */
public interface IETDatasourceImporter
{

	/**
	 * Zero length, so this one instance can be returned wherever no datasources are found.
	 */
	public static final IETImportableDatasource[] emptyArray = new IETImportableDatasource[0];

	/**
	 * @param location
	 * @return An array of datasources available at given location. The location
	 *         could be any either physical location or even any specific
	 *         location in pointed location. For example if user point to a
	 *         directory location, then the implementation should find the
	 *         immediate child formats (on which the importer can be applied) and return them all
	 */
	public IETImportableDatasource[] parse(String location) throws DatasourceImportException;

	/**
	 *
	 * @return A Map of drivers where the jdbc driver names are the keys and the drivers are their respective values.
	 */
	public Map<String,JdbcDriver> getDrivers();

	/**
	 * @return An array of datasources that can be imported from given location.
	 */
	public IETImportableDatasource[] getDiscovered();

}
