package com.lanronia.dbconnection.manager.framework.emf;

import java.util.List;

import org.eclipse.emf.common.util.URI;

/**
 * Tells an EmfServerManager which datasource definition files it holds, and keeps their
 * credentials and groups.
 */
public interface EmfDataSourceURIProvider {

	/**
	 * @return the URIs of the definition files to load
	 */
	public List<URI> getEmfDataSourceURIs();

	/**
	 * @return the user and password kept for the definition at uri
	 */
	public String[] getUserPasswordForEmfDataSourceURI(URI uri);

	public URI createEmfDataSourceURI(String path, String datasourcesDirectory, String filename);

	public void deleteEmfDataSourceURI(URI uri);

	public void removeEmfDataSourceURI(URI uri);

	public URI renameEmfDataSourceURI(URI oldUri, String newName);

	public void updateUserPasswordForEmfDataSourceURI(URI uri, String user, String password);

	public void addEmfDataSourceURI(URI uri, String datasourcesDirectory, String filename);

	public void addEmfGroup(String name, String parentGroup);

	public boolean renameEmfGroup(String name, String parentGroup, String newName);

	public boolean removeEmfGroup(String uri, String parentGroup);

	public boolean moveEmfGroup(String uri, String parentGroup, String newParent);

	public List<String> getChildEmfGroups(String parentGroup);
}
