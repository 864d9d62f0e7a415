/*
 * Registers a batch of importable datasources with the explorer's server manager and adds a tree
 * node for each, all inside a progress dialog. For each datasource, registerDatasourceUsingInfo
 * picks a free name, reuses or adds its JDBC driver, and adds the datasource. When the
 * datasource's driver is unknown, it points the new identifier at a recommended driver.
 * getParentNode finds or creates the group nodes for the datasource's folder and pushes every node
 * it touches onto a stack, which is refreshed once after the loop. If one datasource fails, the
 * failure is logged and the remaining ones are still processed.
 */
package com.lanronia.common.datasource.importer.ui.actions;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.ETExplorerManager;
import com.lanronia.common.datasource.core.ETRootManager;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.explorer.ui.tree.ETDatasourceNodeUtils;
import com.lanronia.common.datasource.explorer.ui.tree.ETNodeFactory;
import com.lanronia.common.datasource.importer.Activator;
import com.lanronia.common.datasource.importer.exceptions.KnownDriverNotFoundException;
import com.lanronia.common.datasource.importer.intf.IETImportableDatasource;
import com.lanronia.common.datasource.importer.ui.contrib.OverwriteDefaultDriverManager;
import com.lanronia.common.datasource.importer.utils.ETDatasourceImporterUtil;
import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.JdbcDriver;
import com.lanronia.dbconnection.PreConnectionDef;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.manager.DuplicateNameException;
import com.lanronia.dbconnection.manager.JdbcDriverManager;
import com.lanronia.dbconnection.manager.ServerFolder;
import com.lanronia.dbconnection.manager.ServerOptionList;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Stack;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.PlatformUI;

public class ETRegisterMultipleDatasourcesAction extends Action {
	
	private static final Log LOG = ETLogFactory.getLog(Activator.getDefault(), ETRegisterMultipleDatasourcesAction.class);
	
    /**
     * Group nodes that gained children; addNodeToRefresh keeps each at most once, and all are
     * refreshed after every datasource is processed.
     */
    private Stack<IETDatasourceNode> nodesToRefresh;
   
	private Collection<IETImportableDatasource> importableDatasources;
	private JdbcDriverManager manager;
	
	public ETRegisterMultipleDatasourcesAction(Collection<IETImportableDatasource> imported) {
        super(ETMessages.ETRegisterMultipleDatasourcesAction_0, IAction.AS_UNSPECIFIED);
		
		LOG.debug(String.format(ETMessages.ETRegisterMultipleDatasourcesAction_1, imported.size()));
		Assert.isNotNull(imported);
		// Read once here and used by every driver lookup and addition below.
		manager = ETExplorerManager.getInstance().getServerManager().getJdbcDriverManager();
	
		this.importableDatasources = imported; 
		this.nodesToRefresh = new Stack<IETDatasourceNode>();		
	}

	public void run() {
	
		IRunnableWithProgress runnable = new IRunnableWithProgress(){
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {	
			
				// Total work is size + 2 units, while the loop reports one per datasource and the
				// refresh reports one more, so 3 datasources give 5 units with 4 reported.
				monitor.beginTask(getText(), (importableDatasources.size() + 2 ));
				IETDatasourceNode currentNode = null;   
				
				for (IETImportableDatasource currentDatasource : importableDatasources) {
					try 
					{
						
						// false keeps the imported UniqueIdentifier unless the name has to change.
						IETDatasource datasource = registerDatasourceUsingInfo(currentDatasource, false);
						
						if (datasource != null)
						{
							String nodeName = ETExplorerManager.getInstance().getServerManager().getServerDisplayText((ServerIdentifier)datasource.getData());
						
							currentNode = ETNodeFactory.getInstance().createDatasourceNode(nodeName, datasource);
							IETDatasourceNode parent = getParentNode(currentDatasource.getServerFolder());
							// Links both ways: the parent lists the child and the child records
							// its parent.
							parent.addChild(currentNode);
							currentNode.setParent(parent);
						
						}
							
					}catch (Exception e) 
					{
						// Any exception from registration or node building is logged, and the loop
						// continues; progress still advances by one.
						LOG.error(e,e);
					}
					monitor.worked(1);
				}
						
				//refresh hierarchy
				for (Iterator<IETDatasourceNode> iterator = nodesToRefresh.iterator(); iterator.hasNext();) 
				{
					// A Stack iterates from the bottom, so nodes are refreshed in the order they
					// were first queued.
					ETDatasourceNodeUtils.getInstance().refreshNode(iterator.next(), true);
				}
				
				monitor.worked(1);
			}
		};

	
		try {
			// fork=true runs the work on a background thread; cancelable=false gives the user no
			// cancel button.
			PlatformUI.getWorkbench().getProgressService().run(true, false, runnable);
		} catch (InvocationTargetException e) {
			LOG.error(e,e);
		} catch (InterruptedException e) {
			LOG.error(e,e);
		}
	}
	
