package com.lanronia.common.datasource.importer.external;

import com.lanronia.common.datasource.importer.IHelpContextIds;
import com.lanronia.common.datasource.importer.intf.IETImportableDatasource;
import com.lanronia.common.datasource.importer.ui.contrib.base.AbstractDatasourceImporterWizard;
import com.lanronia.common.datasource.importer.ui.contrib.base.DatasourceSelectionPage;
import com.lanronia.common.datasource.importer.ui.contrib.base.FilteredDatasourceFolder;
import com.lanronia.common.datasource.importer.ui.wizards.ETMessages;
import com.lanronia.dbconnection.EnumServerType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Base wizard for external importers. Its page lets the user pick auto-discovery or a manual path,
 * and the choice is passed to an ETExternalDatasourceImporter.
 */
@SuppressWarnings("nls")
public abstract class ETExternalDatasourceImporterWizard extends AbstractDatasourceImporterWizard
{
		/**
		 * One folder per server type in the selection tree, keyed by the datasource's server type.
		 */
		protected Map<EnumServerType, FilteredDatasourceFolder> serverTypeFolderMap = new HashMap<EnumServerType, FilteredDatasourceFolder>();
		
		@Override
		protected DatasourceSelectionPage createDatasourceSelectionPage()
		{
			// The page keeps its widget state in this anonymous subclass. Both radios and the
			// browse button use this page's handleEvent as their listener.
			return new DatasourceSelectionPage(this.getPageName(), this.getTitle(), this.getImageDescriptor())
			{
					// button when the auto-discover option is selected
					private Button discoverRadio;
					// button when the locator is selected (manual option)
					private Button locatorRadio;
					// text field containing the current locator
					private Text locatorField;
					// the previous content for the locator to determine when it needs to be refreshed
					private String previousText;
					// button to browse the manual datasource path
					private Button locatorBrowseButton;
					// root folder for imported datasources
					private FilteredDatasourceFolder root;

					// Returns the folder already made for this server type, or null if none exists
					// yet; the caller then creates it.
					@Override
					protected FilteredDatasourceFolder getFilteredDatasourceFolder(IETImportableDatasource importableDatasource)
					{
						// get the server type folder
						return serverTypeFolderMap.get(importableDatasource.getServerType());
					}

					// Returns either an empty list or a list holding one root whose subfolders
					// group datasources by server type. The root is built once per filling of the
					// wizard (see populateTreeViewer), and later calls return that same root.
					@Override
					protected Collection<FilteredDatasourceFolder> getFilteredDataSourceFolders()
					{
						// defaults to empty. never expected to be null
						Collection<FilteredDatasourceFolder> folders = Collections.<FilteredDatasourceFolder> emptyList();

						// if there's any datasources at this level we'll collect them
						if (getWizard().getImportableDatasources().size() > 0)
						{
							// construct the root (if needed)
							if (root == null)
							{
								serverTypeFolderMap.clear();

								// create a new root with the specified label for our datasources
								root = new FilteredDatasourceFolder(null, ETMessages.ETExternalDatasourceImporterWizard_AvailableDataSources);

								// put all of the datasources into folders by server type
								for (IETImportableDatasource datasource : getWizard().getImportableDatasources())
								{
									// grab the folder for the importable datasource

									FilteredDatasourceFolder folder = getFilteredDatasourceFolder(datasource);

									// get the folder
									if (folder == null)
									{
										// construct the new folder 
										folder = new FilteredDatasourceFolder(root, datasource.getServerType().toString());
										// add it to the map of servertype to folder location
										serverTypeFolderMap.put(datasource.getServerType(), folder);
									}

									// add the datasource
									folder.getDatasources().add(datasource);
								}

								// add the server type folders
								root.getSubFolders().addAll(serverTypeFolderMap.values());
							}

							// now add
							if (root != null)
							{
								// construct the collection of folders
								folders = new ArrayList<FilteredDatasourceFolder>();
								// add the root as a single item in the list
								folders.add(root);
							}
						}

						// return possible collection
						return folders;
					}

					// A new discovery or file gets a new root and new server-type folders.
					@Override
					protected void populateTreeViewer()
					{
						root = null;
						super.populateTreeViewer();
					}

					// Built above the filtered tree. The discover radio starts selected, but
					// createControl later resets both radios from the discovery result.
					@Override
					protected void createPreFilteredTreeControls(Composite control)
					{

						// construct a new grouping for these controls
						Group radioGroup = new Group(control, SWT.SHADOW_IN);

						// set the radio group style and layout information
						radioGroup.setText(ETMessages.DatasourceImportPage1_6);
						// Two columns: the discover radio spans both, and the manual radio sits
						// left of the field and browse button.
						radioGroup.setLayout(new GridLayout(2, false));
						radioGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

						// construct the auto-discover button (default when page is first launched)
						discoverRadio = new Button(radioGroup, SWT.RADIO);
						discoverRadio.setSelection(true);
						discoverRadio.setText(ETMessages.DatasourceImportPage1_7);
						discoverRadio.addListener(SWT.Selection, this);
						// styling for the discovery
						GridData selectionData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
						// Spanning both columns pushes the manual radio onto the next row.
						selectionData.horizontalSpan = 2;
						discoverRadio.setLayoutData(selectionData);

						// add ability for a manual location to invoked, it will not be selected by default
						locatorRadio = new Button(radioGroup, SWT.RADIO);
						locatorRadio.setText(ETMessages.DatasourceImportPage1_0);
						locatorRadio.addListener(SWT.Selection, this);
						// making it all left aligned despite the grid layout
						locatorRadio.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

						// now construct a new composite for the manual location controls
						Composite selectionComposite = new Composite(radioGroup, SWT.FILL);
						selectionComposite.setLayout(new GridLayout(2, false));
						selectionComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

						// provide a text field
						locatorField = new Text(selectionComposite, SWT.SINGLE | SWT.BORDER);
						locatorField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

						// set the font for the locator information
						locatorField.setFont(control.getFont());

						// initial focus is on the locator field
						locatorField.setFocus();

						// set up the previous text
						previousText = locatorField.getText();

						// provide a simple button to browse for the manual location
						locatorBrowseButton = new Button(selectionComposite, SWT.PUSH);
						locatorBrowseButton.setText(ETMessages.DatasourceImportPage1_2);
						locatorBrowseButton.addListener(SWT.Selection, this);
						locatorBrowseButton.setFont(control.getFont());
						setButtonLayoutData(locatorBrowseButton);
					}

					// After the base controls and tree exist, the manual controls are enabled only
					// when discovery found nothing. In that case the discover radio is also
					// disabled.
					public void createControl(Composite parent)
					{
						// now create all of the contorl at the parent
						super.createControl(parent);

						// now populate the tree viewer
						populateTreeViewer();

						// check if there are any created configurations in the import wizard
						boolean datasourcesExist = getWizard().getImportableDatasources().size() > 0;

						// the manual location controls are only enabled when nothing was discovered
						locatorBrowseButton.setEnabled(!datasourcesExist);
						locatorField.setEnabled(!datasourcesExist);
						// unset the field
						locatorField.setText(""); //$NON-NLS-1$
						// select the radio button matching the discovery result
						locatorRadio.setSelection(!datasourcesExist);
						// Exactly one radio ends up selected, matching whether any datasource was
						// discovered.
						discoverRadio.setSelection(datasourcesExist);
						discoverRadio.setEnabled(datasourcesExist);
						// set the help context id 
						
						PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), IHelpContextIds.DTP_PROVIDER);
						
	
						
						// Applied last so the dialog font reaches every control created above.
						Dialog.applyDialogFont(getControl());
					}

