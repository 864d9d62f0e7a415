/*
 * Extends the EMF server manager so that it remembers, for each server it loads, the URI that
 * server came from, which lets the importer attach that URI to each datasource. The map fills only
 * as a side effect of load, so lookupURI can answer only after loading has happened.
 */
package com.lanronia.common.datasource.importer.internal.xml;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.manager.framework.emf.EmfDataSourceURIProvider;
import com.lanronia.dbconnection.manager.framework.emf.EmfServerManager;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.util.URI;

public class ETXMLEmfServerManager extends EmfServerManager
{
	/*
	 * ServerIdentifier to URI map.  Not persisted.
	 */
	private Map<ServerIdentifier, URI> sid_URI_map;

	public ETXMLEmfServerManager(String name, EmfDataSourceURIProvider uriProvider)
	{
		super(name, uriProvider, null);
	}

	/*
	 * Lookup the URI for the provided ServerIdentifier
	 */
	public URI lookupURI(ServerIdentifier serverIdentifier)
	{
		return getSID_URI_map().get(serverIdentifier);
	}

	@Override
	protected ServerIdentifier load(URI uri)
	{
		ServerIdentifier result = super.load(uri);

		// A failed load returns null and records nothing, so lookupURI later returns null for it.
		if (result!=null)
		{
			getSID_URI_map().put(result,uri);
		}

		return result;
	}

	/**
	 * Creates the map on first use rather than in the constructor.
	 */
	private Map<ServerIdentifier, URI> getSID_URI_map()
	{
		if (sid_URI_map ==null)
			sid_URI_map = new HashMap<ServerIdentifier, URI>();
		return sid_URI_map;
	}

}
