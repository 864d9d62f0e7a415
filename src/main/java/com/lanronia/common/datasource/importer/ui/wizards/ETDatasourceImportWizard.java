/*
 * Builds a wizard with one page that lets the user pick a contributed datasource importer, and
 * hands the finish request to that page. The workbench calls init with its workbench and selection
 * first. addPages then builds the selection page from those fields, the importer registry and a
 * descriptor suggested from defaultDescriptorId. Dialog settings live in a section of the
 * plug-in's settings that lasts between openings. dispose drops the held references before the
 * base class disposes the pages.
 */
package com.lanronia.common.datasource.importer.ui.wizards;

import com.lanronia.common.datasource.explorer.images.ETImageManager;
import com.lanronia.common.datasource.importer.Activator;
import com.lanronia.common.datasource.importer.ui.contrib.DatasourceImporterDescriptor;
import com.lanronia.common.datasource.importer.ui.contrib.DatasourceImporterDescriptorSelectionPage;
import com.lanronia.common.datasource.importer.ui.contrib.DatasourceImporterManager;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * ETDatasourceImportWizard is used to direct the user through the process of creating
 * a datasource by using a contributed data source importer.
 * 
 */
public class ETDatasourceImportWizard extends Wizard implements IImportWizard
{
	private IStructuredSelection selection;
	private IWorkbench workbench;
	private DatasourceImporterDescriptorSelectionPage selectionPage;
	/**
	 * Read only while addPages builds the page, so it must be set before the dialog creates its
	 * pages to have any effect.
	 */
	private	String defaultDescriptorId;

	/**
	 * Constructor.
	 */
	public ETDatasourceImportWizard()
	{
		IDialogSettings workbenchSettings = Activator.getDefault().getDialogSettings();
		IDialogSettings section = workbenchSettings.getSection("DatasourceImportWizard");	
		// The first opening finds no section and creates it; later openings reuse it, so values
		// the pages store there carry over.
		if (section == null)
		{
			section = workbenchSettings.addNewSection("DatasourceImportWizard");
		}
		setDialogSettings(section);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish()
	{
		// The page does the real work; this method returns true after the call unless the call
		// throws.
		selectionPage.performFinish();
		
		return true;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#canFinish()
	 */
	public boolean canFinish()
	{
		// Returns false in every case, so the dialog never enables Finish for this wizard.
		return false;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench aWorkbench, IStructuredSelection aSelection)
	{
		workbench = aWorkbench;
		selection = aSelection;
		// The fields are stored before addPages runs, and addPages passes them to the selection
		// page.
		init();
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#dispose()
	 */
	public void dispose()
	{
		selection = null;
		workbench = null;
		selectionPage = null;
		// The fields are cleared first; the base call then disposes the added pages.
		super.dispose();
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	public void addPages()
	{	
		addSelectionPage();
	}
	
	/**
	 * Get the default image descriptor for the wizard.
	 * 
	 * @return ImageDescriptor
	 */
	private ImageDescriptor getDefaultImageDescriptor()
	{
		return ETImageManager.getInstance().getPluginImageDescriptor(Activator.getDefault(),"icons/data_source_importer_large.png");
	}

	/**
	 * Add the page for selecting a data source importer.
	 */
	private void addSelectionPage()
	{		
		selectionPage = new DatasourceImporterDescriptorSelectionPage("dsImporterDescriptorSelectionPage", DatasourceImporterManager.INSTANCE, workbench, selection);
		selectionPage.setTitle(ETMessages.ETDatasourceImportWizard_2);
		selectionPage.setdsImporterWizardDefaultImageDescriptor(getDefaultImageDescriptor());
		selectionPage.setDataSourceImporterDescriptor(computeSuggestedDescriptor());
		addPage(selectionPage);
	}
	
	/**
	 * Perform initializations.
	 */
	private void init()
	{
		setDefaultPageImageDescriptor(getDefaultImageDescriptor());
		setWindowTitle(ETMessages.ETDatasourceImportWizard_3);
	}
	
	/**
	 * Compute suggested descriptor.
	 * 
	 * @return DatasourceImporterDescriptor
	 */
	private DatasourceImporterDescriptor computeSuggestedDescriptor()
	{
		DatasourceImporterDescriptor descriptor = null;
		
		// With no id, or when the registry has no descriptor under that id, the result is null.
		if(defaultDescriptorId != null)
		{
			descriptor = DatasourceImporterManager.INSTANCE.getDataSourceImporterDescriptor(defaultDescriptorId);
			
			if(descriptor != null)
			{
				return descriptor;
			}
		}
		
		return descriptor;
	}

	/**
	 * Getter. Default descriptorId.
	 */
	public String getDefaultDescriptorId()
	{
		return defaultDescriptorId;
	}

	/**
	 * Setter. Default descriptorId.
	 * 
	 * @param defaultDescriptorId Default descriptorId.
	 */
	public void setDefaultDescriptorId(String defaultDescriptorId)
	{
		this.defaultDescriptorId = defaultDescriptorId;
	}
}
