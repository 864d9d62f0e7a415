/*
 * Wizard page where the user picks the destination server folder for imported datasources,
 * optionally names a new subfolder, and chooses whether sub-groups are created. The folder tree is
 * rooted at the explorer's root folder. Tree selections and text edits both lead to
 * updateServerFolder, which builds a backslash-separated path from the root down and hands it to
 * the enclosing wizard, cast to AbstractDatasourceImporterWizard. The checkbox state is read from
 * dialog settings when the controls are built, and is written back only when saveSettings is
 * called. Page completion depends only on the typed folder name passing validate.
 */
package com.lanronia.common.datasource.importer.ui.contrib;

import com.lanronia.common.datasource.core.ETExplorerManager;
import com.lanronia.common.datasource.core.model.tree.ETImageEnum;
import com.lanronia.common.datasource.explorer.images.ETImageManager;
import com.lanronia.common.datasource.importer.IHelpContextIds;
import com.lanronia.common.datasource.importer.ui.contrib.base.AbstractDatasourceImporterWizard;
import com.lanronia.dbconnection.manager.ServerFolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

public class DatasourceImportDestinationPage extends WizardPage implements Listener, ISelectionChangedListener, SelectionListener {

    /**
     * Dialog-settings key under which the checkbox state is stored as the string form of a
     * boolean.
     */
    private static final String DIALOG_SETTING_GROUP_CHECK = "DIALOG_SETTING_GROUP_CHECK";//$NON-NLS-1$

    private TreeViewer serverFolderViewer;
    private Text serverFolderField;
    /**
     * Fetched once at construction; it is the tree's single top-level element and the first
     * segment of every path built.
     */
    private ServerFolder rootFolder;
    /**
     * Last full path sent to the wizard, rebuilt on every tree selection and on every text edit
     * that has a tree selection.
     */
    private String folderPath;
    /**
     * Accepted subfolder name; it is reset to empty whenever validate rejects the text, so a
     * rejected name never reaches the path.
     */
    private String newFolder;

    private Button createGroupsCheck;

    public DatasourceImportDestinationPage() {
        super(Messages.DatasourceImportDestinationPage_0);
        setTitle(Messages.DatasourceImportDestinationPage_1);
        setDescription(Messages.DatasourceImportDestinationPage_2);
        rootFolder = ETExplorerManager.getInstance().getServerManager().getRootFolder();
        // Must be non-null before updateServerFolder calls trim on it.
        newFolder = ""; //$NON-NLS-1$
    }

    @Override
    public void createControl(Composite parent) {
        Font font = parent.getFont();

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        composite.setFont(font);
        setControl(composite);

        //Create the server folder Tree 
        serverFolderViewer = new TreeViewer(composite,
                SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        serverFolderViewer.getTree().setLayoutData(
                new GridData(SWT.FILL, SWT.FILL, true, true));
        serverFolderViewer.getTree().setHeaderVisible(false);
        serverFolderViewer.getTree().setLinesVisible(false);
        // Expands the whole folder tree as soon as the input is set.
        serverFolderViewer.setAutoExpandLevel(TreeViewer.ALL_LEVELS);
        serverFolderViewer.setContentProvider(new ServerFolderContentProvider());
        serverFolderViewer.setLabelProvider(new ServerFolderLabelProvider());
        // The placeholder input is not a ServerFolder, so getElements answers it with the root
        // folder alone.
        serverFolderViewer.setInput(new Object());
        // If the topmost visible item is a child, the code steps up one level and selects its
        // parent.
        TreeItem item = serverFolderViewer.getTree().getTopItem();
        if (item != null) {
            if (item.getParentItem() != null) {
                item = item.getParentItem();
            }
            serverFolderViewer.getTree().setSelection(item);
        }
        // The listener is added after the initial selection, so that selection does not call
        // updateServerFolder; the explicit call further down builds the first path instead.
        serverFolderViewer.addSelectionChangedListener(this);

        //add the new Folder field
        Composite newFolderGrp = new Composite(composite, SWT.NONE);
        newFolderGrp.setLayout(new GridLayout(2, false));
        newFolderGrp.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL
                | GridData.VERTICAL_ALIGN_FILL));
        newFolderGrp.setFont(font);

        Label newFolderLabel = new Label(newFolderGrp, SWT.NONE);
        newFolderLabel.setText(Messages.DatasourceImportDestinationPage_3);
        newFolderLabel.setFont(font);

