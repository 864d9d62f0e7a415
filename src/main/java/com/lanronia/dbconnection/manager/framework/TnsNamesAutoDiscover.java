package com.lanronia.dbconnection.manager.framework;

import com.lanronia.dbconnection.manager.AutoDiscover;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the Oracle aliases of tnsnames.ora, in the folder TNS_ADMIN names, else in
 * ORACLE_HOME/network/admin.
 */
public class TnsNamesAutoDiscover implements AutoDiscover {

	/**
	 * Alias (ignoring case) to its parenthesised description, as the file read at construction
	 * gave them.
	 */
	private final Map<String, String> entries = readEntries();

	/**
	 * The aliases, sorted ignoring case; empty when there is no readable tnsnames.ora.
	 */
	public Collection<String> findServers() {
		return entries.keySet();
	}

	/**
	 * Oracle servers are found by alias only.
	 */
	public Collection<String> findHosts() {
		return null;
	}

	/**
	 * @return the value of a parameter (HOST, PORT, SERVICE_NAME, SID...) in the alias's
	 *         description, or null when the alias or the parameter is absent
	 */
	public String getParameter(String alias, String parameter) {
		String description = entries.get(alias);
		if (description != null) {
			Matcher matcher = Pattern.compile("\\(\\s*" + parameter + "\\s*=\\s*([^()\\s]+)\\s*\\)", Pattern.CASE_INSENSITIVE) //$NON-NLS-1$ //$NON-NLS-2$
					.matcher(description);
			if (matcher.find()) {
				return matcher.group(1);
			}
		}
		return null;
	}

	/**
	 * "A, B = (...)" gives both aliases the same description; # starts a comment. No readable
	 * tnsnames.ora gives no entry.
	 */
	private static Map<String, String> readEntries() {
		Map<String, String> entries = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		String folder = System.getenv("TNS_ADMIN"); //$NON-NLS-1$
		if (folder == null && System.getenv("ORACLE_HOME") != null) { //$NON-NLS-1$
			folder = System.getenv("ORACLE_HOME") + File.separator + "network" + File.separator + "admin"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (folder == null) {
			return entries;
		}
		String text;
		try {
			text = new String(Files.readAllBytes(new File(folder, "tnsnames.ora").toPath()), StandardCharsets.UTF_8); //$NON-NLS-1$
		} catch (IOException e) {
			return entries;
		}
		StringBuilder aliases = new StringBuilder();
		StringBuilder description = new StringBuilder();
		int depth = 0;
		for (char c : text.replaceAll("#[^\\n]*", "").toCharArray()) { //$NON-NLS-1$ //$NON-NLS-2$
			if (depth == 0 && c != '(') {
				if (c != '=') {
					aliases.append(c);
				}
				continue;
			}
			description.append(c);
			depth += c == '(' ? 1 : c == ')' ? -1 : 0;
			if (depth == 0) {
				for (String alias : aliases.toString().split(",")) { //$NON-NLS-1$
					if (alias.trim().length() > 0) {
						entries.put(alias.trim(), description.toString());
					}
				}
				aliases.setLength(0);
				description.setLength(0);
			}
		}
		return entries;
	}
}
