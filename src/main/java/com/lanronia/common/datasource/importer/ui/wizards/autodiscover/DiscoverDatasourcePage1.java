/*
 * Builds the first page of the auto-discover import wizard, where check boxes pick the sources:
 * registry, file system and network, DTP and TOAD, with the registry and TOAD controls created
 * only on Windows. Each control's listener writes its choice straight into the
 * AutoDiscoverDatasourceImportWizard flags and manual paths, then recomputes page completion. DTP
 * and TOAD each offer a workspace or file-system location: a null manual path means workspace, and
 * a non-null one means a chosen path. DTP problems go to the error message and TOAD problems to
 * the ERROR-typed message, and isPageComplete reads each channel to judge the other source. Moving
 * on to DiscoverDatasourcePage2 starts discovery.
 */
package com.lanronia.common.datasource.importer.ui.wizards.autodiscover;

import com.lanronia.common.datasource.importer.IHelpContextIds;
import com.lanronia.common.datasource.importer.ui.wizards.DiscoverDatasourcePage2;
import com.lanronia.common.datasource.importer.ui.wizards.ETMessages;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * First wizard page: selects the sources datasources are discovered from.
 */
public class DiscoverDatasourcePage1 extends WizardPage {

	/**
	 * Holds the DTP path field and browse button; its setEnabled override turns them on only while
	 * the DTP file-system radio is selected.
	 */
	private Composite dtpConfigGroup;
	/**
	 * TOAD counterpart of dtpConfigGroup, driven by the TOAD file-system radio.
	 */
	private Composite toadConfigGroup;
	/**
	 * Holds the DTP workspace and file-system radios plus dtpConfigGroup, and is enabled only
	 * while the DTP check box is ticked.
	 */
	private Composite dtpLocationGroup;
	private Composite toadLocationGroup;
	/**
	 * Last DTP path typed or browsed; kept so that picking the file-system radio again restores it
	 * into the wizard, and null or empty means the path is still missing.
	 */
	private String previousDtpPath;
	private String previousToadPath;
	/**
	 * Whether the TOAD location is usable; isPageComplete reads it only when DTP import is not
	 * ticked.
	 */
	protected boolean validToad;
	/**
	 * Whether the DTP location is usable; it is false until a DTP listener sets it.
	 */
	protected boolean validDTP;

