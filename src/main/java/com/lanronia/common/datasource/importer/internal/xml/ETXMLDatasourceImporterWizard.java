/*
 * Builds an import wizard for XML datasources that come either from a folder of files or from a
 * single file URI. The selection page lets the user pick the source kind with two radio buttons
 * and type or browse for a location. Whenever that location changes, refresh() replaces the
 * wizard's shared provider field and repopulates the tree. The server manager and importer are
 * built from that provider, so they exist only after a location has been applied. The tree gains a
 * Yes/No "copy" column backed by each XML datasource's copy flags, and finishing registers the
 * selected datasources after opening the explorer view.
 */
package com.lanronia.common.datasource.importer.internal.xml;

import com.lanronia.common.datasource.core.utils.SWTUtil;
import com.lanronia.common.datasource.importer.IHelpContextIds;
import com.lanronia.common.datasource.importer.internal.ETInternalDatasourceImporterWizard;
import com.lanronia.common.datasource.importer.intf.IETDatasourceImporter;
import com.lanronia.common.datasource.importer.intf.IETImportableDatasource;
import com.lanronia.common.datasource.importer.ui.actions.ETRegisterMultipleURIsAction;
import com.lanronia.common.datasource.importer.ui.contrib.base.DatasourceSelectionPage;
import com.lanronia.common.datasource.importer.ui.contrib.base.FilteredDatasourceFolder;
import com.lanronia.common.datasource.importer.ui.contrib.base.FilteredDatasourceTree;
import com.lanronia.common.datasource.importer.ui.contrib.base.TreeViewerStyledLabelProvider;
import com.lanronia.common.datasource.importer.ui.wizards.ETMessages;
import com.lanronia.common.datasource.ui.ETWorkbenchUtil;
import com.lanronia.dbconnection.manager.ServerManager;

