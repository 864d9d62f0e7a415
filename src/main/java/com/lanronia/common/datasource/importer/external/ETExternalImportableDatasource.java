/*
 * Holds one datasource found by an external importer: its name lives in a server option list made
 * per instance, next to an extended option list, server folder, server type, driver and a map of
 * extra properties. The setters only store values and populate does nothing, so whoever builds an
 * instance must fill it through the setters. The external importer wizard reads getServerType to
 * sort instances into one folder per server type.
 */
package com.lanronia.common.datasource.importer.external;

import com.lanronia.common.datasource.core.ETExplorerManager;
import com.lanronia.common.datasource.importer.intf.IETImportableDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.JdbcDriver;
import com.lanronia.dbconnection.manager.ExtendedServerOptionList;
import com.lanronia.dbconnection.manager.ServerFolder;
import com.lanronia.dbconnection.manager.ServerOption;
import com.lanronia.dbconnection.manager.ServerOptionList;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("nls")
public class ETExternalImportableDatasource implements IETImportableDatasource
{
        public static final String DEFAULT_PASSWORD = "DefaultPassword";
        public static final String FOLDER_PATH_JDBC = "\\JDBCDatasourceProperties";
        public static final String JDBC_CONN_URL = "JDBCConnectionUrl";
        /**
         * Built when the object is constructed, one list per instance, from the explorer manager's
         * server manager; getName and setName both work on this list.
         */
        private ServerOptionList serverOptionList = ETExplorerManager.getInstance().getServerManager().createNewServerOptions();
        private ExtendedServerOptionList extendedServerOptionList = new ExtendedServerOptionList(
                        new ArrayList<>());
        private ServerFolder serverFolder;
        private EnumServerType serverType;
        private JdbcDriver jdbcDriver;
        /**
         * Protected so subclasses can read what setProperty stores; setting the same name twice
         * keeps only the later value.
         */
        protected HashMap<String, String> properties = new HashMap<String, String>();

        public ExtendedServerOptionList getExtendedServerOptionList()
        {
                return extendedServerOptionList;
        }

        public ServerFolder getServerFolder()
        {
                return serverFolder;
        }

        public void setServerFolder(ServerFolder serverFolder)
        {
                this.serverFolder = serverFolder;
        }

        public ServerOptionList getServerOptionList()
        {
                return serverOptionList;
        }

        public void setProperty(String propertyName, String propertyValue)
        {
                this.properties.put(propertyName, propertyValue);
        }

        public EnumServerType getServerType()
        {
                return serverType;
        }

        public JdbcDriver getDriver()
        {
                return jdbcDriver;
        }

        @Override
        public void setDriver(JdbcDriver driver)
        {
                this.jdbcDriver = driver;
        }

        @Override
        public void setServerType(EnumServerType serverType)
        {
                this.serverType = serverType;

        }

        /**
         * There is nothing to load here, since every field is filled through the setters.
         */
        @Override
        public void populate()
        {
                // Do nothing

        }

        @Override
        public String getName()
        {
                // Looks up the DatasourceName option in this instance's option list and casts its
                // value to String.
                return (String) getServerOptionList().getServerOption("DatasourceName").getValue();
        }

        @Override
        public void setName(String name)
        {
                ServerOption option = getServerOptionList().getServerOption("DatasourceName");

                // If the list has no DatasourceName option, the given name is dropped without any
                // error.
                if (option != null)
                {
                        option.setValue(name);
                }
        }

}