	/**
	 * Returns the registered datasource, or null when the explorer rejects the name as a
	 * duplicate. The name comes from the DatasourceName option and must not be null. If that name
	 * is taken or blank, it is replaced and the UniqueIdentifier option is cleared.
	 */
	protected IETDatasource registerDatasourceUsingInfo(IETImportableDatasource importedDatasource, boolean forceNewIdentifier)
	{
		String datasourceName;
		boolean force = forceNewIdentifier;
		IETDatasource result = null;
		ServerOptionList serverOptionList = importedDatasource.getServerOptionList();	
	
		ServerFolder serverFolder = importedDatasource.getServerFolder();		
		
		datasourceName = (String)serverOptionList.getServerOption("DatasourceName").getValue();
		Assert.isNotNull(datasourceName);
		
		// Example: with "Sales" taken, createNewDSName returns "Sales_#2" or the next free
		// counter, and force becomes true.
		while(!isDatasourceNameUnique(datasourceName)){ //keep looping until we get a valid name
			datasourceName = createNewDSName(datasourceName);
			force = true;
		}
		
		if (force)
		{
			// Cleared when the caller forces it or the name changed, so the imported identifier is
			// not carried over to a renamed datasource.
			serverOptionList.setCustomOption("UniqueIdentifier", null);
		}
		serverOptionList.setCustomOption("DatasourceName", datasourceName);
		
		try 
		{
			// Runs before addDatasource so the JDBCDriver option it may set is already in the list
			// passed there.
			registerDriver(importedDatasource, serverOptionList);
		
			result = ETExplorerManager.getInstance().addDatasource(serverOptionList, serverFolder, importedDatasource.getExtendedServerOptionList());
		
			JdbcDriver driver = importedDatasource.getDriver();

			// When the import had no driver, or its class is unknown to the manager, the new
			// identifier's pre-connection definition is pointed at the recommended driver, if
			// there is one.
			if (driver == null || (manager.getDriverFromClass(driver.getClassName()) == null))
			{
				ServerIdentifier identifier = (ServerIdentifier) result.getData();
			
				//Try to resolve a valid driver for the new data source
	
				JdbcDriver currentDriver = manager.recommendDriver(	identifier.getJdbcDriverName(), 
						identifier.getJdbcDriverClass(),
						identifier.getServerAlias(), 
						identifier.getProtocol(), 
						identifier.getServerType());
	
				PreConnectionDef targetDef = identifier.getPreConnectionDef();
			
				if (currentDriver!=null)
				{
					targetDef.setJdbcDriverName(currentDriver.getName());
					targetDef.setJdbcDriverClass(currentDriver.getClassName());
				}
			}
		
		
			LOG.debug(String.format(ETMessages.ETRegisterMultipleDatasourcesAction_2, datasourceName, serverFolder.toString()));
			
		} catch (DuplicateNameException e) {
			LOG.debug(ETMessages.ETRegisterMultipleDatasourcesAction_3);
			e.printStackTrace();
		}
					
		return result;
	}

	/**
	 * Returns the first driver of the given server type whose class name matches exactly; a null
	 * type, a null collection or no match gives null.
	 */
	private JdbcDriver getDriverFromClass(String className, EnumServerType serverType) {
		
		if (serverType == null) {
			return null;
		}
		
		Collection<JdbcDriver> allDrivers = manager.getAll(serverType);
		
		if (allDrivers == null) {
			return null;
		}
		
		for (Iterator<JdbcDriver> iterator = allDrivers.iterator(); iterator.hasNext();) {
			JdbcDriver currentDriver = iterator.next();
			
			if (currentDriver.getClassName().equals(className)) {
				return currentDriver;
			}
		}
		
		return null;
		
	}
	