					// The base page handles the event first. Selecting the manual radio applies
					// the field text only if it equals the last recorded text; otherwise it just
					// records that text, so the next selection applies it. Selecting discover
					// clears the manual path and repopulates.
					public void handleEvent(Event event)
					{
						super.handleEvent(event);

						// grab the locator field text 
						String location = locatorField.getText();

						// A chosen file is applied at once, and cancel (null) leaves the path and
						// tree unchanged. The casts require the wizard's importer to extend
						// ETExternalDatasourceImporter, otherwise they throw ClassCastException.
						if (event.widget == locatorBrowseButton)
						{
							// build new dialog for the locator browse information
							FileDialog fileDialog = new FileDialog(getContainer().getShell(), SWT.OPEN);
							// set the text of the field for using in the dialog
							fileDialog.setText(""); //$NON-NLS-1$
							// set the filter path
							fileDialog.setFilterPath(location.trim());

							// grab the file based on the dialog result
							String manualLocation = fileDialog.open();

							// if cancel is not hit availabel
							if (manualLocation != null)
							{
								// now set text to field.  This will emulate as if the text field is entered.
								locatorField.setText(manualLocation);

								// cast type to be an external importer to set manual path
								((ETExternalDatasourceImporter) getWizard().getDatasourceImporter()).setManualPath(manualLocation);

								// now set the previous text
								previousText = manualLocation;

								// now populate the tree viewer
								populateTreeViewer();
							}
						}
						else if ((event.widget == locatorRadio) && locatorRadio.getSelection())
						{
							// refresh on text change and selection
							if (location.equals(previousText))
							{
								// use the current location as the manual path
								((ETExternalDatasourceImporter) getWizard().getDatasourceImporter()).setManualPath(location);

								populateTreeViewer();
								// Keeps the manual controls enabled only while the manual radio is
								// selected.
								refreshButtons();
							}
							else
							{
								// otherwise simple update previous input
								previousText = location;
							}
						}
						else if ((event.widget == discoverRadio) && discoverRadio.getSelection())
						{
							((ETExternalDatasourceImporter) getWizard().getDatasourceImporter()).setManualPath(null);
							// otherwise, simply refresh
							populateTreeViewer();
							refreshButtons();
						}
					}

					@Override
					protected String getInitialMessage()
					{
						return ETMessages.ETExternalDatasourceImporterWizard_WizardTitle;
					}
					
					// Both manual controls follow the manual radio's selection state.
					protected void refreshButtons()
					{
						locatorField.setEnabled(locatorRadio.getSelection());
						locatorBrowseButton.setEnabled(locatorRadio.getSelection());
					}

			};
		}
		
	
		protected abstract String getPageName();

		protected abstract String getTitle();

		/**
		 * Subclasses override this to give the page an image.
		 */
		protected ImageDescriptor getImageDescriptor()
		{
			// default return value is null ... let the extender get it if they want
			return null;
		}
}
