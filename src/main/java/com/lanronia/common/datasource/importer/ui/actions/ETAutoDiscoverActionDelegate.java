/*
 * Hooks the auto-discover action into a view contribution: each run starts a new
 * ETAutoDiscoverDatasourcesAction, and the view and selection are ignored.
 */
package com.lanronia.common.datasource.importer.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class ETAutoDiscoverActionDelegate implements IViewActionDelegate
{

	@Override
	public void init(IViewPart view) {
		
		
	}

	@Override
	public void run(IAction action) {
		new ETAutoDiscoverDatasourcesAction().run();
		
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		//do nothing
		
	}

	
}
