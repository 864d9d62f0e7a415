package com.lanronia.dbconnection;

import java.util.Arrays;
import java.util.Collection;

/**
 * The kinds of database server a datasource can point at. The class name is the short vendor name
 * found inside driver classes and vendor strings, and is what the DBMSType option holds; the
 * display name is used for folders and tree labels.
 */
public enum EnumServerType {

	JDBC(0, "JDBC", "Generic JDBC"), //$NON-NLS-1$ //$NON-NLS-2$
	ORACLE(1, "Oracle", "Oracle"), //$NON-NLS-1$ //$NON-NLS-2$
	SQLSERVER(2, "SQLServer", "SQL Server"), //$NON-NLS-1$ //$NON-NLS-2$
	SYBASE(3, "Sybase", "Sybase"), //$NON-NLS-1$ //$NON-NLS-2$
	DB2(4, "DB2", "DB2"), //$NON-NLS-1$ //$NON-NLS-2$
	MYSQL(5, "MySQL", "MySQL"), //$NON-NLS-1$ //$NON-NLS-2$
	DB2INSTANCE(6, "DB2Instance", "DB2 Instance"), //$NON-NLS-1$ //$NON-NLS-2$
	OS390(7, "OS390", "DB2 for OS390"), //$NON-NLS-1$ //$NON-NLS-2$
	NOTFOUND(-1, "NotFound", "Unknown"); //$NON-NLS-1$ //$NON-NLS-2$

	private final int value;
	private final String className;
	private final String displayName;

	private EnumServerType(int value, String className, String displayName) {
		this.value = value;
		this.className = className;
		this.displayName = displayName;
	}

	public String getClassName() {
		return className;
	}

	public int getType() {
		return value;
	}

	public int getValue() {
		return value;
	}

	@Override
	public String toString() {
		return displayName;
	}

	/**
	 * The type whose class name equals the given one, ignoring case; NOTFOUND for null or an
	 * unknown name.
	 */
	public static EnumServerType fromClassName(String className) {
		for (EnumServerType type : values()) {
			if (type.className.equalsIgnoreCase(className)) {
				return type;
			}
		}
		return NOTFOUND;
	}

	public static <T> Collection<T> getAllObjects(Class<T> enumClass) {
		return Arrays.asList(enumClass.getEnumConstants());
	}
}
