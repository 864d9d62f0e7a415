/*
 * Holds one server's option list and extended option list, plus a PreConnectionDef that the
 * constructor builds over the same option list. The driver, alias and server type getters delegate
 * to that PreConnectionDef. They read the options at call time, so later setCustomOption calls
 * show up in them.
 */
package com.lanronia.dbconnection;

import com.lanronia.dbconnection.manager.ExtendedServerOptionList;
import com.lanronia.dbconnection.manager.ServerOptionList;

import java.util.ArrayList;

/**
 * One registered server (datasource). It carries its own option list, from which its
 * pre-connection values follow.
 */
public class ServerIdentifier {

	private final ServerOptionList options;
	private final ExtendedServerOptionList extendedOptions;
	private final PreConnectionDef preConnectionDef;

	public ServerIdentifier() {
		// Starts empty, as ETExplorerManager.getAliasData does before it fills in the options.
		this(new ServerOptionList(), new ExtendedServerOptionList(new ArrayList<>()));
	}

	/**
	 * Both lists are stored by reference, so the caller's option list becomes this identifier's
	 * live options.
	 */
	public ServerIdentifier(ServerOptionList options, ExtendedServerOptionList extendedOptions) {
		this.options = options;
		this.extendedOptions = extendedOptions;
		this.preConnectionDef = new PreConnectionDef(options);
	}

	public ServerOptionList getOptions() {
		return options;
	}

	public ExtendedServerOptionList getExtendedOptionList() {
		return extendedOptions;
	}

	public PreConnectionDef getPreConnectionDef() {
		return preConnectionDef;
	}

	public String getJdbcDriverName() {
		return preConnectionDef.getJdbcDriverName();
	}

	public String getJdbcDriverClass() {
		return preConnectionDef.getJdbcDriverClass();
	}

	public String getServerAlias() {
		return preConnectionDef.getServerAlias();
	}

	/**
	 * Every driver this library knows speaks TCP/IP.
	 */
	public String getProtocol() {
		// A constant that reads no option.
		return "TCP/IP"; //$NON-NLS-1$
	}

	public EnumServerType getServerType() {
		// NOTFOUND when DBMSType is unset or names no known type, because fromClassName finds no
		// match for null.
		return preConnectionDef.getServerType();
	}
}
