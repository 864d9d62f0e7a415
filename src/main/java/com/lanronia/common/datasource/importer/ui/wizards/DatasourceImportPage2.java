/*
 * Lets the user pick the destination server folder for the import, optionally name a new subfolder
 * under it, and choose whether sub-groups are created. The tree shows folders starting at the
 * explorer manager's root folder. Both tree selections and edits to the name field feed
 * updateServerFolder, which builds a backslash-separated path from the root down and passes it to
 * the wizard. validate checks the typed name and also serves as isPageComplete, so it runs on
 * every completion update. The sub-group checkbox is loaded from and saved to the wizard's dialog
 * settings under one key, and each change is sent to the wizard.
 */
package com.lanronia.common.datasource.importer.ui.wizards;

import com.lanronia.common.datasource.core.ETExplorerManager;
import com.lanronia.common.datasource.core.model.tree.ETImageEnum;
import com.lanronia.common.datasource.explorer.images.ETImageManager;
import com.lanronia.common.datasource.importer.IHelpContextIds;
import com.lanronia.dbconnection.manager.ServerFolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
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

/**
 * The second page of a data source import wizard.
 */
public class DatasourceImportPage2 extends AbstractDatasourceImportPage implements Listener, ISelectionChangedListener, SelectionListener {

    /** Setting for the create groups button. */
    private static final String DIALOG_SETTING_GROUP_CHECK = "DIALOG_SETTING_GROUP_CHECK";
    
    /** The server folder viewer. */
    private TreeViewer serverFolderViewer;
    
    /** The server folder field. */
    private Text serverFolderField;

    /** The root server folder. */
    private ServerFolder rootFolder;
    
    /** The folder path. */
    private String folderPath;

    /** The new folder name. */
    private String newFolder;

    /** The create groups button. */
    private Button createGroupsCheck;

    /**
     * Constructor.
     * 
     * @param pageName
     *            the name of the page
     * @param title
     *            the title of the page
     * @param description
     *            the description of the page
     */
    public DatasourceImportPage2(String pageName, String title, String description) {
        super(pageName);

        setTitle(title);
        setDescription(description);
        // The root folder is captured once here, and both the tree's top element and the initial
        // path are built from it.
        rootFolder = ETExplorerManager.getInstance().getServerManager().getRootFolder();
        // newFolder is never null, because updateServerFolder trims it without a check.
        newFolder = ""; //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    public void createControl(Composite parent) {
        // Set the composite font
        Font font = parent.getFont();
        
        // Create the page container
        Composite container = new Composite(parent, SWT.NULL);
        container.setLayout(new GridLayout());
        container.setLayoutData(new GridData(GridData.FILL_BOTH));
        container.setFont(font);
        setControl(container);
        
        serverFolderViewer = new TreeViewer(container, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        serverFolderViewer.getTree().setLayoutData(gd);
        serverFolderViewer.getTree().setHeaderVisible(false);
        serverFolderViewer.getTree().setLinesVisible(false);
        serverFolderViewer.setAutoExpandLevel(AbstractTreeViewer.ALL_LEVELS);
        serverFolderViewer.setContentProvider(new ServerFolderContentProvider());
        serverFolderViewer.setSorter(new ViewerSorter());
        serverFolderViewer.setLabelProvider(new ServerFolderLabelProvider());
        // The input is a plain Object, so the content provider's getElements returns the root
        // folder as the only top element.
        serverFolderViewer.setInput(new Object());
        // getTopItem gives the topmost visible item; if that is a child, the selection moves up
        // one level to its parent.
        TreeItem topItem = serverFolderViewer.getTree().getTopItem();
        if (topItem != null) {
            if (topItem.getParentItem() != null) {
                topItem = topItem.getParentItem();
            }
            // The selection is set on the Tree widget before the listener below is added, so
            // selectionChanged does not run; updateServerFolder(rootFolder) is therefore called
            // explicitly further down.
            serverFolderViewer.getTree().setSelection(topItem);
        }
        serverFolderViewer.addSelectionChangedListener(this);

        Composite locComp = new Composite(container, SWT.NONE);
        GridLayout gl = new GridLayout(2, false);
        locComp.setLayout(gl);
        locComp.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL));
        locComp.setFont(font);
        