import java.util.Collection;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.ui.dialogs.WorkspaceResourceDialog;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ETXMLDatasourceImporterWizard extends ETInternalDatasourceImporterWizard {

    /**
     * Location source for the server manager; assigned by the selection page's refresh() and null
     * until the first refresh.
     */
    ETXMLDatasourceImporterURIProvider provider;

    /**
     * Initial source kind for each new selection page; the page copies it into its own option
     * field, so radio clicks change only that page.
     */
    static DatasourceResource defaultOption = DatasourceResource.Directory;
	
	public enum DatasourceResource {
		Directory,
		Uri
	}
    
    public ETXMLDatasourceImporterWizard() {
        super();
    }

    /**
     * @see com.lanronia.common.datasource.importer.internal.ETInternalDatasourceImporterWizard#createServerManager()
     */
    @Override
    protected ServerManager createServerManager() {
        // Without a provider no location has been chosen yet, so no manager can be built and null
        // is returned instead.
        if (provider != null)
            return new ETXMLEmfServerManager(Platform.getOS(), provider);
        return null;
    }

    /**
     * @see com.lanronia.common.datasource.importer.internal.ETInternalDatasourceImporterWizard#createDatasourceImporter()
     */
    @Override
    protected IETDatasourceImporter createDatasourceImporter() {
        // Wraps whatever getServerManager() yields, so it depends on a provider having been set
        // before this runs.
        return new ETXMLDatasourceImporter(getServerManager());
    }

    @Override
    protected DatasourceSelectionPage createDatasourceSelectionPage() {
    	final DatasourceSelectionPage page = new DatasourceSelectionPage(
				ETMessages.ETXMLDatasourceImporterWizard_8,	ETMessages.ETXMLDatasourceImporterWizard_8, null) {
            
        	// Current source kind for this page; it drives the browse dialogs and how refresh()
        	// interprets the location text.
        	DatasourceResource option = defaultOption;
        	Text locationText;
        	// Location text at the last refresh or radio switch; focus loss triggers refresh()
        	// only when the text differs from it.
        	String previousText = null;
        	
        	protected void createPreFilteredTreeControls(Composite parent) {
    			Composite topContainer = new Composite(parent, SWT.NONE);
    			topContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    			GridLayout topContainerLayout = new GridLayout();
    			// Five cells in one row: label, 5-pixel spacer, folder radio, 15-pixel spacer,
    			// file radio.
    			topContainerLayout.numColumns = 5;
    			topContainerLayout.marginWidth = 0;
    			topContainerLayout.marginTop = 0;
    			topContainerLayout.marginBottom = 1;
    			topContainer.setLayout(topContainerLayout);
    			
    			Label importFromLabel = new Label(topContainer, SWT.NONE);
    			importFromLabel.setLayoutData(new GridData());
    			importFromLabel.setText(ETMessages.ETXMLDatasourceImporterWizard_importFromLabel);
    			
    			Composite folderRadioSpacer = new Composite(topContainer, SWT.NONE);
    			folderRadioSpacer.setLayoutData(new GridData(5, SWT.DEFAULT));
    			folderRadioSpacer.setLayout(new GridLayout());

    			final Button folderRadio = new Button(topContainer, SWT.RADIO);
    			folderRadio.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
    			folderRadio.setText(ETMessages.ETXMLDatasourceImporterWizard_folderImport);
    			folderRadio.setFocus();

    			Composite xmiRadioSpacer = new Composite(topContainer, SWT.NONE);
    			xmiRadioSpacer.setLayoutData(new GridData(15, SWT.DEFAULT));
    			xmiRadioSpacer.setLayout(new GridLayout());

    			final Button xmiRadio = new Button(topContainer, SWT.RADIO);
    			xmiRadio.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
    			xmiRadio.setText(ETMessages.ETXMLDatasourceImporterWizard_xmiImport);
    			
    			Composite locationContainer = new Composite(parent, SWT.NONE);
    			locationContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    			GridLayout locationContainerLayout = new GridLayout();
    			// Two cells: the location label and a text field that takes all remaining width.
    			locationContainerLayout.numColumns = 2;
    			locationContainerLayout.marginWidth = 0;
    			locationContainerLayout.marginHeight = 0;
    			locationContainer.setLayout(locationContainerLayout);

    			Label locationLabel = new Label(locationContainer, SWT.NONE);
    			locationLabel.setLayoutData(new GridData());
    			locationLabel.setText(ETMessages.ETXMLDatasourceImporterWizard_location);

    			locationText = new Text(locationContainer, SWT.SINGLE | SWT.BORDER);
    			locationText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

    			Composite browseButtons = new Composite(parent, SWT.NONE);
    			browseButtons.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, false));

    			GridLayout browseButtonsLayout = new GridLayout();
    			browseButtonsLayout.numColumns = 2;
    			browseButtonsLayout.marginWidth = 0;
    			browseButtonsLayout.marginTop = 0;
    			browseButtonsLayout.marginBottom = 2;
    			browseButtons.setLayout(browseButtonsLayout);

    			Button fileSystemButton = new Button(browseButtons, SWT.PUSH);
    			fileSystemButton.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, false, false));
    			fileSystemButton.setAlignment(SWT.CENTER);
    			fileSystemButton.setText(ETMessages.ETXMLDatasourceImporterWizard_browseFileSystem);

    			Button workspaceButton = new Button(browseButtons, SWT.PUSH);
    			workspaceButton.setLayoutData(new GridData());
    			workspaceButton.setAlignment(SWT.CENTER);
    			workspaceButton.setText(ETMessages.ETXMLDatasourceImporterWizard_browseWorkspace);
    			
    			// Listeners and initial radio state are attached before the buttons get their
    			// final size hints below.
    			setUpControls(parent, folderRadio, xmiRadio, fileSystemButton, workspaceButton);
    			
    			setButtonLayoutData(fileSystemButton);
    			setButtonLayoutData(workspaceButton);
    			
    			SWTUtil.setButtonDimensionHint(fileSystemButton);
    			SWTUtil.setButtonDimensionHint(workspaceButton);
    		}

			private void setUpControls(Composite parent, final Button folderRadio, final Button xmiRadio, Button fileSystemButton, Button workspaceButton) {
				// Radio state mirrors option, so the page opens with the button matching
				// defaultOption selected.
				folderRadio.setSelection(option == DatasourceResource.Directory);
    			xmiRadio.setSelection(option == DatasourceResource.Uri);

    			folderRadio.addSelectionListener(new SelectionListener() {
    				public void widgetDefaultSelected(SelectionEvent e) {
    				
    				}
    				public void widgetSelected(SelectionEvent e) {
    					option = DatasourceResource.Directory;
    					// Switching kind does not refresh by itself; recording the text here means
    					// a later focus loss refreshes only if the user also edits the location.
    					previousText = locationText.getText();
    				}
    			});
    			
    			xmiRadio.addSelectionListener(new SelectionListener() {
    				public void widgetDefaultSelected(SelectionEvent e) {
    				
    				}
    				public void widgetSelected(SelectionEvent e) {
    					option = DatasourceResource.Uri;
    					previousText = locationText.getText();
    				}
    			});
    			
    			locationText.addModifyListener(new ModifyListener() {
    				public void modifyText(ModifyEvent e) {
    					// Any edit clears stale status and error text until the next refresh
    					// reports again.
    					setMessage(null);
    					setErrorMessage(null);
    				}
    			});

    			locationText.addFocusListener(new FocusListener() {
    				public void focusGained(FocusEvent e) {
    		        	// Selecting all on focus lets a new location replace the old one in a
    		        	// single typing action.
    		        	locationText.selectAll();
    		        }
    				public void focusLost(FocusEvent e) {
    	        		if (locationText.getText() != null && !locationText.getText().equals(previousText)) {
    	        			// Leaving the field applies the typed location, e.g. text "/data"
    	        			// after previousText "/old" refreshes, while an unchanged "/old" does
    	        			// nothing.
    	        			refresh();
    	        		}
    		        }
    			});
    			
    			fileSystemButton.addSelectionListener(new SelectionListener() {
    				public void widgetDefaultSelected(SelectionEvent e) {
    				}
    				public void widgetSelected(SelectionEvent e) {
    					String previousLocation = locationText.getText();
    					String newLocation = null;
    					
    					// In file mode the chosen path becomes a file URI, e.g. "/tmp/a.xml"
    					// becomes "file:/tmp/a.xml", matching how refresh() parses Uri text with
    					// URI.createURI.
    					if (option == DatasourceResource.Uri) {
    						FileDialog dialog = new FileDialog(getShell(), SWT.OPEN | SWT.SINGLE);
    						dialog.setFilterExtensions(new String[]{"*.dsd", "*.xml"});
    						dialog.setFileName(previousLocation);
    						String loc = dialog.open();
    						if (loc != null) {
    							newLocation = URI.createFileURI(loc).toString();
    						}
    					} else if (option == DatasourceResource.Directory) {
    						// In folder mode the directory dialog's plain path is used as is,
    						// seeded with the current text.
    						DirectoryDialog dDialog = new DirectoryDialog(getShell());
    						dDialog.setMessage(ETMessages.ETXMLDatasourceImporterWizard_importFromFolder);
    						dDialog.setFilterPath(previousLocation);
    						newLocation = dDialog.open();
    					}
    					// A cancelled dialog gives null, and picking the same location again is
    					// ignored, so refresh() runs only on a real change.
    					if (newLocation != null && !newLocation.equals(previousLocation)) {
    						locationText.setText(newLocation);
    						refresh();
    					}
    				}
    			});
    			
    			workspaceButton.addSelectionListener(new SelectionListener() {
    				public void widgetDefaultSelected(SelectionEvent e) {
    					
    				}
    				public void widgetSelected(SelectionEvent e) {
    					String old = locationText.getText();
    					String newLocation = old;
    					if (option == DatasourceResource.Uri) {
    						// Only a single non-null selection is accepted; anything else leaves
    						// newLocation equal to old, so nothing is refreshed.
    						IFile[] files = WorkspaceResourceDialog.openFileSelection(getShell(), null, null, false, null, null);
    						if (files.length == 1 && files[0] != null) {
    							// Workspace files are stored as platform resource URIs, e.g.
    							// "/proj/a.xml" becomes "platform:/resource/proj/a.xml".
    							newLocation = URI.createPlatformResourceURI(files[0].getFullPath().toString(), true).toString();
    						}
    					} else if (option == DatasourceResource.Directory) { 
    						IContainer[] conts = WorkspaceResourceDialog.openFolderSelection(getShell(), null, null, false, null, null);
    						if (conts.length == 1 && conts[0] != null) {
    							// Workspace folders are turned into their file system location,
    							// because folder mode takes a plain path.
    							newLocation = conts[0].getLocation().toString();
    						}
    					}
    					// newLocation starts as the old text, so this compares against the
    					// selection result and is never null here.
    					if (!newLocation.equals(old)) {
    						locationText.setText(newLocation);
    						refresh();
    					}
    				}
    			});
			}

            @Override
			protected FilteredDatasourceTree createFilteredTree(Composite parent) {
            	FilteredDatasourceTree filteredTree = new FilteredDatasourceTree(parent,
						getFilteredDataSourceTreeOrientation(),
						getStyleFilteredDataSourceTree(), getPatternFilter(),
						this) {

            		@Override
            		protected void customizeTreeViewer() {
            			// Adds a 400-pixel name column and an 80-pixel type column before the base
            			// setup, which may add further columns.
            			getViewer().getTree().setHeaderVisible(true);
            			TreeColumn nameColumn = new TreeColumn(this.getViewer().getTree(), SWT.LEFT);
            			nameColumn.setWidth(400);
            			nameColumn.setText(ETMessages.ETXMLDatasourceImporterWizard_5);
            			TreeColumn typeColumn = new TreeColumn(this.getViewer().getTree(), SWT.LEFT);
            			typeColumn.setWidth(80);
            			typeColumn.setText(ETMessages.ETXMLDatasourceImporterWizard_6);
            			super.customizeTreeViewer();
            		}

            		@Override
					protected IBaseLabelProvider createTreeViewerLabelProvider() {
            			return new TreeViewerStyledLabelProvider();
					}

					public boolean canModify(Object element, String property) {
            			if (property.equals("copy") && element instanceof ETXMLImportableDatasource) { //$NON-NLS-1$
            				// The copy cell is editable only while the datasource is not forced to
            				// be copied; forced ones keep their value.
            				return !((ETXMLImportableDatasource)element).isMustCopy();
            			}
            			return super.canModify(element, property);
            		}
            		
            		@Override
            		protected CellEditor[] createCellEditors() {
            			// Appends a Yes/No combo editor after the base editors; its index matches
            			// the "copy" property appended in createColumnProperties.
            			CellEditor[] editors = super.createCellEditors();
            			CellEditor[] newEditors = new CellEditor[editors.length + 1];
            			for (int i = 0; i < editors.length; i++) {
							newEditors[i] = editors[i];
						}
            			newEditors[editors.length] = new ComboBoxCellEditor(getViewer().getTree(), strYesNo);
            			return newEditors;
            		}
            		
            		@Override
            		protected String[] createColumnProperties() {
            			String[] columns = super.createColumnProperties();
            			String[] newColumns = new String[columns.length + 1];
            			for (int i = 0; i < columns.length; i++) {
							newColumns[i] = columns[i];
						}
            			// Must stay at the same position as the combo editor added in
            			// createCellEditors so editor and property line up.
            			newColumns[columns.length] = "copy"; //$NON-NLS-1$
            			return newColumns;
            		}
            		
            		@Override
            		public Object getValue(Object element, String property) {
            			if (property.equals("copy") && element instanceof ETXMLImportableDatasource) { //$NON-NLS-1$
            				// Returns the combo index into strYesNo: 0 ("Yes") when the datasource
            				// is to be copied, 1 ("No") otherwise.
            				return ((ETXMLImportableDatasource)element).isToCopy() ? Integer.valueOf(0) : Integer.valueOf(1);
            			}
            			return super.getValue(element, property);
            		}
            		
            		@Override
            		public void modify(Object element, String property, Object value) {
            			// The cell modifier receives the tree item, not the model element, so the
            			// datasource is read from its data.
            			if (property.equals("copy") && element instanceof TreeItem && value instanceof Integer) { //$NON-NLS-1$
            				if (((TreeItem)element).getData() instanceof ETXMLImportableDatasource) {
            					((ETXMLImportableDatasource)((TreeItem)element).getData()).setToCopy(((Integer)value).intValue() == 0);
            					// Refreshes only that row so the copy cell shows the new Yes/No
            					// label.
            					getViewer().update(((TreeItem)element).getData(), null);
            				}
            			} else {
            				super.modify(element, property, value);
            			}
            		}
				};
				
				return filteredTree;
			}
    		
        	@Override
        	protected Collection<FilteredDatasourceFolder> getFilteredDataSourceFolders() {
        		// Folders are held by the wizard, so the page delegates to it.
        		return ETXMLDatasourceImporterWizard.this.getFilteredDataSourceFolders();
        	}

        	@Override
        	protected FilteredDatasourceFolder getFilteredDatasourceFolder(IETImportableDatasource datasource) {
        		// Looks up the folder by the datasource's server folder rather than by the
        		// datasource itself.
        		return ETXMLDatasourceImporterWizard.this.getFilteredDatasourceFolder(datasource.getServerFolder());
        	}

        	
        	@Override
        	protected void refresh() {
        		// Folder mode passes the raw text as a path; Uri mode parses it as a URI first.
        		if (option == DatasourceResource.Directory) {
        			provider = new ETXMLDatasourceImporterURIProvider(locationText.getText(), option);
        			previousText = locationText.getText();
        		} else if (option == DatasourceResource.Uri) {
        			provider = new ETXMLDatasourceImporterURIProvider(URI.createURI(locationText.getText()), option);
        			previousText = locationText.getText();
        		}
        		if (provider != null) {
		    		// Cached manager, importer and tree root are dropped before repopulating so
		    		// nothing built for the old location is reused.
		    		manager = null;
		    		datasourceImporter = null;
		    		root = null;
	        		populateTreeViewer();
        		}
        	}

        	
        	@Override
        	protected String getInitialMessage() {
				return ETMessages.ETXMLDatasourceImporterWizard_7;
        	}
        	
            @Override
            public String getMessage() {
            	// Always returns the fixed instruction text, whatever setMessage was last given.
            	return ETMessages.ETXMLDatasourceImporterWizard_7;
            }
            
            @Override
            public void createControl(Composite parent) {
        		super.createControl(parent);

        		// Runs after super.createControl because getControl() is set only once the page's
        		// controls exist.
        		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), IHelpContextIds.SELECT_DATASOURCE_PROVIDER);
        		Dialog.applyDialogFont(getControl());
            }
            
        };
        
        return page;
    }
    
    @Override
    public boolean performFinish() {
		try {
			// Folders are populated first; the selected datasources are then registered only after
			// the explorer view has been opened and activated.
			populateServerFolders();
			IWorkbenchPage page = ETWorkbenchUtil.getActiveWorkbenchWindow().getActivePage();
			// showView raises PartInitException if the view cannot be opened, which skips
			// registration entirely.
			IViewPart part = page.showView("com.lanronia.common.datasource.explorer.dataSourceExplorer"); //$NON-NLS-1$
			page.activate(part);
			ETRegisterMultipleURIsAction action = new ETRegisterMultipleURIsAction(getSelectedImportableDatasources());
			action.run();

		} catch (PartInitException e) {
			log.error(e, e);
			// Nothing was registered, so the wizard stays open.
			return false;
		}
		return true;
    }

	
	@Override
	protected FilteredDatasourceFolder doCreateFilteredDataSourceFolder(FilteredDatasourceFolder parent, Object serverFolder) {
		// A folder whose setName also sets mustCopy on every XML datasource it holds, which then
		// makes their copy cells read-only through canModify.
		return new FilteredDatasourceFolder(parent, serverFolder) {
			@Override
			public void setName(String name) {
				super.setName(name);
				for (IETImportableDatasource datasource : getAllDatasources()) {
					if (datasource instanceof ETXMLImportableDatasource) {
						((ETXMLImportableDatasource)datasource).setMustCopy(true);
					}
				}
			} 
		};
	}

	/**
	 * Combo labels whose order matters: getValue and modify treat index 0 as "copy" and 1 as "do
	 * not copy".
	 */
	static String[] strYesNo = new String[] {"Yes", "No"};
}