	/**
	 * Chooses the driver for the import: its own driver, or the known driver for its server type
	 * when the overwrite extension is on. If that driver's class is already known, the known
	 * driver is reused by name through the JDBCDriver option, preferring one of the same server
	 * type. An unknown class is added to the manager unless a driver with that name already
	 * exists.
	 */
	protected void registerDriver(IETImportableDatasource importedDatasource, ServerOptionList serverOptionList) throws DuplicateNameException {
		
		JdbcDriver driver = importedDatasource.getDriver();

		//Overwrite/disregard driver provided by import subsystem,
		//If controlled by extension being on.

		if (OverwriteDefaultDriverManager.INSTANCE.getValueFromExtension())
		{
			try {
				driver = ETDatasourceImporterUtil.getDriver(importedDatasource.getServerType());
			} catch (KnownDriverNotFoundException e) {
				// The assignment did not happen, so the import's own driver is kept.
				LOG.error(e.getMessage());
			}
		}

		if (driver != null)
		{
			if (manager.getDriverFromClass(driver.getClassName()) != null)
			{
				JdbcDriver knownDriver = manager.getDriverFromClass(driver.getClassName());

				// Example: the class is known under a driver of another server type and the import
				// names a type; a same-class driver of that type replaces the first match,
				// otherwise the first match stays.
				if (!(knownDriver.getServerType() == driver.getServerType()) && driver.getServerType() != null)
				{
					JdbcDriver driverOfType = getDriverFromClass(driver.getClassName(), driver.getServerType());

					if (driverOfType!=null)
						knownDriver = driverOfType;
				}


				serverOptionList.setCustomOption("JDBCDriver", knownDriver.getName());
			}
			else
			{
				// This branch sets no JDBCDriver option.
				if (manager.get(driver.getName()) == null)
				{
					manager.add(driver);
				}
			}
		}
	}

	/**
	 * Verifies if datasource name for the new connection is unique
	 * @param datasourceName   Datasource Name to verify
	 * @return  true if the database name is available for use or it's new one or
	 *          false otherwise (the same database name is found)
	 */
	private boolean isDatasourceNameUnique(String datasourceName) {

		boolean result = false;

		// Null or whitespace-only names count as not unique, so the caller renames them.
		if ((datasourceName!=null) && !(datasourceName.trim().length()==0)) {
			result = (ETExplorerManager.getInstance().getServerManager().getServer(datasourceName) == null);
		}
		return result;
	}

	/**
	 * Returns the group node for the folder, creating it when missing. If the parent folder also
	 * has no node, the method calls itself on that folder, walking up until an existing group node
	 * is found. Each created node and the node it was attached to are queued for refresh.
	 */
	private IETDatasourceNode getParentNode(ServerFolder serverFolder) {
		IETDatasourceNode parent = ETRootManager.getInstance().getNodebyElement(null,ETDatasourceEnum.DATASOURCE_GROUP, serverFolder);
			
		if (parent == null) {
		
			parent = ETNodeFactory.getInstance().createDatasourceGroupNode(serverFolder.toString(), serverFolder);
		
			IETDatasourceNode topLevelNode = ETRootManager.getInstance().getNodebyElement(null,ETDatasourceEnum.DATASOURCE_GROUP, serverFolder.getParent());
		
			//If we have a toplevelnode then add the new one below it 
			if (topLevelNode != null) {
				
				topLevelNode.addChild(parent);
				parent.setParent(topLevelNode);
				addNodeToRefresh(topLevelNode);
			} else {
				
				IETDatasourceNode currentNode = getParentNode(serverFolder.getParent());
			
				currentNode.addChild(parent);
				parent.setParent(currentNode);			
				addNodeToRefresh(currentNode);	
			}		
		}
		
		// An existing node is queued too, so every folder that receives a datasource is refreshed.
		addNodeToRefresh(parent);
		return parent;
	}
	
	private void addNodeToRefresh(IETDatasourceNode nodeToRefresh) {
		// contains is a linear scan that keeps each node at most once on the stack.
		if (!nodesToRefresh.contains(nodeToRefresh)) {
			nodesToRefresh.push(nodeToRefresh);
		}
	}

	/**
	 * Makes the given name unique by replacing backslashes with underscores
	 * and, while the name is taken or blank, appending "_#" and an increasing
	 * counter starting at 2
	 *
	 * @param name -
	 *            The name to be modified
	 */
	protected String createNewDSName(String name) {
		String dsName = name;
	
		// Replace all backslashes
		dsName = dsName.replaceAll("\\\\", "_");  //$NON-NLS-2$
	
		int counter = 2;
	
		// Get a unique name
		while (!isDatasourceNameUnique(dsName)) {
			// Each candidate is rebuilt from the original name, so suffixes do not pile up: "a\b"
			// with "a_b" and "a_b_#2" taken gives "a_b_#3".
			dsName = name.replaceAll("\\\\", "_") + "_#" + counter++;
		}
	
		return dsName;
	}  



}
