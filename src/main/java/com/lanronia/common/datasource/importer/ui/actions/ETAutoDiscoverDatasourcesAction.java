/*
 * Action that opens the auto-discover datasource import wizard in a dialog over the active
 * workbench shell.
 */
package com.lanronia.common.datasource.importer.ui.actions;

import com.lanronia.common.datasource.importer.ui.wizards.autodiscover.AutoDiscoverDatasourceImportWizard;
import com.lanronia.common.datasource.ui.ETWorkbenchUtil;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;

public class ETAutoDiscoverDatasourcesAction extends Action {

	public ETAutoDiscoverDatasourcesAction() {
        super(ETMessages.ETAutoDiscoverDatasourcesAction_4, IAction.AS_UNSPECIFIED);
    }
	
	public void run() {

		// asyncExec queues the dialog on the UI thread, so run returns at once and can be called
		// from any thread.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				AutoDiscoverDatasourceImportWizard wizard = new AutoDiscoverDatasourceImportWizard();
				WizardDialog dialog = new WizardDialog(ETWorkbenchUtil.getActiveWorkbenchShell().getShell(), wizard);
				dialog.create();
				dialog.open();
			}
		});

	}
}