        Label label = new Label(locComp, SWT.NONE);
        label.setText(ETMessages.DatasourceImportPage2_1);
        label.setFont(font);

        serverFolderField = new Text(locComp, SWT.SINGLE | SWT.BORDER);
        serverFolderField.addListener(SWT.Modify, this);
        serverFolderField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        serverFolderField.setFont(font);

		Composite locCompOptions = new Composite(container, SWT.NONE);
		GridLayout optionsLayout = new GridLayout();
		locCompOptions.setLayout(optionsLayout);
		locCompOptions.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		createGroupsCheck = new Button(locCompOptions, SWT.CHECK); 
		createGroupsCheck.setText(ETMessages.DatasourceImportPage2_4);
		setButtonLayoutData(createGroupsCheck);
		createGroupsCheck.setFont(font); 
		createGroupsCheck.addSelectionListener(this);
		// The checkbox defaults to checked. A stored value goes through Boolean.valueOf, so "true"
		// in any letter case gives true and every other string gives false. Any exception while
		// reading the setting leaves the default in place.
		boolean createGroups = true;
		try {
			String value = getDialogSettings().get(DIALOG_SETTING_GROUP_CHECK);
			if (value != null) {
				createGroups = Boolean.valueOf(value); 
			}
		} catch (Exception e) { 
		}
		// The wizard is told the initial state directly, so it matches the checkbox even if the
		// user never clicks it.
		createGroupsCheck.setSelection(createGroups);
		((ETAbstractImportWizard) getWizard()).setCreateSubGroups(createGroups);

        // The root folder is used as the initial destination, so the wizard has a path before the
        // user selects anything.
        updateServerFolder(rootFolder);

