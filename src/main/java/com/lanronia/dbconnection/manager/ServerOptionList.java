package com.lanronia.dbconnection.manager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The options of one server, in the order they were added; names are unique.
 */
public class ServerOptionList implements Iterable<ServerOption> {

	private final List<ServerOption> options = new ArrayList<ServerOption>();

	/**
	 * @return the option with this name, or null when the list has none
	 */
	public ServerOption getServerOption(String name) {
		for (ServerOption option : options) {
			if (option.getName().equals(name)) {
				return option;
			}
		}
		return null;
	}

	/**
	 * Sets the option's value, adding the option when the list has none of that name.
	 */
	public void setCustomOption(String name, Object value) {
		ServerOption option = getServerOption(name);
		if (option == null) {
			options.add(new ServerOption(name, value));
		} else {
			option.setValue(value);
		}
	}

	@Override
	public Iterator<ServerOption> iterator() {
		return options.iterator();
	}
}
