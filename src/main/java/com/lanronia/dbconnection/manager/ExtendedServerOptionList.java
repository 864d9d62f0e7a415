package com.lanronia.dbconnection.manager;

import java.util.List;

/**
 * Options kept outside the regular option list, each under a backslash-separated folder path.
 */
public class ExtendedServerOptionList {

	private final List<ServerOption> options;

	public ExtendedServerOptionList(List<ServerOption> options) {
		this.options = options;
	}

	/**
	 * Sets the option named name in the folder, adding it when absent.
	 */
	public void setExtendedOption(String folder, String name, Object value) {
		String path = folder + "\\" + name; //$NON-NLS-1$
		for (ServerOption option : options) {
			if (option.getName().equals(path)) {
				option.setValue(value);
				return;
			}
		}
		options.add(new ServerOption(path, value));
	}
}