        // set Help Context Id for the page
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), 
                                                        IHelpContextIds.DATASOURCE_IMPORT_PAGE_2);
        
        // set the dialog font for the composite
        Dialog.applyDialogFont(parent);
    }
    
    /**
     * {@inheritDoc}
     */
    public void saveSettings() {
        // The value is stored as "true" or "false", which createControl reads back the next time.
        getDialogSettings().put( DIALOG_SETTING_GROUP_CHECK, String.valueOf(createGroupsCheck.getSelection()));
    }
    
    /**
     * {@inheritDoc}
     */
    public void handleEvent(Event event) {
        if (event.widget == serverFolderField && event.type == SWT.Modify) {
            // A valid name becomes the pending subfolder; an invalid one is already reset to "" by
            // validate, so the rebuilt path then leaves out the subfolder.
            if (validate()) {
                setErrorMessage(null);
                newFolder = serverFolderField.getText();
            }
            Iterator<?> iter = ((IStructuredSelection)serverFolderViewer.getSelection()).iterator();
            // With no folder selected the path is not rebuilt, even though newFolder may have
            // changed.
            if (iter.hasNext()) {
                updateServerFolder((ServerFolder)iter.next());
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void selectionChanged(SelectionChangedEvent event) {
        // Expects a selection of ServerFolder elements; only the first one is used, and an empty
        // selection (the folder deselected) changes nothing.
        Iterator<?> iter = ((IStructuredSelection)event.getSelection()).iterator();
        if (iter.hasNext()) {
            // The rebuilt path also includes any pending subfolder name from the text field.
            updateServerFolder((ServerFolder)iter.next());
        }
    }

    /**
     * {@inheritDoc}
     */
    public void widgetSelected(SelectionEvent e) {
        // Each toggle is passed to the wizard at once; it is saved to the settings only when
        // saveSettings is called.
        if (e.widget == createGroupsCheck) {
            ((ETAbstractImportWizard)getWizard()).setCreateSubGroups(createGroupsCheck.getSelection());
        }
    }

    /**
     * {@inheritDoc}
     */
    public void widgetDefaultSelected(SelectionEvent e) {
    }

    /**
     * Updates the server folder.
     * @param folder the new server folder
     */
    private void updateServerFolder(ServerFolder folder) {

        // The path is built from the leaf up, using each folder's toString. For example, folder
        // "Prod" under root "Servers" with newFolder "Imported" starts as "Prod\Imported" and the
        // loop turns it into "Servers\Prod\Imported". A blank newFolder adds nothing.
        folderPath = folder.toString() + 
        (newFolder.trim().equals("") ? "" : "\\" + newFolder); //$NON-NLS-1$ //$NON-NLS-2$

        while (folder.getParent() != null) {
            folder = folder.getParent();
            folderPath = folder.toString() + "\\" + folderPath; //$NON-NLS-1$
        }
        getWizard().setServerFolderPath(folderPath);

        // This calls isPageComplete, and therefore validate, again, which may set the error
        // message again.
        updatePageCompletion();
    }

    /**
     * Validates the folder name.
     * 
     * @return <code>true</code> if the folder name is valid
     */
    private boolean validate() {
        // TODO: proper validation of illegal characters
        if (serverFolderField.getText().contains("\\")) { //$NON-NLS-1$
            // A backslash is rejected because updateServerFolder uses it as the path separator, so
            // it would split the name into extra levels.
            setErrorMessage(ETMessages.DatasourceImportPage2_2);
            newFolder = ""; //$NON-NLS-1$
            return false;
        } else if (serverFolderField.getText().length() > 25) {
            setErrorMessage(ETMessages.DatasourceImportPage2_3);
            newFolder  = ""; //$NON-NLS-1$
            return false;
        } else {
            return true;
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean isPageComplete() {
        // Completion depends only on the typed name: an empty field is valid, and every call may
        // set the error message and clear newFolder as side effects.
        return validate();
    }

    /**
     * LabelProvider class for the folder viewer.
     */
    private class ServerFolderLabelProvider extends LabelProvider {

        /** Providers images. */
        private List<Image> images;

        /**
         * Constructor.
         */
        public ServerFolderLabelProvider() {
            this.images = new ArrayList<Image>();
        }

        /**
         * {@inheritDoc}.
         */
        public String getText(Object element) {
            if (element instanceof ServerFolder) {
                return element.toString();
            } else {
                return super.getText(element);
            }
        }

        /**
         * {@inheritDoc}.
         */
        public Image getImage(Object element) {

            Image image;

            // Every element, folder or not, gets the same shared cached group image.
            image = ETImageManager.getInstance().getSharedCachedImage(
                    ETImageEnum.DATASOURCE_GROUP);

            // Each call adds another entry, so the list holds one reference per image request, and
            // all of them are handed to unregisterImages on dispose.
            this.images.add(image);

            return image;

        }

        /**
         * {@inheritDoc}.
         */
        public void dispose() {
            ETImageManager.getInstance().unregisterImages(this.images);
            super.dispose();
        }
    }

    /**
     * Contentprovider class for the folder viewer.
     */
    private class ServerFolderContentProvider implements ITreeContentProvider {

        /**
         * Constructor.
         */
        public ServerFolderContentProvider() {
        }

        /**
         * {@inheritDoc}.
         */
        public Object[] getChildren(Object element) {
            if (element instanceof ServerFolder) {
                // A folder's children are its subfolders, and auto-expansion to all levels in
                // createControl walks this to open the whole tree.
                return ((ServerFolder) element).getSubFolders().toArray();
            }

            return null;
        }

        /**
         * {@inheritDoc}.
         */
        public Object getParent(Object element) {
            if (element instanceof ServerFolder) {
                return ((ServerFolder) element).getParent();
            }

            return null;
        }

        /**
         * {@inheritDoc}.
         */
        public boolean hasChildren(Object element) {
            if (element instanceof ServerFolder) {
                // A folder counts as expandable only when its subfolder list is not empty.
                return ((ServerFolder) element).getSubFolders().size() > 0;
            }

            return false;
        }

        /**
         * {@inheritDoc}.
         */
        public Object[] getElements(Object inputElement) {
            if (inputElement instanceof ServerFolder) {
                return ((ServerFolder) inputElement).getSubFolders().toArray();
            }

            // Any input that is not a ServerFolder, such as the plain Object set in createControl,
            // produces the root folder as the only element.
            return new Object[] { rootFolder };
        }

        /**
         * {@inheritDoc}.
         */
        public void dispose() {
        }

        /**
         * {@inheritDoc}.
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
    }
}
