/*
 * Action that opens the XML datasource import wizard in a dialog, with a large page image, a
 * window title from the message bundle and a fixed page size of 520 by 420.
 */
package com.lanronia.common.datasource.importer.ui.actions;

import com.lanronia.common.datasource.explorer.images.ETImageManager;
import com.lanronia.common.datasource.importer.Activator;
import com.lanronia.common.datasource.importer.internal.xml.ETXMLDatasourceImporterWizard;
import com.lanronia.common.datasource.ui.ETWorkbenchUtil;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Defines an action that can be executed to import XML data sources into the
 * Data Source Explorer.
 */
public class ETImportXMLDatasourcesAction extends Action {

	public ETImportXMLDatasourcesAction() {
        super(ETMessages.ETImportXMLDatasourcesAction_1, IAction.AS_UNSPECIFIED);
    }

    public void run() {

        // The wizard is built inside the queued runnable, so each run gets a new wizard and
        // returns before the dialog opens.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
			public void run() {
                ETXMLDatasourceImporterWizard wizard = new ETXMLDatasourceImporterWizard();
                //Set large icon on wizard
                wizard.setDefaultPageImageDescriptor(ETImageManager.getInstance().getPluginImageDescriptor(Activator.getDefault(), "icons/data_source_importer_large.png")); //$NON-NLS-1$

                wizard.setWindowTitle(ETMessages.ETImportXMLDatasourcesAction_2);
                WizardDialog dialog = new WizardDialog(ETWorkbenchUtil.getActiveWorkbenchShell(), wizard);
                // Set before create() so the page container is built at this size.
                dialog.setPageSize(520, 420);
                dialog.create();
                dialog.open();


            }
        });
	}
}
