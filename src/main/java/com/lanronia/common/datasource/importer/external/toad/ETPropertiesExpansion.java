package com.lanronia.common.datasource.importer.external.toad;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads an INI file such as Toad's CONNECTIONS.INI: [SECTION] headers, each followed by KEY=value
 * lines. Lines starting with ; or # are comments. Keys are looked up ignoring case.
 */
public class ETPropertiesExpansion {

	private final Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();

	public void load(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO-8859-1")); //$NON-NLS-1$
		Map<String, String> section = null;
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			line = line.trim();
			if (line.startsWith("[") && line.endsWith("]")) { //$NON-NLS-1$ //$NON-NLS-2$
				section = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
				sections.put(line.substring(1, line.length() - 1).trim(), section);
			} else if (section != null && line.indexOf('=') > 0 && !line.startsWith(";") && !line.startsWith("#")) { //$NON-NLS-1$ //$NON-NLS-2$
				section.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
			}
		}
	}

	/**
	 * @return the section names, in file order
	 */
	public Enumeration<String> sections() {
		return Collections.enumeration(sections.keySet());
	}

	/**
	 * @return the value of key in section, or null when either is absent
	 */
	public String getProperty(String section, String key) {
		Map<String, String> values = sections.get(section);
		return values == null ? null : values.get(key);
	}
}
