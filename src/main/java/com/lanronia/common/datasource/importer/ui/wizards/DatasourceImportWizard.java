/*
 * Hosts two import pages: the first chooses an importer and the data sources to import, the second
 * the destination server folder. The wizard holds the current importer set by the first page and
 * supplies the file masks for its browse dialog. It also provides a dialog-settings section that
 * persists between runs, which the second page reads and writes.
 */
package com.lanronia.common.datasource.importer.ui.wizards;

import com.lanronia.common.datasource.explorer.images.ETImageManager;
import com.lanronia.common.datasource.importer.Activator;
import com.lanronia.common.datasource.importer.IHelpContextIds;
import com.lanronia.common.datasource.importer.intf.IETDatasourceImporter;
import com.lanronia.common.datasource.logging.ETLogFactory;

import org.apache.commons.logging.Log;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/*******************************************************************************
 * Wizard for importing data sources.
 */
public class DatasourceImportWizard extends ETAbstractImportWizard implements
        IETDatasourceImportWizard {

	/** Logger. */
	protected static Log log = ETLogFactory.getLog(Activator.getDefault(),
			DatasourceImportWizard.class);

	/** The importer. */
	private IETDatasourceImporter importer;

	/**
	 * {@inheritDoc}
	 */
	public void createPageControls(Composite pageContainer) {
		super.createPageControls(pageContainer);
		// The help context is attached to the page container after the superclass has created the
		// page controls in it.
		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(pageContainer,
						IHelpContextIds.DATASOURCE_IMPORT_WIZARD);
	}

	/**
	 * Constructor.
	 */
	public DatasourceImportWizard() {
		super();
		// get or create the dialog settings
		IDialogSettings dialogSettingsMaster = Activator.getDefault()
				.getDialogSettings();
		// The section is looked up and created only if it is missing, so values saved by earlier
		// runs, such as the sub-group setting, are reused and the pages always get a non-null
		// section.
		IDialogSettings section = dialogSettingsMaster
				.getSection("DatasourceImportWizard");
		if (section == null) {
			section = dialogSettingsMaster
					.addNewSection("DatasourceImportWizard");
		}
		setDialogSettings(section);

		ImageDescriptor imgDesc = ETImageManager.getInstance()
				.getPluginImageDescriptor(Activator.getDefault(),
						"icons/data_source_importer_large.png");
		// wizard images 
		setDefaultPageImageDescriptor(imgDesc);
	}

	/**
	 * {@inheritDoc}
	 */
	public IETDatasourceImporter getImporter() {
		// This is null until the first page's createControl sets the DTP importer as the default.
		return importer;
	}

	/**
	 * {@inheritDoc}
	 */
	public String[] getFileMasks(boolean isToad) {
		// file mask for filesystem search
		return isToad ? new String[] { "Connections.*" }
				: new String[] { "ServerProfiles.dat" };
	}

	/**
	 * {@inheritDoc}
	 */
	public void setImporter(IETDatasourceImporter importer) {
		this.importer = importer;
	}

	/**
	 * {@inheritDoc}
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// Only the window title is set, and the workbench selection is not used.
		setWindowTitle(ETMessages.DatasourceImportWizard_2);
	}

	/**
	 * {@inheritDoc}
	 */
	public void addPages() {
		// the first page is for picking the data sources to import
		addPage(new DatasourceImportPage1(ETMessages.DatasourceImportWizard_1, 
							 			  ETMessages.DatasourceImportWizard_2, 
							 			  ETMessages.DatasourceImportWizard_3)); 
		// the second page is for picking the destination server folder
		addPage(new DatasourceImportPage2(ETMessages.DatasourceImportWizard_0, 
									      ETMessages.DatasourceImportWizard_4, 
									      ETMessages.DatasourceImportWizard_5)); 
	}
}
