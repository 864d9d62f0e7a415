package com.lanronia.dbconnection;

import com.lanronia.dbconnection.manager.ServerOption;
import com.lanronia.dbconnection.manager.ServerOptionList;

/**
 * The values a connection needs before it is opened. They are read from and written to the
 * option list of the server identifier they belong to, so both always agree.
 */
public class PreConnectionDef {

	private final ServerOptionList options;

	PreConnectionDef(ServerOptionList options) {
		this.options = options;
	}

	private String get(String optionName) {
		ServerOption option = options.getServerOption(optionName);
		return option == null || option.getValue() == null ? null : option.getValue().toString();
	}

	public String getServerAlias() {
		return get("ServerAlias"); //$NON-NLS-1$
	}

	public void setServerAlias(String serverAlias) {
		options.setCustomOption("ServerAlias", serverAlias); //$NON-NLS-1$
	}

	public String getJdbcDriverName() {
		return get("JDBCDriver"); //$NON-NLS-1$
	}

	public void setJdbcDriverName(String jdbcDriverName) {
		options.setCustomOption("JDBCDriver", jdbcDriverName); //$NON-NLS-1$
	}

	public String getJdbcDriverClass() {
		return get("JDBCDriverClass"); //$NON-NLS-1$
	}

	public void setJdbcDriverClass(String jdbcDriverClass) {
		options.setCustomOption("JDBCDriverClass", jdbcDriverClass); //$NON-NLS-1$
	}

	/**
	 * The server type named by the DBMSType option.
	 */
	public EnumServerType getServerType() {
		return EnumServerType.fromClassName(get("DBMSType")); //$NON-NLS-1$
	}
}
