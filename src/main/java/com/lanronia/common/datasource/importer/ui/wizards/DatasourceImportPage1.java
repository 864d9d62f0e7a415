/*
 * Lets the user choose an importer and a source of data sources, then lists what it finds in the
 * filtered tree so they can be checked for import. The current importer is kept on the wizard. The
 * DTP and TOAD radio buttons swap it and call enableSelectionType, which resets the page to
 * workspace mode and falls back to file-system mode when the importer discovers nothing. Every
 * change of mode, locator text or browsed file goes through repopulateViewer, which empties and
 * refills the wizard's shared data source set, sets the page error, refreshes the tree and updates
 * page completion. Event handling depends on createControl having built the widgets first.
 */
package com.lanronia.common.datasource.importer.ui.wizards;

import com.lanronia.common.datasource.importer.ETImportDatasourceFactory;
import com.lanronia.common.datasource.importer.IHelpContextIds;
import com.lanronia.common.datasource.importer.exceptions.DatasourceImportException;
import com.lanronia.common.datasource.importer.intf.IETImportableDatasource;

import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * The first page in the datasource import wizard.
 */
public class DatasourceImportPage1 extends ETImportPage1 implements Listener {

    /** The locator field. */
    private Text locatorField;
    
    /** The browse button. */
    private Button locatorBrowseButton;
    
    /** The workspace button. */
    private Button workspaceRadio;
    
    /** The filesystem button. */
    private Button fileSystemRadio;
    
    /** The toad button. */
    private Button toadRadio;
    
    /** The DTP button. */
    private Button dtpRadio;


    /**
     * Constructor.
     * @param pageName the name of the page
     * @param title the title of the page
     * @param description the description of the page
     */
    public DatasourceImportPage1(String pageName, String title, String description) {
        super(pageName, title, description);
    }

