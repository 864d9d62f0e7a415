package com.lanronia.common.datasource.importer.ui.wizards;

import com.lanronia.common.datasource.explorer.support.ETPageContainerFillLayout;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * Abstract wizard page for importing data source wizards.
 */
public abstract class AbstractDatasourceImportPage extends WizardPage {
    
    /**
     * Constructor.
     * @param pageName the name of the wizard page.
     */
    protected AbstractDatasourceImportPage(String pageName) {
        super(pageName);
    }
    
    /**
     * {@inheritDoc}
     */
    public IETImportWizard getWizard() {
        // Fails with a ClassCastException unless the hosting wizard implements IETImportWizard.
        return (IETImportWizard)super.getWizard();
    }
    
    /**
     * {@inheritDoc}
     */
    public void createControl(Composite parent) {
        parent.setLayout(new ETPageContainerFillLayout(5, 5, 150, 250, 150, 400) );
    }

    /**
     * Update the completion status for the page. 
     */
    protected void updatePageCompletion() {
        // isPageComplete may be overridden with side effects, as in DatasourceImportPage2. An
        // incomplete page keeps whatever message is already shown; the message is cleared only
        // once the page is complete.
        boolean pageComplete = isPageComplete();
        setPageComplete(pageComplete);
        if (pageComplete) {
            setMessage(null);
        }
    }
    
    /**
     * Save the page settings. 
     */
    public void saveSettings() {
    }
}