        serverFolderField = new Text(newFolderGrp, SWT.SINGLE | SWT.BORDER);
        // Every keystroke in the field triggers handleEvent.
        serverFolderField.addListener(SWT.Modify, this);
        serverFolderField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        serverFolderField.setFont(font);
        
        Composite createGroups  = new Composite(composite, SWT.NONE);
        createGroups.setLayout(new GridLayout());
        createGroups.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        createGroupsCheck = new Button(createGroups, SWT.CHECK);
        createGroupsCheck.setText(Messages.DatasourceImportDestinationPage_4);
        setButtonLayoutData(createGroupsCheck);
        createGroupsCheck.setFont(font);
        createGroupsCheck.addSelectionListener(this);
        // Defaults to creating groups. A stored value other than "true" (case-insensitive) turns
        // into false through Boolean.valueOf.
        boolean checkState = true;
        try {
           String dialogSetting = getDialogSettings().get(DIALOG_SETTING_GROUP_CHECK);
           if (dialogSetting != null) 
               checkState = Boolean.valueOf(dialogSetting);
        }
        catch (Exception e) {
               //do nothing - this catches any unforeseen exceptions that might happen when 
               //fetching the setting state - default is to create groups.
        }
        // Setting the selection in code fires no selection event, so the next line pushes the
        // initial state to the wizard directly.
        createGroupsCheck.setSelection(checkState);
        ((AbstractDatasourceImporterWizard) getWizard()).setCreateSubGroups(checkState);

        // The first path always starts from the root folder, whichever tree item was selected
        // above.
        updateServerFolder(rootFolder);

