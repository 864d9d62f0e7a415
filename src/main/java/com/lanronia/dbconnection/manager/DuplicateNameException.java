package com.lanronia.dbconnection.manager;

/**
 * A server or folder name that is already taken where it was to be added.
 */
public class DuplicateNameException extends Exception {

	private static final long serialVersionUID = -6021431466128932337L;

	public DuplicateNameException(String name) {
		super(name);
	}
}
