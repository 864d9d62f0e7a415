/*
 * Gathers importable datasource definitions from up to four sources and lets the wizard pages
 * filter the results. The sources are a network and file-system scan per server type, the Windows
 * registry, and the DTP and TOAD importers. Pages choose the sources and manual paths through the
 * setters, then call discoverDatasources(). That method runs a progress runnable which clears the
 * inherited datasources and selectedDatasources collections and refills datasources with
 * DiscoveredImportableDatasource wrappers, each tagged with its source. getDatasourcesOfType then
 * filters that shared list by server type and source tag.
 */
package com.lanronia.common.datasource.importer.ui.wizards.autodiscover;

import com.lanronia.common.datasource.core.ETCommonDatasourceContributorsProvider;
import com.lanronia.common.datasource.core.ETDatasourceImpl;
import com.lanronia.common.datasource.core.ETExplorerManager;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.explorer.images.ETImageManager;
import com.lanronia.common.datasource.importer.Activator;
import com.lanronia.common.datasource.importer.ETImportDatasourceFactory;
import com.lanronia.common.datasource.importer.exceptions.KnownDriverNotFoundException;
import com.lanronia.common.datasource.importer.external.ETExternalDatasourceImporter;
import com.lanronia.common.datasource.importer.impl.ETDefaultImportableDatasource;
import com.lanronia.common.datasource.importer.internal.ETInternalDatasourceImporter;
import com.lanronia.common.datasource.importer.intf.IETDatasourceImporter;
import com.lanronia.common.datasource.importer.intf.IETImportableDatasource;
import com.lanronia.common.datasource.importer.ui.wizards.DatasourceImportPage2;
import com.lanronia.common.datasource.importer.ui.wizards.DiscoverDatasourcePage2;
import com.lanronia.common.datasource.importer.ui.wizards.ETAbstractImportWizard;
import com.lanronia.common.datasource.importer.ui.wizards.ETMessages;
import com.lanronia.common.datasource.importer.utils.ETDatasourceImporterUtil;
import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.JdbcDriver;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.manager.AutoDiscover;
import com.lanronia.dbconnection.manager.framework.win32.Win32ServerManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Implements a wizard for discovering, importing, and adding datasources.
 *
 */