        PlatformUI.getWorkbench().getHelpSystem().setHelp(
                getControl(),
                IHelpContextIds.DATASOURCE_IMPORT_PAGE_2);
        Dialog.applyDialogFont(parent);
    }
    
    /**
     * Save the settings
     */
    public void saveSettings() {
        
       // Stores the checkbox state under the key that createControl reads; nothing in this page
       // calls this method itself.
       getDialogSettings().put(DIALOG_SETTING_GROUP_CHECK, String.valueOf(createGroupsCheck.getSelection()));
       
    }

    /** 
     * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
     */
    public void handleEvent(Event event) {
        if (event.widget == serverFolderField && event.type == SWT.Modify) {
            // When validation fails, validate has already set the error message and cleared
            // newFolder, so the rebuilt path leaves the subfolder out.
            if (validate()) {
                setErrorMessage(null);
                newFolder = serverFolderField.getText();
            }
            // The path is rebuilt from the current tree selection; with nothing selected,
            // folderPath keeps its previous value.
            Iterator<?> iItem = ((IStructuredSelection)serverFolderViewer.getSelection()).iterator();
            if (iItem.hasNext()) {
                updateServerFolder((ServerFolder)iItem.next());
            }
        }
    }

    /**
     * Updates the destination server folder.
     * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
     */
    public void selectionChanged(SelectionChangedEvent event) {
        // Only the first selected element is used, and it is cast to ServerFolder.
        Iterator<?> iItem = ((IStructuredSelection)event.getSelection()).iterator();
        if (iItem.hasNext()) {
            updateServerFolder((ServerFolder)iItem.next());
        }
    }

    public void widgetSelected(SelectionEvent e) {
        // Keeps the wizard's sub-group flag in step with every toggle of the checkbox.
        if (e.widget == createGroupsCheck) {
            ((AbstractDatasourceImporterWizard)getWizard()).setCreateSubGroups(createGroupsCheck.getSelection());
        }
    }

    public void widgetDefaultSelected(SelectionEvent e) {}

    /**
     * Updates the destination server folder depending on what the user selected from the server folder tree.
     * @param selectedFolder .
     */
    private void updateServerFolder(ServerFolder selectedFolder) {
        // Example: selecting B under A under root R with newFolder "X" gives "B\X", then "A\B\X",
        // then "R\A\B\X". A whitespace-only name is dropped, while other names are appended
        // untrimmed.
        folderPath = selectedFolder.toString()
                + (newFolder.trim().equals("") ? "" : ("\\" + newFolder)); //$NON-NLS-1$ //$NON-NLS-2$
        while (selectedFolder.getParent() != null) {
            selectedFolder = selectedFolder.getParent();
            folderPath = selectedFolder.toString() + "\\" + folderPath; //$NON-NLS-1$
        }
        ((AbstractDatasourceImporterWizard)getWizard()).setServerFolderPath(folderPath);
        // Re-runs validate through isPageComplete, so the error message and newFolder can change
        // here.
        updatePageCompletion();
    }

    /**
     * @return false if the specified folder name contains a "\" character or is of length > 25 and sets an error message.
     */
    private boolean validate() {
        // A backslash is rejected because updateServerFolder uses it as the path separator.
        if (serverFolderField.getText().contains("\\")) { //$NON-NLS-1$
            setErrorMessage(Messages.DatasourceImportDestinationPage_5);
            newFolder = ""; //$NON-NLS-1$
            return false;
        }
        // Example: a 26-character name is rejected, and a 25-character or empty name passes.
        if (serverFolderField.getText().length() > 25) {
            setErrorMessage(Messages.DatasourceImportDestinationPage_6);
            newFolder = ""; //$NON-NLS-1$
            return false;
        }
        return true;
    }

    @Override
    public boolean isPageComplete() {
        // validate has side effects, so every completion check may set an error message and clear
        // newFolder.
        return validate();
    }

    protected void updatePageCompletion() {
        boolean pageComplete = isPageComplete();
        setPageComplete(pageComplete);
        if (pageComplete) {
            // Only the informational message is cleared; an error message set by validate stays in
            // place.
            setMessage(null);
        }
    }

    /**
     * The content provider class is responsible for server folder tree
     */
    private class ServerFolderContentProvider implements
            ITreeContentProvider {

        public ServerFolderContentProvider() {
        }

        /*
         * (non-Javadoc) 
         * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
         */
        public Object[] getChildren(Object parentElement) {
            if (parentElement instanceof ServerFolder) {
                return ((ServerFolder)parentElement).getSubFolders().toArray();
            }
            // Elements that are not folders report no children.
            return null;
        }

        /*
         * (non-Javadoc) 
         * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
         */
        public Object getParent(Object element) {
            if (element instanceof ServerFolder) {
                return ((ServerFolder)element).getParent();
            }
            return null;
        }

        /*
         * (non-Javadoc) 
         * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
         */
        public boolean hasChildren(Object element) {
            if (element instanceof ServerFolder) {
                return ((ServerFolder)element).getSubFolders().size() > 0;
            }
            return false;
        }

        /*
         * (non-Javadoc) 
         * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
         */
        public Object[] getElements(Object inputElement) {
            if (inputElement instanceof ServerFolder) {
                return ((ServerFolder)inputElement).getSubFolders().toArray();
            }
            // Any input that is not a ServerFolder, including the placeholder object, yields the
            // root folder as the only top-level element.
            return new Object[] {rootFolder};
        }

        /*
         * (non-Javadoc) 
         * @see org.eclipse.jface.viewers.IContentProvider#dispose()
         */
        public void dispose() {
        }

        /*
         * (non-Javadoc) 
         * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
    }

    /**
     * The label provider class is responsible for imaging and text for the server folder tree.
     */
    private class ServerFolderLabelProvider extends LabelProvider {

        /**
         * Receives the shared icon once for each getImage call, so it can hold the same image many
         * times; the whole list is handed to unregisterImages on dispose.
         */
        private List<Image> images = new ArrayList<Image>();

        public ServerFolderLabelProvider() {
        }

        /*
         * (non-Javadoc) 
         * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
         */
        @Override
        public String getText(Object element) {
            if (element instanceof ServerFolder) {
                return element.toString();
            }
            return super.getText(element);
        }

        /*
         * (non-Javadoc) 
         * @see org.eclipse.jface.viewers.LabelProvider#getImage(java.lang.Object)
         */
        @Override
        public Image getImage(Object element) {
            // Every element gets the datasource-group icon, whatever its type.
            Image icon = ETImageManager.getInstance().getSharedCachedImage(ETImageEnum.DATASOURCE_GROUP);
            images.add(icon);
            return icon;
        }

        /*
         * (non-Javadoc) 
         * @see org.eclipse.jface.viewers.LabelProvider#dispose()
         */
        @Override
        public void dispose() {
            // Images are unregistered with the image manager before the base label provider is
            // disposed.
            ETImageManager.getInstance().unregisterImages(images);
            super.dispose();
        }
    }
}
