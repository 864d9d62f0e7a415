/*
 * Importable datasource for the XML importer that records the URI it came from and whether the
 * import must be copied rather than taken as is. Copying is mandatory when the explorer's server
 * manager already has a server with this name, or when the datasource is renamed. Otherwise the
 * user's toCopy choice decides.
 */
package com.lanronia.common.datasource.importer.internal.xml;

import com.lanronia.common.datasource.core.ETExplorerManager;
import com.lanronia.common.datasource.importer.internal.ETInternalImportableDatasource;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.manager.ServerManager;

import org.eclipse.emf.common.util.URI;

public class ETXMLImportableDatasource extends ETInternalImportableDatasource
{
	/**
	 * The name at construction, compared case-insensitively by setName to detect a rename.
	 */
	final String originalName;
	private URI uri;
	private boolean toCopy;
	private boolean mustCopy;

	public ETXMLImportableDatasource(ServerManager aServerManager, ServerIdentifier anIdentifier)
	{
		super(aServerManager, anIdentifier);
		originalName = this.getName();

		ServerManager serverManager = ETExplorerManager.getInstance().getServerManager();

		if (serverManager.getServer(this.getName())!= null)
		{
			setMustCopy(true);
		} else {
			setMustCopy(false);
		}
	}

	public boolean isToCopy() {
		// mustCopy overrides the user's choice, so setToCopy(false) cannot turn copying off while
		// mustCopy is true.
		return (mustCopy || toCopy);
	}

	public void setToCopy(boolean toCopy) {
		this.toCopy = toCopy;
	}

	@Override
	public void setName(String name)
	{
		super.setName(name);
		// Example: original "Sales" renamed "SALES" stays false unless a server named "SALES"
		// exists; renamed "Sales2" becomes true.
		boolean mustCopy = !this.getName().equalsIgnoreCase(originalName);

		mustCopy |= (ETExplorerManager.getInstance().getServerManager().getServer(this.getName())!= null);

		setMustCopy(mustCopy);
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}

	public URI getUri() {
		return uri;
	}

	public void setMustCopy(boolean mustCopy) {
		this.mustCopy = mustCopy;
	}

	public boolean isMustCopy() {
		return mustCopy;
	}
}