	public DiscoverDatasourcePage1(String pageName, String title, String description) {
		super(pageName);
		setTitle(title);
		setDescription(description);
	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		Composite pageComposite = new Composite(parent, SWT.NONE);
		pageComposite.setLayout(new GridLayout());
		pageComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		setControl(pageComposite);

		// The registry check box is created only on Windows.
		if (Platform.getOS().equals(Platform.OS_WIN32)) {
			final Button importFromRegistry = new Button(pageComposite, SWT.CHECK);
			importFromRegistry.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			importFromRegistry.setText(ETMessages.DiscoverDatasourcePage1_0);
			importFromRegistry.addSelectionListener(new SelectionListener() {

				public void widgetDefaultSelected(SelectionEvent e) {
					importFromRegistrySelection();
				}

				public void widgetSelected(SelectionEvent e) {
					importFromRegistrySelection();
				}

				private void importFromRegistrySelection() {
					// Records the choice on the wizard before completion is recomputed, because
					// isPageComplete reads the wizard flags.
					getWizard().setShouldImportFromRegistry(importFromRegistry.getSelection());
					setPageComplete(isPageComplete());
				}

			});
		}

		// This source needs no further input, so ticking it alone completes the page unless DTP or
		// TOAD is also ticked and still invalid.
		final Button importFromFileSystemAndNetwork = new Button(pageComposite, SWT.CHECK);
		importFromFileSystemAndNetwork.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
		        false));
		importFromFileSystemAndNetwork.setText(ETMessages.DiscoverDatasourcePage1_1);
		importFromFileSystemAndNetwork.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				importFromFSAndNTWSelection();
			}

			public void widgetSelected(SelectionEvent e) {
				importFromFSAndNTWSelection();
			}

			private void importFromFSAndNTWSelection() {
				getWizard().setShouldImportFromFSAndNTW(importFromFileSystemAndNetwork.getSelection());
				setPageComplete(isPageComplete());
			}

		});

		createDTPSection(pageComposite);

		// The TOAD section is created only on Windows.
		if (Platform.getOS().equals(Platform.OS_WIN32)) {
			createTOADSection(pageComposite);
		}

		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), IHelpContextIds.DISCOVER_DATASOURCE_PAGE_1);

		// Applied last so every control built above gets the dialog font.
		Dialog.applyDialogFont(pageComposite);
	}

	private void createDTPSection(Composite composite) {
		GridLayout indentedGridLayout = new GridLayout(2, false);
		// Indents the location controls 15 pixels under the DTP check box; the workspace radio
		// spans both columns, and the file-system radio sits beside the path controls.
		indentedGridLayout.marginLeft = 15;
		indentedGridLayout.marginHeight = 0;
		indentedGridLayout.marginWidth = 0;

		final Button importFromDTP = new Button(composite, SWT.CHECK);
		importFromDTP.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		importFromDTP.setText(ETMessages.DiscoverDatasourcePage1_2);
		importFromDTP.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				importFromDTPSelection();
			}

			public void widgetSelected(SelectionEvent e) {
				importFromDTPSelection();
			}

			private void importFromDTPSelection() {
				// Enabling the group cascades to the radios and then to dtpConfigGroup, whose
				// override keeps the path controls off unless the file-system radio is on.
				dtpLocationGroup.setEnabled(importFromDTP.getSelection());

				getWizard().setShouldImportFromDTP(importFromDTP.getSelection());
				setPageComplete(isPageComplete());

				// A non-null manual path means the file-system radio was chosen. For example: tick
				// DTP, choose file system, untick, then tick again with nothing typed; the path is
				// "" and previousDtpPath is null, so the error returns.
				if (importFromDTP.getSelection() && getWizard().getDtpManualPath() != null
						&& StringUtils.isEmpty(previousDtpPath)) {
					setErrorMessage(ETMessages.DiscoverDatasourcePage1_3);
					validDTP = false;
					setPageComplete(isPageComplete());
				} else {
					validDTP = true;
					setErrorMessage(null);
					// The TOAD section reports through setMessage, so a pending TOAD problem stops
					// this from marking the page complete.
					if (StringUtils.isBlank(getMessage())) {
						setPageComplete(true);
					}
				}
			}
		});

		// The override passes the state down to each direct child, so the children show it and not
		// only the parent.
		dtpLocationGroup = new Composite(composite, SWT.NONE) {

			@Override
			public void setEnabled(boolean enabled) {
				super.setEnabled(enabled);
				for (Control control : getChildren()) {
					control.setEnabled(enabled);
				}
			}
		};
		dtpLocationGroup.setLayout(indentedGridLayout);
		dtpLocationGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// This runs before any child exists, which is why the radios and path controls are
		// disabled explicitly below.
		dtpLocationGroup.setEnabled(importFromDTP.getSelection());

		final Button dtpWorkspaceRadio = new Button(dtpLocationGroup, SWT.RADIO);
		dtpWorkspaceRadio.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, true, false, 2, 1));
		// Workspace is preselected; it corresponds to a null DTP manual path.
		dtpWorkspaceRadio.setSelection(true);
		dtpWorkspaceRadio.setText(ETMessages.DiscoverDatasourcePage1_4);
		dtpWorkspaceRadio.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				dtpWorkspaceRadioSelection();
			}

			public void widgetSelected(SelectionEvent e) {
				dtpWorkspaceRadioSelection();
			}

			private void dtpWorkspaceRadioSelection() {
				// Radio listeners also fire when a radio is deselected, so only the newly selected
				// radio acts.
				if (dtpWorkspaceRadio.getSelection()) {
					// A null manual path tells the wizard to read DTP from the workspace.
					getWizard().setDtpManualPath(null);
					validDTP = true;
					setErrorMessage(null);
					if (StringUtils.isBlank(getMessage())) {
						setPageComplete(true);
					}
				}
			}
		});
		dtpWorkspaceRadio.setEnabled(false);

		final Button dtpFileSystemRadio = new Button(dtpLocationGroup, SWT.RADIO);
		dtpFileSystemRadio.setText(ETMessages.DiscoverDatasourcePage1_5);
		dtpFileSystemRadio.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				dtpFileSystemRadioSelection();
			}

			public void widgetSelected(SelectionEvent e) {
				dtpFileSystemRadioSelection();
			}

			private void dtpFileSystemRadioSelection() {
				// Runs on both selection and deselection, so the path controls follow the radio
				// either way.
				dtpConfigGroup.setEnabled(dtpFileSystemRadio.getSelection());
				if (dtpFileSystemRadio.getSelection()) {
					// Uses "" rather than null when nothing was typed, so the wizard still sees
					// file-system mode while the error is shown.
					getWizard().setDtpManualPath(previousDtpPath != null ? previousDtpPath : ""); //$NON-NLS-1$
					if (StringUtils.isEmpty(previousDtpPath)) {
						setErrorMessage(ETMessages.DiscoverDatasourcePage1_3);
						validDTP = false;
						setPageComplete(isPageComplete());
					} else {
						validDTP = true;
						setErrorMessage(null);
						if (StringUtils.isBlank(getMessage())) {
							setPageComplete(true);
						}
					}
				}
			}
		});
		dtpFileSystemRadio.setEnabled(false);

		// Because it is nested in dtpLocationGroup, enabling that group calls this override. It
		// enables its children and their children only when the file-system radio is selected, and
		// disabling always switches them off.
		dtpConfigGroup = new Composite(dtpLocationGroup, SWT.NONE) {

			@Override
			public void setEnabled(boolean enabled) {
				super.setEnabled(enabled);
				for (Control control : getChildren()) {
					control.setEnabled(enabled ? dtpFileSystemRadio.getSelection() : enabled);
					if (control instanceof Composite) {
						for (Control subcontrol : ((Composite) control).getChildren()) {
							subcontrol.setEnabled(enabled ? dtpFileSystemRadio.getSelection() : enabled);
						}
					}
				}
			}
		};
		GridLayout configLayout = new GridLayout(2, false);
		configLayout.marginHeight = 0;
		configLayout.marginWidth = 0;
		dtpConfigGroup.setLayout(configLayout);
		dtpConfigGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// The file-system radio is not selected yet, so the group starts disabled.
		dtpConfigGroup.setEnabled(dtpFileSystemRadio.getSelection());

		final Text dtpLocatorField = new Text(dtpConfigGroup, SWT.SINGLE | SWT.BORDER);
		dtpLocatorField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Every edit, including setText from the browse button, arrives here and
				// revalidates the path.
				previousDtpPath = dtpLocatorField.getText();
				getWizard().setDtpManualPath(previousDtpPath);
				if (StringUtils.isEmpty(previousDtpPath)) {
					setErrorMessage(ETMessages.DiscoverDatasourcePage1_3);
					validDTP = false;
					setPageComplete(isPageComplete());
				} else {
					validDTP = true;
					setErrorMessage(null);
					if (StringUtils.isBlank(getMessage())) {
						setPageComplete(true);
					}
				}
			}
		});
		dtpLocatorField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Stays off until the file-system radio enables dtpConfigGroup; the same holds for the
		// browse button.
		dtpLocatorField.setEnabled(false);

		final Button browseButton = new Button(dtpConfigGroup, SWT.PUSH);
		browseButton.setText(ETMessages.DiscoverDatasourcePage1_7);
		browseButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				String dir = dtpLocatorField.getText();
				// Opens a file chooser that starts from the trimmed field text; open returns null
				// on cancel, and the field is then left untouched.
				FileDialog fd = new FileDialog(getContainer().getShell(), SWT.OPEN);
				fd.setText(""); //$NON-NLS-1$
				fd.setFilterPath(dir.trim());
				dir = fd.open();
				if (dir != null) {
					// setText fires the modify listener, which also stores the path and updates
					// the error state.
					dtpLocatorField.setText(dir);
					getWizard().setDtpManualPath(dir);
					previousDtpPath = dir;
				}
			}
		});
		browseButton.setEnabled(false);

		initializeDialogUnits(browseButton);
	}

	/**
	 * Mirrors createDTPSection, except that TOAD problems are shown with setMessage at ERROR level
	 * instead of setErrorMessage, which leaves the error channel to DTP.
	 */
	private void createTOADSection(Composite composite) {
		GridLayout indentedGridLayout = new GridLayout(2, false);
		indentedGridLayout.marginLeft = 15;
		indentedGridLayout.marginHeight = 0;
		indentedGridLayout.marginWidth = 0;

		final Button importFromTOAD = new Button(composite, SWT.CHECK);
		importFromTOAD.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		importFromTOAD.setText(ETMessages.DiscoverDatasourcePage1_8);
		importFromTOAD.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				importFromTOADSelection();
			}

			public void widgetSelected(SelectionEvent e) {
				importFromTOADSelection();
			}

			private void importFromTOADSelection() {
				toadLocationGroup.setEnabled(importFromTOAD.getSelection());

				getWizard().setShouldImportFromTOAD(importFromTOAD.getSelection());
				setPageComplete(isPageComplete());

				// Same test as for DTP: a non-null TOAD manual path with no typed path is an
				// error.
				if (importFromTOAD.getSelection() && getWizard().getToadManualPath() != null
						&& StringUtils.isEmpty(previousToadPath)) {
					setMessage(ETMessages.DiscoverDatasourcePage1_3, IMessageProvider.ERROR);
					validToad = false;
					setPageComplete(isPageComplete());
				} else {
					validToad = true;
					setMessage(null);
					// Checks the error channel, where DTP problems are reported, before marking
					// the page complete.
					if (StringUtils.isBlank(getErrorMessage())) {
						setPageComplete(true);
					}
				}
			}
		});

		toadLocationGroup = new Composite(composite, SWT.NONE) {

			@Override
			public void setEnabled(boolean enabled) {
				super.setEnabled(enabled);
				for (Control control : getChildren()) {
					control.setEnabled(enabled);
				}
			}
		};
		toadLocationGroup.setLayout(indentedGridLayout);
		toadLocationGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		toadLocationGroup.setEnabled(importFromTOAD.getSelection());

		final Button toadWorkspaceRadio = new Button(toadLocationGroup, SWT.RADIO);
		toadWorkspaceRadio.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, true, false, 2, 1));
		toadWorkspaceRadio.setSelection(true);
		toadWorkspaceRadio.setText(ETMessages.DiscoverDatasourcePage1_9);
		toadWorkspaceRadio.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				toadWorkspaceRadioSelection();
			}

			public void widgetSelected(SelectionEvent e) {
				toadWorkspaceRadioSelection();
			}

			private void toadWorkspaceRadioSelection() {
				if (toadWorkspaceRadio.getSelection()) {
					validToad = true;
					// A null manual path selects the workspace location for TOAD.
					getWizard().setToadManualPath(null);
					setMessage(null);
					if (StringUtils.isBlank(getErrorMessage())) {
						setPageComplete(true);
					}
				}
			}
		});
		toadWorkspaceRadio.setEnabled(false);

		final Button toadFileSystemRadio = new Button(toadLocationGroup, SWT.RADIO);
		toadFileSystemRadio.setText(ETMessages.DiscoverDatasourcePage1_10);
		toadFileSystemRadio.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				toadFileSystemRadioSelection();
			}

			public void widgetSelected(SelectionEvent e) {
				toadFileSystemRadioSelection();
			}

			private void toadFileSystemRadioSelection() {
				toadConfigGroup.setEnabled(toadFileSystemRadio.getSelection());
				if (toadFileSystemRadio.getSelection()) {
					// An empty string keeps file-system mode recorded while the path is still
					// missing.
					getWizard().setToadManualPath(previousToadPath != null ? previousToadPath : ""); //$NON-NLS-1$
					if (StringUtils.isEmpty(previousToadPath)) {
						setMessage(ETMessages.DiscoverDatasourcePage1_3, IMessageProvider.ERROR);
						validToad = false;
						setPageComplete(isPageComplete());
					} else {
						validToad = true;
						setMessage(null);
						if (StringUtils.isBlank(getErrorMessage())) {
							setPageComplete(true);
						}
					}
				}
			}
		});
		toadFileSystemRadio.setEnabled(false);

		toadConfigGroup = new Composite(toadLocationGroup, SWT.NONE) {

			@Override
			public void setEnabled(boolean enabled) {
				super.setEnabled(enabled);
				for (Control control : getChildren()) {
					control.setEnabled(enabled ? toadFileSystemRadio.getSelection() : enabled);
					if (control instanceof Composite) {
						for (Control subcontrol : ((Composite) control).getChildren()) {
							subcontrol.setEnabled(enabled ? toadFileSystemRadio.getSelection() : enabled);
						}
					}
				}
			}
		};
		GridLayout configLayout = new GridLayout(2, false);
		configLayout.marginHeight = 0;
		configLayout.marginWidth = 0;
		toadConfigGroup.setLayout(configLayout);
		toadConfigGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		toadConfigGroup.setEnabled(toadFileSystemRadio.getSelection());

		final Text toadLocatorField = new Text(toadConfigGroup, SWT.SINGLE | SWT.BORDER);
		toadLocatorField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Same revalidation as the DTP field, but reported through setMessage.
				previousToadPath = toadLocatorField.getText();
				getWizard().setToadManualPath(previousToadPath);
				if (StringUtils.isEmpty(previousToadPath)) {
					setMessage(ETMessages.DiscoverDatasourcePage1_3, IMessageProvider.ERROR);
					validToad = false;
					setPageComplete(isPageComplete());
				} else {
					validToad = true;
					setMessage(null);
					if (StringUtils.isBlank(getErrorMessage())) {
						setPageComplete(true);
					}
				}
			}
		});
		toadLocatorField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		toadLocatorField.setEnabled(false);

		final Button browseButton = new Button(toadConfigGroup, SWT.PUSH);
		browseButton.setText(ETMessages.DiscoverDatasourcePage1_11);
		browseButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				String dir = toadLocatorField.getText();
				FileDialog fd = new FileDialog(getContainer().getShell(), SWT.OPEN);
				fd.setText(""); //$NON-NLS-1$
				fd.setFilterPath(dir.trim());
				dir = fd.open();
				if (dir != null) {
					// setText triggers the modify listener, which validates the new path.
					toadLocatorField.setText(dir);
					getWizard().setToadManualPath(dir);
					previousToadPath = dir;
				}
			}
		});
		browseButton.setEnabled(false);

		initializeDialogUnits(browseButton);
	}

	/**
	 * Starts discovery on every call whose next page is DiscoverDatasourcePage2, so results exist
	 * before that page is shown.
	 */
	@Override
	public IWizardPage getNextPage() {
		IWizardPage ret = super.getNextPage();

		if (ret instanceof DiscoverDatasourcePage2) {
			getWizard().discoverDatasources();
		}

		return ret;
	}

	@Override
	public boolean canFlipToNextPage() {
		return this.isPageComplete();
	}

	@Override
	public boolean isPageComplete() {
		// DTP takes priority: when DTP is ticked, only validDTP and the TOAD message decide, so a
		// missing TOAD path still blocks through getMessage. TOAD is judged next against the DTP
		// error message. Otherwise registry or file system alone completes the page, and no source
		// at all leaves it incomplete.
		boolean ret = false;

		if (this.getWizard().shouldImportFromDTP) {
			if (validDTP && StringUtils.isBlank(this.getMessage())) {
				ret = true;
			}
		} else if (this.getWizard().shouldImportFromTOAD) {
			if (validToad && StringUtils.isBlank(this.getErrorMessage())) {
				ret = true;
			}
		} else if (this.getWizard().shouldImportFromFSAndNTW || this.getWizard().shouldImportFromRegistry) {
			ret = true;
		}

		return ret;
	}

	@Override
	public AutoDiscoverDatasourceImportWizard getWizard() {
		return (AutoDiscoverDatasourceImportWizard) super.getWizard();
	}
}