public class AutoDiscoverDatasourceImportWizard extends
		ETAbstractImportWizard {

	/**
	 * Receives any exception thrown while the discovery runnable runs in the wizard container,
	 * since discoverDatasources() logs such failures instead of rethrowing them.
	 */
	protected static Log log = ETLogFactory.getLog(Activator
			.getDefault(), AutoDiscoverDatasourceImportWizard.class);
	
	/**
	 * These source flags are read only inside the discovery runnable, so they must be set before
	 * discoverDatasources() is called.
	 */
	protected boolean shouldImportFromRegistry;
	
	protected boolean shouldImportFromFSAndNTW;
	
	protected boolean shouldImportFromDTP;
	
	/**
	 * Handed to the DTP importer through setManualPath just before its getDiscovered() call;
	 * toadManualPath plays the same role for TOAD.
	 */
	protected String dtpManualPath;
	
	protected boolean shouldImportFromTOAD;
	
	protected String toadManualPath;

	/**
	 * Reuses the wizard's dialog settings section if the plugin already holds one and creates it
	 * otherwise, so stored values survive between openings of the wizard.
	 */
	public AutoDiscoverDatasourceImportWizard() {
		super();
		IDialogSettings settings = Activator.getDefault().getDialogSettings();
		IDialogSettings wizardSettings = settings.getSection("AutoDiscoverDatasourceImportWizard"); //$NON-NLS-1$
		if (wizardSettings == null) {
			wizardSettings = settings.addNewSection("AutoDiscoverDatasourceImportWizard"); //$NON-NLS-1$
		}
		setWindowTitle(ETMessages.AutoDiscoverDatasourceImportWizard_1);
		setDialogSettings(wizardSettings);
		// create page image descriptor
		setDefaultPageImageDescriptor(ETImageManager.getInstance()
				.getPluginImageDescriptor(Activator.getDefault(),
						"icons/data_source_discover_large.png")); //$NON-NLS-1$
	}

	/**
	 * Builds a new empty sorted set on each call, so callers never see any configuration locations
	 * from this wizard.
	 */
	public Set<String> getConfigurationLocations() {
		return new TreeSet<String>();
	}

	/**
	 * Pages are added in this order, which is the order the wizard shows them.
	 */
	public void addPages() {
		addPage(new DiscoverDatasourcePage1(
				ETMessages.AutoDiscoverDatasourceImportWizard_2,
				ETMessages.AutoDiscoverDatasourceImportWizard_3,
				ETMessages.AutoDiscoverDatasourceImportWizard_4));
		addPage(new DiscoverDatasourcePage2(
				ETMessages.AutoDiscoverDatasourceImportWizard_5,
				ETMessages.AutoDiscoverDatasourceImportWizard_6,
				ETMessages.AutoDiscoverDatasourceImportWizard_7));
		addPage(new DatasourceImportPage2(
				ETMessages.AutoDiscoverDatasourceImportWizard_8,
				ETMessages.AutoDiscoverDatasourceImportWizard_9,
				ETMessages.AutoDiscoverDatasourceImportWizard_10));
	}
	
	/**
	 * Needs the wizard container, so it can only run once the wizard is open; failures from the
	 * runnable are logged and not passed to the caller.
	 */
	public void discoverDatasources() {
		IRunnableWithProgress rwp = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				// Clearing both collections first keeps a repeated discovery from mixing old
				// results, or selections that point at them, with the new ones.
				datasources.clear();
				// reset all selected datasources
				selectedDatasources.clear();
				// import from FS & NTW
				boolean continueImport = true;
				// Only the scan step can set continueImport to false, which happens when it is
				// cancelled; the registry, DTP and TOAD steps are then skipped.
				if (shouldImportFromFSAndNTW) {
					continueImport = discoverDatasources(monitor);
				}
				// import from registry
				if (continueImport && shouldImportFromRegistry) {
					// The registry manager borrows the JDBC driver manager of the shared server
					// manager, so drivers are resolved the same way as in the rest of the
					// explorer.
					Win32ServerManager manager = new Win32ServerManager();
					manager.setJdbcDriverManager(ETExplorerManager.getInstance().getServerManager().getJdbcDriverManager());
					ETInternalDatasourceImporter importer = new ETInternalDatasourceImporter(manager);
				    addImportedDataSources(importer, DiscoveredDatasourceType.Registry, monitor);
				}
				// import from DTP
				if (continueImport && shouldImportFromDTP) {
					// The cast on the next line requires the factory to return an
					// ETExternalDatasourceImporter; any other importer type would throw
					// ClassCastException inside the runnable.
					IETDatasourceImporter dtpImporter = ETImportDatasourceFactory.getDTPImporter();
					((ETExternalDatasourceImporter)dtpImporter).setManualPath(dtpManualPath);
					addImportedDataSources(dtpImporter, DiscoveredDatasourceType.DTP, monitor);
				}
				// import from TOAD
				if (continueImport && shouldImportFromTOAD) {
					IETDatasourceImporter toadImporter = ETImportDatasourceFactory.getTOADImporter();
					((ETExternalDatasourceImporter)toadImporter).setManualPath(toadManualPath);
					addImportedDataSources(toadImporter, DiscoveredDatasourceType.TOAD, monitor);
				}
				monitor.done();
			}
		};
		
		try {
			this.setNeedsProgressMonitor(true);
			// The first argument false runs the runnable in the UI thread instead of a forked one;
			// the second makes the progress dialog offer cancellation.
			getContainer().run(false, true, rwp);
		} catch (Exception e) {
			log.error(e, e);
		}
	}

	/**
	 * Returns false only when cancelled, after clearing datasources. If no server type survives
	 * the filtering, it returns true without adding anything or starting a task. Progress counts
	 * one unit per remaining type.
	 */
	public boolean discoverDatasources(IProgressMonitor monitor) {
		// scan for servers and relational databases
		List<EnumServerType> serverTypeList = new ArrayList<EnumServerType>(EnumServerType.getAllObjects(EnumServerType.class));
		// remove all server types that can't be discovered or that aren't licensed for the current platform
		for (Iterator<EnumServerType> serverTypeIter = serverTypeList.iterator(); serverTypeIter.hasNext();) {
			EnumServerType serverType = serverTypeIter.next();
			// A server type is kept only when it is both in the discoverable set and licensed for
			// the current platform.
			if (!(canDiscoverDatasources(serverType) &&
				  ETCommonDatasourceContributorsProvider.getContributorsProvider().getDatasourceLicenseManager().isPlatformLicensed(serverType))) {
				serverTypeIter.remove();
			}
		}
		// do the discovery
		if (serverTypeList.size() > 0) {
			monitor.beginTask(ETMessages.AutoDiscoverDatasourceImportWizard_12, serverTypeList.size());
			for (Iterator<EnumServerType> serverTypeIter = serverTypeList.iterator(); serverTypeIter.hasNext();) {
				// Cancellation is checked before each server type, so a type whose scan has
				// already started runs to completion.
				if (monitor.isCanceled()) {
					datasources.clear();
					return false;
				}
				EnumServerType serverType = serverTypeIter.next();
				monitor.setTaskName(String.format(ETMessages.AutoDiscoverDatasourceImportWizard_13, serverType.getClassName()));
				// NOTFOUND is never scanned and gets no worked(1) tick, so the progress bar falls
				// one unit short if it passes the filter.
				if (!serverType.equals(EnumServerType.NOTFOUND)) {
					for (String alias : getServerAliasList(serverType)) {
						IETImportableDatasource datasource = getImportableDatasource(alias, serverType);
						if (datasource != null) {
							// Aliases with no alias data or no known driver come back null and are
							// dropped here.
							this.datasources.add(new DiscoveredImportableDatasource(datasource, DiscoveredDatasourceType.FileSystemAndNetwork));
						}
					}
                    monitor.worked(1);
				}
			}
			return true;
		}
		
		return true;
	}

	/**
	 * Only the enum values 1, 2, 4 and 5 count as discoverable; every other value is filtered out
	 * before the scan.
	 */
	private static boolean canDiscoverDatasources(EnumServerType anEnumServerType) {
		switch (anEnumServerType.getValue()) {
		case 1:
		case 2:
		case 4:
		case 5:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Starts an indeterminate task and calls getDiscovered() once. On cancellation it clears the
	 * whole datasources list, including entries added by earlier sources, and returns false.
	 */
	private boolean addImportedDataSources(IETDatasourceImporter importer, DiscoveredDatasourceType sourceType, IProgressMonitor monitor) {
		monitor.beginTask(ETMessages.AutoDiscoverDatasourceImportWizard_12, IProgressMonitor.UNKNOWN);
		IETImportableDatasource[] importables = importer.getDiscovered();
		for (IETImportableDatasource importableDS : importables) {
			if (monitor.isCanceled()) {
				datasources.clear();
				return false;
			}
			datasources.add(new DiscoveredImportableDatasource(importableDS, sourceType));
		}
		return true;
	}

	/**
	 * Returns an empty list when the server manager has no AutoDiscover for the type. For
	 * SQLSERVER, the host names are added to the server names. If findServers() returned null, the
	 * hosts go into a case-insensitive TreeSet, so "Alpha" sorts before "beta" and names that
	 * differ only in case collapse into one entry.
	 */
	private List<String> getServerAliasList(EnumServerType serverType) {
		AutoDiscover autoDiscover = ETExplorerManager.getInstance().getServerManager().getAutoDiscover(serverType);
		List<String> refinedlist = new ArrayList<String>();
		if (autoDiscover != null) {
			Collection<String> list = autoDiscover.findServers();
			if (serverType == EnumServerType.SQLSERVER) {
				Collection<String> hosts = autoDiscover.findHosts();
				if (hosts != null) {
					// sort alphabetically ignoring the case
					if (list == null) {
						list = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
					}
					list.addAll(hosts);
				}
			}
			if (list != null) {
				refinedlist.addAll(list);
			}
		}
		return refinedlist;
	}

	/**
	 * DB2 aliases are wrapped in a new ServerIdentifier carrying only the alias, while other types
	 * are looked up in the explorer's alias data. It returns null when that lookup finds nothing
	 * or when no driver is known for the type.
	 */
	private IETImportableDatasource getImportableDatasource(String alias, EnumServerType serverType) {
		IETImportableDatasource datasource = null;
		IETDatasource aliasDatasource = null;
		if (serverType.equals(EnumServerType.DB2)) {
			ServerIdentifier serverIdentifier = new ServerIdentifier();
			serverIdentifier.getPreConnectionDef().setServerAlias(alias);
			aliasDatasource = new ETDatasourceImpl(serverIdentifier);
		} else {
			aliasDatasource = ETExplorerManager.getInstance().getAliasData(serverType, alias);
		}
		if (aliasDatasource != null) {
			JdbcDriver driver;
			try {
				driver = ETDatasourceImporterUtil.getDriver(serverType);
			} catch (KnownDriverNotFoundException e) {
				return null;
			}
			datasource = new ETDefaultImportableDatasource();
			datasource.setDriver(driver);
			datasource.setServerType(serverType);
			// DB2 and OS390 entries record the alias itself and set IsServiceName to true.
			if (serverType.equals(EnumServerType.DB2)
					|| serverType.equals(EnumServerType.OS390)) {
				datasource.getServerOptionList().setCustomOption("ServerAlias", alias); //$NON-NLS-1$
				datasource.getServerOptionList().getServerOption("IsServiceName").setValue(true); //$NON-NLS-1$
			}
			if (serverType.equals(EnumServerType.ORACLE)) {
				// For Oracle the service flag is copied from the alias data, and a null service
				// name is stored as an empty string.
				datasource.getServerOptionList().getServerOption("IsServiceName").setValue(aliasDatasource.isServiceName()); //$NON-NLS-1$
				datasource.getServerOptionList().setCustomOption("DBMSServerServiceName", aliasDatasource.getService()!=null ? aliasDatasource.getService() : ""); //$NON-NLS-1$ //$NON-NLS-2$
			}
			datasource.getServerOptionList().setCustomOption("JDBCDriver", driver.getName()); //$NON-NLS-1$
			datasource.getServerOptionList().setCustomOption("JDBCDriverClass", driver.getClassName()); //$NON-NLS-1$
			datasource.getServerOptionList().setCustomOption("DBMSType", serverType.getClassName()); //$NON-NLS-1$
			// The regex matches a single backslash, so an alias such as "HOST\INSTANCE" becomes
			// the name "HOST_INSTANCE".
			String datasourceName = alias.replaceAll("\\\\", "_"); //$NON-NLS-1$ //$NON-NLS-2$
			datasource.getServerOptionList().setCustomOption("DatasourceName", datasourceName); //$NON-NLS-1$
			// A null user name is stored as an empty string, while the password on the next line
			// is passed through unchanged.
			datasource.getServerOptionList().setCustomOption("DefaultUserId", aliasDatasource.getUsername()==null ? "" : aliasDatasource.getUsername()); //$NON-NLS-1$ //$NON-NLS-2$
			datasource.getServerOptionList().setCustomOption("DefaultPassword", aliasDatasource.getPassword()); //$NON-NLS-1$
			datasource.getServerOptionList().setCustomOption("DBMSComputerName", aliasDatasource.getServerName()); //$NON-NLS-1$
			datasource.getServerOptionList().getServerOption("AutoConnect").setValue(aliasDatasource.getAutoConnect()); //$NON-NLS-1$
			// The port is stored as text, so a port of 1521 becomes "1521".
			datasource.getServerOptionList().getServerOption("DBMSComputerPort").setValue(String.valueOf(aliasDatasource.getServerPort())); //$NON-NLS-1$
		}
		return datasource;
	}
	
	/**
	 * A null serverType matches every server type, but a null sourceType matches nothing, so the
	 * result is then always empty. Entries that are not DiscoveredImportableDatasource wrappers
	 * are never returned.
	 */
	public List<IETImportableDatasource> getDatasourcesOfType(EnumServerType serverType, DiscoveredDatasourceType sourceType) {
		List<IETImportableDatasource> returnList = new ArrayList<IETImportableDatasource>();
		for (IETImportableDatasource datasource : datasources) {
			boolean isTypeFromSource = sourceType != null && 
									   datasource instanceof DiscoveredImportableDatasource &&
									   ((DiscoveredImportableDatasource)datasource).getType().equals(sourceType);
			if ((serverType != null && datasource.getServerType().equals(serverType) && isTypeFromSource) ||
				(serverType == null && isTypeFromSource)) {
				returnList.add(datasource);
			}
		}
		return returnList;
	}
	
	/**
	 * Shorthand that returns every datasource from one source, whatever its server type.
	 */
	public List<IETImportableDatasource> getDatasourcesOfType(DiscoveredDatasourceType sourceType) {
		return getDatasourcesOfType(null, sourceType);
	}
	
	/**
	 * Setters like this one only record the choice; it takes effect at the next
	 * discoverDatasources() call.
	 */
	public void setShouldImportFromRegistry(boolean shouldImportFromRegistry) {
		this.shouldImportFromRegistry = shouldImportFromRegistry;
	}
	
	public void setShouldImportFromFSAndNTW(boolean shouldImportFromFSAndNTW) {
		this.shouldImportFromFSAndNTW = shouldImportFromFSAndNTW;
	}
	
	public void setShouldImportFromDTP(boolean shouldImportFromDTP) {
		this.shouldImportFromDTP = shouldImportFromDTP;
	}
	
	public void setShouldImportFromTOAD(boolean shouldImportFromTOAD) {
		this.shouldImportFromTOAD = shouldImportFromTOAD;
	}

	public void setDtpManualPath(String dtpManualPath) {
		this.dtpManualPath = dtpManualPath;
	}
	
	public void setToadManualPath(String toadManualPath) {
		this.toadManualPath = toadManualPath;
	}

	public String getDtpManualPath() {
		return dtpManualPath;
	}
	
	public String getToadManualPath() {
		return toadManualPath;
	}
	
	public boolean shouldImportFromRegistry() {
		return shouldImportFromRegistry;
	}
	
	public boolean shouldImportFromFSAndNTW() {
		return shouldImportFromFSAndNTW;
	}
	
	public boolean shouldImportFromDTP() {
		return shouldImportFromDTP;
	}
	
	public boolean shouldImportFromTOAD() {
		return shouldImportFromTOAD;
	}
}
