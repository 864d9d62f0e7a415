/*
 * Contract for an importer contributed through an extension point. The constants name the plug-in,
 * the extension point and the element; the methods expose the importer's identity, display data,
 * platforms and a wizard factory.
 */
package com.lanronia.common.datasource.importer.ui.contrib;

import java.util.List;

import org.eclipse.swt.graphics.Image;

public interface DatasourceImporterDescriptor {

    public final String extension_Plugin_ID = "com.lanronia.common.datasource.importer";
    public final String extension_Point_ID = "dsImporterDescriptors";
    public final String extension_Element_Name = "dsImporterDescriptor";

    public String getId();

    public String getName();

    public Image getIcon();

    public List<String> getPlatforms();

    public String getDescription();

    public DatasourceImporterWizard createWizard();

}