    /**
     * {@inheritDoc}
     */
    public void createControl(Composite parent) {
        // Superclass setup comes first, because every widget below is parented to the inherited
        // container field.
        super.createControl(parent);
        // The type buttons go in before the location group so they sit above it; on Linux none are
        // created, which leaves dtpRadio and toadRadio null. The DTP importer is then made the
        // default to match the DTP radio's initial selection, because setting that radio in code
        // fires no selection event and its listener never runs.
        createImportTypeButtons();
        ((IETDatasourceImportWizard)getWizard()).setImporter(ETImportDatasourceFactory.getDTPImporter());   
        Font font = parent.getFont();

        // create the location group
        Label label = new Label(container, SWT.NONE);
        label.setText(ETMessages.DatasourceImportPage1_6);
        
        Composite innerComp = new Composite(container, SWT.NONE);
        GridLayout gl = new GridLayout(2, false);
        gl.marginLeft = 10;
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        innerComp.setLayout(gl);
        innerComp.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, false, 2, 1));
        
        // create the workspace/filesystem radio buttons
        workspaceRadio = new Button(innerComp, SWT.RADIO);
        // Workspace mode starts selected, but enableSelectionType may still switch to file-system
        // mode if nothing is discovered.
        workspaceRadio.setSelection(true);
        workspaceRadio.setText(ETMessages.DatasourceImportPage1_7);
        // Both location radios share handleEvent, which acts only on the button that is losing its
        // selection.
        workspaceRadio.addListener(SWT.Selection, this);
        
        fileSystemRadio = new Button(innerComp, SWT.RADIO); 
        fileSystemRadio.setText(ETMessages.DatasourceImportPage1_0);
        fileSystemRadio.addListener(SWT.Selection, this);
        
        // create the locator field in a separate composite
        Composite locComp = new Composite(container, SWT.NONE) {
            // In SWT, disabling a Composite does not change its children's own enabled state, so
            // this override pushes the flag down two levels: children and the direct children of
            // nested composites.
            public void setEnabled(boolean enable) {
                super.setEnabled(enable);
                for(Control control : getChildren()) {
                    control.setEnabled(enable);
                    // also the direct children of nested composites
                    if (control instanceof Composite) {
                        for(Control grandchild : ((Composite)control).getChildren()) {
                            grandchild.setEnabled(enable);
                        }
                    }
                }
            }
        };
        gl = new GridLayout(2, false);
        gl.marginLeft = 30;
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        locComp.setLayout(gl);
        locComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));

        // locator field
        locatorField = new Text(locComp, SWT.SINGLE | SWT.BORDER);
        // Each modification of the text reruns repopulateViewer, so in file-system mode the
        // importer parses the location again on every keystroke.
        locatorField.addListener(SWT.Modify, this);
        locatorField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        locatorField.setFont(font);
        locatorField.setFocus();

        // locator browse button
        locatorBrowseButton = new Button(locComp, SWT.PUSH);
        locatorBrowseButton.setText(ETMessages.DatasourceImportPage1_2);
        locatorBrowseButton.addListener(SWT.Selection, this);
        locatorBrowseButton.setFont(font);
        setButtonLayoutData(locatorBrowseButton);
        
        
        // Create the filtered data source tree
        addFilteredTree();
        
    	// This must follow addFilteredTree, since enableSelectionType unchecks and refreshes the
    	// filtered tree's viewer and also needs the locator widgets created above.
    	enableSelectionType();

        // set Help Context Id for the page
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), 
                                                        IHelpContextIds.DATASOURCE_IMPORT_PAGE_1);
        
        // Set the dialog font for the composite.
        Dialog.applyDialogFont(parent);
    }
    
    /**
     * Enables the data source selection type buttons
     */
    private void enableSelectionType() {
		// The reset to workspace mode comes first, so fileSystemRadio is unselected by the time
		// repopulateViewer runs and it loads the importer's discovered sources instead of parsing
		// the locator text.
		filteredTree.getViewer().setAllChecked(false);
		locatorBrowseButton.setEnabled(false);
		locatorField.setEnabled(false);
		locatorField.setText("");
		fileSystemRadio.setSelection(false);
		workspaceRadio.setSelection(true);
		workspaceRadio.setEnabled(true);
		repopulateViewer();
		// If the importer discovers nothing (getDatasources() has size 0), workspace mode is
		// disabled and the user is left in file-system mode with the locator enabled; the tree
		// stays empty until a location is entered.
		if (getWizard().getDatasources().size() == 0) {
			locatorField.setEnabled(true);
			locatorBrowseButton.setEnabled(true);
			fileSystemRadio.setSelection(true);
			workspaceRadio.setSelection(false);
			workspaceRadio.setEnabled(false);
		}
	}

	/**
     * Creates the import type buttons
     */
    private void createImportTypeButtons() {
		// No type choice is offered on Linux, so the DTP importer set in createControl stays in
		// use.
		if (Platform.getOS().equals(Platform.OS_LINUX)) {
			return;
		}

		Label typeLabel = new Label(container, SWT.NONE);
		typeLabel.setText(ETMessages.DatasourceImportPage1_10);
		
		Composite typeComp = new Composite(container, SWT.NONE); 
		GridLayout gl = new GridLayout(2, false);
		gl.marginLeft = 10;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		typeComp.setLayout(gl);
		typeComp.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, false, 2, 1));
		
		dtpRadio = new Button(typeComp, SWT.RADIO); 
		dtpRadio.setText(ETMessages.DatasourceImportPage1_11);
		dtpRadio.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				// A radio switch sends selection events to both the newly selected and the
				// deselected button; only the selected one swaps the importer and resets the page,
				// so each switch does this once.
				if(((Button)e.widget).getSelection()) {
					((IETDatasourceImportWizard)getWizard()).setImporter(ETImportDatasourceFactory.getDTPImporter());
					enableSelectionType();
				}
			}
		});
		// Setting the selection in code raises no event, so the default importer is not set here.
		dtpRadio.setSelection(true);
		
		toadRadio = new Button(typeComp, SWT.RADIO); 
		toadRadio.setText(ETMessages.DatasourceImportPage1_12);
		toadRadio.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				if(((Button)e.widget).getSelection()) {
					((IETDatasourceImportWizard)getWizard()).setImporter(ETImportDatasourceFactory.getTOADImporter());
					enableSelectionType();
				}
			}
		});
	}

	/**
     * {@inheritDoc}
     */
    public void handleEvent(Event event) {
        if (event.widget == locatorBrowseButton) {
            FileDialog dlg = new FileDialog(getContainer().getShell(), SWT.OPEN);
            dlg.setText("");
            dlg.setFilterPath(locatorField.getText().trim());
            boolean isToad = false;
            // toadRadio is null when the type buttons were skipped on Linux, and that case is
            // treated as non-TOAD.
            if (toadRadio != null) isToad = toadRadio.getSelection();
            // The wizard supplies the dialog's filename filters: one set for TOAD and another
            // otherwise.
            dlg.setFilterExtensions(((IETDatasourceImportWizard)getWizard()).getFileMasks(isToad));
            String result = dlg.open();
            // open() returns null on cancel, and the typed location is then kept.
            if (result != null) {
                locatorField.setText(result);
            }
            // The viewer is rebuilt even after a cancel.
            repopulateViewer();
        } else if (event.widget == locatorField) {
            repopulateViewer();
        } else if (event.widget == fileSystemRadio || event.widget == workspaceRadio) {
            // Only the button losing its selection is handled, and by then fileSystemRadio shows
            // the new state. For example, switching from workspace to file system sends events to
            // fileSystemRadio (selected, ignored) and workspaceRadio (deselected, handled);
            // fileSystemRadio.getSelection() is then true, so the locator is enabled.
            if (!((Button)event.widget).getSelection()) {
                locatorField.setEnabled(fileSystemRadio.getSelection());
                locatorBrowseButton.setEnabled(fileSystemRadio.getSelection());
                repopulateViewer();
            }
        }
    }

    /**
     * Repopulates the viewer.
     */
    private void repopulateViewer() {
        Set<IETImportableDatasource> datasources = getWizard().getDatasources();
        // The wizard's sets are emptied in place rather than replaced, so anyone holding them sees
        // the new contents, and any earlier selection is thrown away.
        datasources.clear();
        getWizard().getSelectedDatasources().clear();

        if (!fileSystemRadio.getSelection()) {
            setErrorMessage(null);
            // In workspace mode the error is cleared and the sources come from whatever the
            // importer discovers by itself.
            for (IETImportableDatasource source: ((IETDatasourceImportWizard)getWizard()).getImporter().getDiscovered()) {
            	datasources.add(source);
            }
        } 
        else 
        {
            try {
                // A DatasourceImportException from parse ends the attempt before any source is
                // added, so the set stays empty and the error check below reports it.
                for(IETImportableDatasource source: ((IETDatasourceImportWizard)getWizard()).getImporter().parse(locatorField.getText())) {
                	datasources.add(source);
                }
             } catch (DatasourceImportException e) { }
      
             // If the data source collection is empty and the locator field is not blank, 
             // data sources were not found at the specified location.
            if (getWizard().getDatasources().isEmpty() && 
                 locatorField.getText().trim().length() != 0) {
            	setErrorMessage(ETMessages.DatasourceImportPage1_5);
            }
             else {
                // Blank or whitespace-only text such as "   " trims to length 0, so an empty
                // result shows no error.
                setErrorMessage(null);
            }  		
		}
        filteredTree.getViewer().refresh();
        if (getWizard().getDatasources().size() > 0) {
        	// New entries start unchecked.
        	filteredTree.getViewer().setAllChecked(false);
        }
        // The page is marked complete or incomplete again, and the message is cleared once it is
        // complete.
        updatePageCompletion();
    } 
}
