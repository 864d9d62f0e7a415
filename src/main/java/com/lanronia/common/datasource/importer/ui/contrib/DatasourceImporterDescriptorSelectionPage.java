package com.lanronia.common.datasource.importer.ui.contrib;

import com.lanronia.common.datasource.importer.Activator;
import com.lanronia.common.datasource.importer.IHelpContextIds;
import com.lanronia.common.datasource.importer.ui.wizards.ETMessages;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardSelectionPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;

/**
 * First wizard page, listing importer descriptors. Picking one selects its wizard node, whose
 * wizard supplies the following pages. The last chosen id is kept in plugin preferences under the
 * manager's class name.
 */
public class DatasourceImporterDescriptorSelectionPage extends WizardSelectionPage implements ISelectionChangedListener {

    /**
     * The table viewer.
     */
    protected TableViewer descriptorTableViewer;

    /**
     * The facility for creating wizards in response to selection events.
     */
    protected DatasourceImporterManager dsImporterManager;

    /**
     * The data source importer descriptor currently selected or
     * <code>null</code> if none.
     */
    protected DatasourceImporterDescriptor descriptor;

    /**
     * The current workbench
     */
    protected IWorkbench workbench;

    /**
     * The current selection in the workbench
     */
    protected IStructuredSelection selection;

    /**
     * Indicate whether this is the first time this dialog has been invoked.
     */
    protected boolean firstTime = true;

    /**
     * Map of descriptors to <code>DataSourceImporterDescriptorWizardNode</code>.
     */
    protected Map<DatasourceImporterDescriptor, DatasourceImporterManager.DataSourceImporterDescriptorWizardNode> dsImporterWizardNodeMap;

    /**
     * The set of initialized data source importer wizards
     */
    protected Set<IWizard> initializedWizards;

    /**
     * Optional default icon for <code>DatasourceImporterWizard</code>s.
     * Used when performing the initialization of the DatasourceImporterWizard
     */
    protected ImageDescriptor dsImporterWizardDefaultImageDescriptor;

