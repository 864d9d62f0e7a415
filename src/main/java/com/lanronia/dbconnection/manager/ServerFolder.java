package com.lanronia.dbconnection.manager;

import com.lanronia.dbconnection.ServerIdentifier;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the server tree: its sub folders and the servers it holds. Its name is its text.
 */
public class ServerFolder {

	private String name;
	private final ServerFolder parent;
	private final List<ServerFolder> subFolders = new ArrayList<ServerFolder>();
	private final List<ServerIdentifier> sids = new ArrayList<ServerIdentifier>();

	/**
	 * A new folder, added to its parent's sub folders unless it is a root (null parent).
	 */
	public ServerFolder(ServerFolder parent, String name) {
		this.parent = parent;
		this.name = name;
		if (parent != null) {
			parent.subFolders.add(this);
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public ServerFolder getParent() {
		return parent;
	}

	public List<ServerFolder> getSubFolders() {
		return subFolders;
	}

	/**
	 * @return the direct sub folder with this name, or null
	 */
	public ServerFolder getSubFolder(String folderName) {
		for (ServerFolder folder : subFolders) {
			if (folder.name.equals(folderName)) {
				return folder;
			}
		}
		return null;
	}

	public List<ServerIdentifier> getSIDs() {
		return sids;
	}

	@Override
	public String toString() {
		return name;
	}
}
