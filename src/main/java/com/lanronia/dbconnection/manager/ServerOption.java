/*
 * Holds one option as a fixed name and a changeable value; ServerOptionList finds options by that
 * name and updates them through setValue.
 */
package com.lanronia.dbconnection.manager;

/**
 * A named server option and its value.
 */
public class ServerOption {

	private final String name;
	private Object value;

	public ServerOption(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