    /**
     * Constructor for DataSourceImporterDescriptorSelectionPage.
     * @param pageName
     * @param dsImporterManager
     * @param workbench
     * @param selection
     */
    public DatasourceImporterDescriptorSelectionPage(String pageName, 
            DatasourceImporterManager dsImporterManager,
            IWorkbench workbench, IStructuredSelection selection) {

        super(pageName);
        // Lets getNextPage initialize each wizard only once.
        this.initializedWizards = new HashSet<IWizard>();
        this.dsImporterManager = dsImporterManager;
        this.workbench = workbench;
        this.selection = selection;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.wizard.WizardPage#dispose()
     */
    @Override
    public void dispose() {
        // clearCache below also disposes every cached wizard node.
        if (descriptorTableViewer != null) {
            descriptorTableViewer.removeSelectionChangedListener(this);
            descriptorTableViewer = null;
        }
        if (initializedWizards != null) {
            initializedWizards.clear();
            initializedWizards = null;
        }
        dsImporterWizardDefaultImageDescriptor = null;

        descriptor = null;
        dsImporterManager = null;

        // Toss the wizard node cache
        clearCache();
        selection = null;
        workbench = null;

        super.dispose();
    }

    /**
     * Clears the wizard node cache
     */
    public void clearCache() {
        // Nodes are disposed before the map is dropped; selectionChanged rebuilds the map lazily
        // on the next selection, and the current descriptor gets a new node at once.
        if (dsImporterWizardNodeMap != null) {
            for (Iterator<? extends IWizardNode> it = dsImporterWizardNodeMap.values().iterator(); it.hasNext();) {
                IWizardNode node = it.next();
                node.dispose();
            }
            dsImporterWizardNodeMap.clear();
            dsImporterWizardNodeMap = null;
        }
        if (descriptor != null) {
            dsImporterWizardNodeMap = dsImporterManager.createDataSourceImporterDescriptorWizardNodeMap();
            setSelectedNode(dsImporterWizardNodeMap.get(descriptor));
        }
    }

    /**
     * Set the default image descriptor to be passed to a <code>DatasourceImporterWizard</code>
     * after it is created.
     * @param desc
     */
    public void setdsImporterWizardDefaultImageDescriptor(ImageDescriptor desc) {
        dsImporterWizardDefaultImageDescriptor = desc;
    }

    public String getLastDataSourceImporterDescriptorId() {
        // Keying by the manager's class name keeps a separate last choice for each manager.
        return Activator.getDefault().getPluginPreferences().getString(
                dsImporterManager.getClass().getName());
    }

    /**
     * The user has pressed Finish.  Remember this data source importer id.
     */
    public void performFinish() {
        // Nothing is stored when no descriptor was chosen.
        if (descriptor != null) {
            Activator.getDefault().getPluginPreferences().setValue(
                    dsImporterManager.getClass().getName(), descriptor.getId());
            Activator.getDefault().savePluginPreferences();
        }
    }

    /**
     * Set the current data source importer descriptor.
     *
     * @param dsImporterDescriptor
     */
    public void setDataSourceImporterDescriptor(DatasourceImporterDescriptor dsImporterDescriptor) {
        // An identity check; passing the same instance again does not reselect it.
        if (getDataSourceImporterDescriptor() == dsImporterDescriptor) {
            return;
        }
        this.descriptor = dsImporterDescriptor;

        // Before createControl the viewer does not exist; createControl applies the stored
        // descriptor itself.
        if (descriptorTableViewer != null) {
            if (dsImporterDescriptor != null) {
                // Reveals the row; the resulting selection event updates the selected node and the
                // description message.
                descriptorTableViewer.setSelection(new StructuredSelection(
                        dsImporterDescriptor), true);
            } else {
                descriptorTableViewer.setSelection(StructuredSelection.EMPTY);
            }
        }
    }

    public DatasourceImporterDescriptor getDataSourceImporterDescriptor() {
        return descriptor;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Runs on the first showing only and needs createControl to have built the viewer.
        if (visible && firstTime) {
            firstTime = false;
            Table table = descriptorTableViewer.getTable();
            firstTimeVisible(table);
            table.setFocus();
        }
    }

    protected void firstTimeVisible(Table table) {
        // Fallback order: keep a descriptor already set, else the last one used, else the first
        // row of the label-sorted table.
        if (table.getItemCount() > 0) {
            if (getDataSourceImporterDescriptor() == null) {

                DatasourceImporterDescriptor dsImporterDescriptor = dsImporterManager.getDataSourceImporterDescriptor(getLastDataSourceImporterDescriptorId());
                if (dsImporterDescriptor == null) {
                    dsImporterDescriptor = (DatasourceImporterDescriptor)table.getItem(0).getData();
                }

                setDataSourceImporterDescriptor(dsImporterDescriptor);
            }
        } else {
            // With no descriptors the page shows an error, and descriptor stays null so the page
            // is incomplete.
            setErrorMessage(getNoDataSourceImporterMessage());
        }
    }

    /**
     * Answer the <code>String</code> to be displayed in the error message
     * when no data source importer descriptors are defined. Subclasses may override this method to provide an alternative error message.
     *
     * @return the error <code>String</code>
     */
    protected String getNoDataSourceImporterMessage() {
        return ETMessages.DatasourceImporterDescriptorSelectionPage_0;
    }

    /**
     * Answer the <code>String</code> to be associated with the data source
     * importer descriptor list Subclasses may override this method to provide an alternative label.
     *
     * @return the table label <code>String</code>
     */
    public String getSelectDataSourceImporterLabel() {
        return ETMessages.DatasourceImporterDescriptorSelectionPage_1;
    }

    /**
     * Answers an array that is the input for the data source importer descriptor table.
     * Subclasses may override this method to provide alternative inputs
     *
     * @return an array to be used as input to the data source importer descriptor table
     */
    public Object[] getTableInput() {
        return dsImporterManager.getDataSourceImporterDescriptors().toArray();
    }

    /*
     * (non-Javadoc)
     * Method declared on IDialogPage.
     */
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.verticalSpacing = 12;
        composite.setLayout(layout);
        GridData data = new GridData();
        data.verticalAlignment = GridData.FILL;
        data.grabExcessVerticalSpace = true;
        data.horizontalAlignment = GridData.FILL;
        composite.setLayoutData(data);

        Label title = new Label(composite, SWT.NULL);
        title.setText(getSelectDataSourceImporterLabel());
        data = new GridData();
        data.verticalAlignment = GridData.FILL;
        data.horizontalAlignment = GridData.FILL;
        title.setLayoutData(data);

        Table table = new Table(composite, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
        data = new GridData();
        // Sized to a fifth of the display width and a third of its height. For two 1920x1080
        // monitors side by side the bounds are 3840x1080, giving a width of 768/2 = 384 and a
        // height of 360.
        data.widthHint = Display.getCurrent().getBounds().width / 5;
        data.heightHint = Display.getCurrent().getBounds().height / 3;
        // get the monitors for dual monitor support
        Monitor[] monitors = Display.getCurrent().getMonitors();
        // number of monitors to average screen real estate over
        if (monitors.length > 1) {
            data.widthHint /= monitors.length;
        }
        data.verticalAlignment = GridData.FILL;
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;

        table.setLayoutData(data);

        descriptorTableViewer = new TableViewer(table);
        descriptorTableViewer.setContentProvider(new ArrayContentProvider());
        descriptorTableViewer.setLabelProvider(new DatasourceImporterManager.DataSourceImporterDescriptorLabelProvider());
        // Rows are ordered by label text, so row 0 is the first label alphabetically.
        descriptorTableViewer.setSorter(new ViewerSorter());

        descriptorTableViewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                // Advances only when the page is complete and a node is selected.
                if (canFlipToNextPage()) {
                    getContainer().showPage(getNextPage());
                }
            }
        });

        descriptorTableViewer.setInput(getTableInput());
        // Attached after setInput and before the initial selection below, so that selection also
        // fires selectionChanged.
        descriptorTableViewer.addSelectionChangedListener(this);

        if (getDataSourceImporterDescriptor() != null) {
            descriptorTableViewer.setSelection(new StructuredSelection(getDataSourceImporterDescriptor()), true);
        }

        setControl(composite);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(),
                IHelpContextIds.SELECT_DATASOURCE_PROVIDER);
        Dialog.applyDialogFont(getControl());
    }

    /*
     * (non-Javadoc)
     * Method declared on ISelectionChangedListener.
     */
    public void selectionChanged(SelectionChangedEvent event) {
        // Whenever the descriptor changes the following objects
        // change to match.
        //
        // 1. The new import wizard
        // 2. The new description

        ISelection s = event.getSelection();
        // An empty or non-descriptor selection leaves the descriptor field unchanged.
        if (!s.isEmpty() && s instanceof IStructuredSelection) {
            Object sel = ((IStructuredSelection)s).getFirstElement();
            if (sel instanceof DatasourceImporterDescriptor) {
                descriptor = (DatasourceImporterDescriptor)sel;
                // Lazy build the node mapping
                if (dsImporterWizardNodeMap == null) {
                    // Built on the first selection, and again after clearCache.
                    dsImporterWizardNodeMap = dsImporterManager.createDataSourceImporterDescriptorWizardNodeMap();
                }
                // change the node in the mapping to point to the new wizard.
                setMessage(descriptor.getDescription(), IMessageProvider.NONE);
                // The lookup gives null for a descriptor that is not in the map.
                setSelectedNode(dsImporterWizardNodeMap.get(descriptor));

                return;
            }
        }
        setPageComplete(false);
    }

    /*
     * (non-Javadoc)
     * Method declared on IWizardPage.
     */
    public boolean isPageComplete() {
        // Complete once any descriptor has been chosen.
        if (descriptor != null) {
            return true;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.WizardSelectionPage#getNextPage()
     */
    public IWizardPage getNextPage() {
        // Requires a selected node; the double-click path checks canFlipToNextPage first.
        IWizard wizard = getSelectedNode().getWizard();
        // Set.add is false for a wizard already seen, so the default image, window title and init
        // are applied once per wizard even though this runs on every page flip.
        if (initializedWizards.add(wizard)) {
            if (wizard instanceof Wizard) {
                Wizard dsImporterWizard = (Wizard)wizard;
                // Apply the default page image, if one was set
                if (dsImporterWizardDefaultImageDescriptor != null) {
                    dsImporterWizard.setDefaultPageImageDescriptor(dsImporterWizardDefaultImageDescriptor);
                }
                // Use this wizard's window title if it has none
                if (dsImporterWizard.getWindowTitle() == null) {
                    // Takes the host wizard's title when the importer wizard has none.
                    dsImporterWizard.setWindowTitle(getWizard().getWindowTitle());
                }
            }
            // initialize workbench wizards
            if (wizard instanceof IWorkbenchWizard) {
                ((IWorkbenchWizard)wizard).init(workbench, selection);
            }
        }

        // Unlike the setup above, this runs on every call.
        adjustDataSourceImporterWizard(wizard);

        IWizardPage nextPage = super.getNextPage();

        // WizardSelectionPage adds the wizard's pages only while the node reports its content as
        // not created; marking it stops the pages being added twice.
        IWizardNode node = getSelectedNode();
        if (node instanceof DatasourceImporterManager.DataSourceImporterDescriptorWizardNode) {
            ((DatasourceImporterManager.DataSourceImporterDescriptorWizardNode)node).setContentCreated(true);
        }

        return nextPage;
    }

    /**
     * Lets the subclass adjust the wizard.
     * Does nothing by default.
     * @param dataSourceImportWizard
     */
    protected void adjustDataSourceImporterWizard(IWizard dataSourceImportWizard) {
    }


}
