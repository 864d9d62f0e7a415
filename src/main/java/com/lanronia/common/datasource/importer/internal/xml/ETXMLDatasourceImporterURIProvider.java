/*
 * Supplies the EMF datasource URIs for an XML import from a location chosen in the import wizard:
 * either every entry of a readable directory or a single given URI. Only the URI listing and the
 * credential lookup return data. The create, rename, delete, group and password-update operations
 * do nothing and return null, false or an empty list, so this provider never changes what it
 * lists.
 */
package com.lanronia.common.datasource.importer.internal.xml;

import com.lanronia.common.datasource.importer.internal.xml.ETXMLDatasourceImporterWizard.DatasourceResource;
import com.lanronia.dbconnection.manager.framework.emf.EmfDataSourceURIProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.URI;

public class ETXMLDatasourceImporterURIProvider implements EmfDataSourceURIProvider
{
	/**
	 * Holds a String directory path in Directory mode and a URI in Uri mode; its type is only
	 * checked by the casts in getEmfDataSourceURIs.
	 */
	private final Object location;
	private final DatasourceResource option;
	public ETXMLDatasourceImporterURIProvider(Object location, DatasourceResource option)
	{
		this.location = location;
		this.option = option;
	}

	public List<URI> getEmfDataSourceURIs()
	{
		// A null location yields an immutable empty list. Otherwise a new modifiable list is
		// returned.
		List<URI> resultList = Collections.emptyList();

		if (location!=null)
			{
			resultList = new ArrayList<URI>();

			// Directory mode expects location to be a String path and Uri mode expects a URI. Any
			// other option gives an empty list.
			if (DatasourceResource.Directory.equals(option))
			{
				// A location that is not a String throws ClassCastException here.
				File dirFile = new File((String)location);

				// A missing or unreadable path leaves the result as an empty modifiable list.
				if (dirFile.canRead())
				{
					File[] fileList = dirFile.listFiles();

					// listFiles() yields null when the path is not a directory
					if (fileList != null)
					{
						// Every entry is listed, subdirectories included, with no filter on name
						// or extension, so a folder holding a.xml and notes.txt yields two URIs.
						for (File aFile : fileList)
						{
							resultList.add(URI.createFileURI(aFile.getAbsolutePath()));
						}
					}
				}
			}
			else if (DatasourceResource.Uri.equals(option)) {
				// A location that is not a URI throws ClassCastException here.
				resultList.add((URI) location);
			}
		}

		return resultList;
	}

	public String[] getUserPasswordForEmfDataSourceURI(URI uri)
	{
		// Returns two nulls, meaning no user name or password is known for any URI.
		return new String[2];
	}


	//////////////////////////////// UNSUPPORTED METHODS ///////////////////////////////////////
	public URI createEmfDataSourceURI(String path, String datasourcesDirectory, String filename)
	{
		return null;
	}

	public void deleteEmfDataSourceURI(URI uri)
	{
	}


	public void removeEmfDataSourceURI(URI uri)
	{
	}

	public URI renameEmfDataSourceURI(URI oldUri, String newName)
	{
		return null;
	}


	public void updateUserPasswordForEmfDataSourceURI(URI uri,	String user, String password)
	{
	}

	public void addEmfDataSourceURI(URI uri, String datasourcesDirectory, String filename)
	{
	}

	public void addEmfGroup(String name, String parentGroup)
	{
	}

	public boolean renameEmfGroup(String name, String parentGroup, String newName)
	{
		return false;
	}

	public boolean removeEmfGroup(String uri, String parentGroup)
	{
		return false;
	}

	public boolean moveEmfGroup(String uri, String parentGroup, String newParent)
	{
		return false;
	}

	public List<String> getChildEmfGroups(String parentGroup)
	{
		return new ArrayList<String>();
	}



}
