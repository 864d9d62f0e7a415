/*
 * Loads data-source importer descriptors from the "dsImporterDescriptors" extension point and
 * keeps those whose platform list names the running OS. It also offers lookup by id and label and
 * wizard-node adapters for a wizard-selection list. The first call to
 * getDataSourceImporterDescriptors reads the registry and caches the list in the singleton
 * INSTANCE. createDataSourceImporterDescriptorWizardNodeMap works only on that cached list. Each
 * descriptor keeps its configuration element, so a wizard is built from the contributed class only
 * when one is asked for. Icons are created while loading and are owned here until dispose.
 */
package com.lanronia.common.datasource.importer.ui.contrib;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.osgi.framework.Bundle;

public class DatasourceImporterManager {

	/**
	 * Holds the attributes parsed by createFromContribution. The icon is an SWT Image made at load
	 * time, so whoever clears the descriptor list must dispose it.
	 */
	public static class DataSourceImporterDescriptorImpl implements DatasourceImporterDescriptor {

		private String id;
		private String name;
		private Image icon;
		private List<String> platforms;
		private String description;
		private IConfigurationElement configurationElement;

		/**
		 * Each call asks the configuration element to instantiate the class named in the "wizard"
		 * attribute, so every call yields a new wizard. It returns null when there is no element,
		 * when instantiation throws, or when the object is not a DatasourceImporterWizard.
		 */
		public DatasourceImporterWizard createWizard() {
			if (configurationElement != null) {
				try {
					Object wizard = this.configurationElement.createExecutableExtension(DatasourceImporterManager.DATASOURCE_IMPORTER_WIZARD);
					if (wizard instanceof DatasourceImporterWizard) {
						return (DatasourceImporterWizard) wizard;
					}
				} catch (Exception ignore) { }
			}
			return null;
		}

		public String getDescription() {
			return description;
		}

		public Image getIcon() {
			return icon;
		}

		public String getName() {
			return name;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setIcon(Image icon) {
			this.icon = icon;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		/**
		 * Returns the live, lazily created list, which createFromContribution fills directly. A
		 * descriptor that declares no platforms keeps an empty list, so the OS filter in
		 * getDataSourceImporterDescriptors drops it.
		 */
		public List<String> getPlatforms() {
			if (platforms == null) {
				platforms = new ArrayList<String>();
			}
			return platforms;
		}

		public IConfigurationElement getConfigurationElement() {
			return configurationElement;
		}

		public void setConfigurationElement(IConfigurationElement configurationElement) {
			this.configurationElement = configurationElement;
		}

	}

	/**
	 * Shows a descriptor's name and icon. Any other element falls back to the plain LabelProvider
	 * behaviour.
	 */
	public static class DataSourceImporterDescriptorLabelProvider extends LabelProvider {

		public Image getImage(Object element) {
			if (element instanceof DatasourceImporterDescriptor) {
				return ((DatasourceImporterDescriptor) element).getIcon();
			}
			return super.getImage(element);
		}

		public String getText(Object element) {
			if (element instanceof DatasourceImporterDescriptor) {
				return ((DatasourceImporterDescriptor) element).getName();
			}
			return super.getText(element);
		}
	}

	/**
	 * The constructor is private, so only the manager builds nodes, one per descriptor in each map
	 * it creates.
	 */
	public static class DataSourceImporterDescriptorWizardNode implements IWizardNode {

		private Point point;
		private DatasourceImporterDescriptor descriptor;
		private IWizard wizard;
		private boolean contentCreated = false;

		private DataSourceImporterDescriptorWizardNode(DatasourceImporterDescriptor descriptor) {
			this.descriptor = descriptor;
		}

		/**
		 * Only clears references, after which getWizard returns null because the descriptor is
		 * gone.
		 */
		public void dispose() {
			wizard = null;
			descriptor = null;
			point = null;
		}

		public Point getExtent() {
			if (point == null) {
				point = new Point(-1, -1);
			}
			return point;
		}

		/**
		 * The wizard is created on first request and then reused. If createWizard returns null,
		 * nothing is cached and the next call tries again.
		 */
		public IWizard getWizard() {
			if (wizard == null && descriptor != null) {
				wizard = descriptor.createWizard();
			}
			return wizard;
		}

		public boolean isContentCreated() {
			return contentCreated;
		}

		public void setContentCreated(boolean contentCreated) {
			this.contentCreated = contentCreated;
		}
	}

	/**
	 * Namespace of the extension point that is read, paired with the point id on the next line.
	 */
	private static final String DATASOURCE_IMPORTER_CONTRIBUTOR_ID = "com.lanronia.common.datasource.importer"; //$NON-NLS-1$
	private static final String DATASOURCE_IMPORTER_DESCRIPTORS_EXT_PT_ID = "dsImporterDescriptors"; //$NON-NLS-1$ // extension Point ID (plugin.xml)
	private static final String DATASOURCE_IMPORTER_DESCRIPTOR = "dsImporterDescriptor"; //$NON-NLS-1$
	/**
	 * Serves both as a required attribute in createFromContribution and as the attribute
	 * createWizard instantiates.
	 */
	private static final String DATASOURCE_IMPORTER_WIZARD = "wizard"; //$NON-NLS-1$
	
	/**
	 * Null means not loaded yet. dispose sets it back to null to force a reload.
	 */
	private List<DatasourceImporterDescriptor> descriptors;
	public static final DatasourceImporterManager INSTANCE = new DatasourceImporterManager();

	/**
	 * The next getDataSourceImporterDescriptors() call reads the registry again. The icons made at
	 * load time are disposed.
	 */
	public void dispose() {
		if (descriptors != null) {
			for (DatasourceImporterDescriptor descriptor : descriptors) {
				if (descriptor.getIcon() != null) {
					descriptor.getIcon().dispose();
				}
			}
			descriptors.clear();
			descriptors = null;
		}
	}

	/**
	 * Builds fresh nodes on each call, so wizards are not shared between maps. If the descriptors
	 * were never loaded or were disposed, it returns an empty immutable map rather than loading
	 * them.
	 */
	public Map<DatasourceImporterDescriptor, DataSourceImporterDescriptorWizardNode> createDataSourceImporterDescriptorWizardNodeMap() {
		if (descriptors != null) {
			Map<DatasourceImporterDescriptor, DataSourceImporterDescriptorWizardNode> map = new HashMap<DatasourceImporterDescriptor, DataSourceImporterDescriptorWizardNode>();
			for (DatasourceImporterDescriptor descriptor : descriptors) {
				map.put(descriptor, new DataSourceImporterDescriptorWizardNode(descriptor));
			}
			return map;
		}
		return Collections.emptyMap();
	}

	public List<DatasourceImporterDescriptor> getDataSourceImporterDescriptors() {
		if (descriptors == null) {
			descriptors = new ArrayList<DatasourceImporterDescriptor>();
			// Read extension point
			IConfigurationElement[] configurationElements = Platform.getExtensionRegistry().getExtensionPoint(DATASOURCE_IMPORTER_CONTRIBUTOR_ID,
					DATASOURCE_IMPORTER_DESCRIPTORS_EXT_PT_ID).getConfigurationElements();
			for (int i = 0; i < configurationElements.length; i++) {
				DatasourceImporterDescriptor descriptor = createFromContribution(configurationElements[i]);
				// The OS string must match a platform entry exactly. For example,
				// platforms="win32, linux" yields [win32, linux], so the descriptor is kept on
				// linux.
				if (descriptor != null && descriptor.getPlatforms().contains(Platform.getOS())) {
					descriptors.add(descriptor);
				} else if (descriptor != null && descriptor.getIcon() != null) {
					// a descriptor of another platform is dropped with its icon
					descriptor.getIcon().dispose();
				}
			}
		}
		return descriptors;
	}
	
	/**
	 * Triggers loading if needed and scans in registry order. A null id gives null, and with
	 * duplicate ids the first match wins.
	 */
	public DatasourceImporterDescriptor getDataSourceImporterDescriptor(String dataSourceImporterId) {
		if (dataSourceImporterId != null) {
			for (DatasourceImporterDescriptor datasourceImporterDescriptor : getDataSourceImporterDescriptors()) {
				if (dataSourceImporterId.equals(datasourceImporterDescriptor.getId())) {
					return datasourceImporterDescriptor;
				}
			}
		}
		return null;
	}

	/**
	 * Returns null for elements with another name or with no id, name or wizard attribute. The
	 * icon and platforms are optional.
	 */
	private DatasourceImporterDescriptor createFromContribution(IConfigurationElement element) {
		if (!DATASOURCE_IMPORTER_DESCRIPTOR.equals(element.getName())) {
			return null;
		}
		String id = element.getAttribute("id"); //$NON-NLS-1$
		String name = element.getAttribute("name"); //$NON-NLS-1$
		String wizardClassName = element.getAttribute(DATASOURCE_IMPORTER_WIZARD);
		if (id != null && name != null && wizardClassName != null) {
			DataSourceImporterDescriptorImpl descriptor = new DataSourceImporterDescriptorImpl();
			descriptor.setId(id);
			descriptor.setName(name);
			descriptor.setDescription(element.getAttribute("description")); //$NON-NLS-1$
			descriptor.setConfigurationElement(element);
			// Set icon
			String iconName = element.getAttribute("icon"); //$NON-NLS-1$
			if (iconName != null) {
				// The icon path is resolved against the root of the bundle that contributed the
				// extension. Any failure while building the URL or image leaves the icon null.
				Bundle bundle = Platform.getBundle(element.getDeclaringExtension().getContributor().getName());
				URL baseEntry = bundle.getEntry("/"); //$NON-NLS-1$
				URL iconEntry = null;
				try {
					iconEntry = new URL(baseEntry, iconName);
					ImageDescriptor imageDescriptor = ImageDescriptor.createFromURL(iconEntry);
					descriptor.setIcon(imageDescriptor.createImage());
				} catch (Exception ignore) {}
			}
			// Set platforms
			String platforms = element.getAttribute("platforms"); //$NON-NLS-1$
			if (platforms != null) {
				// Entries are trimmed and blanks are skipped. For example, "win32, ,linux" gives
				// win32 and linux.
				String[] platformsArray = platforms.split(","); //$NON-NLS-1$
				for (int i = 0; i < platformsArray.length; i++) {
					String platform = platformsArray[i].trim();
					if (platform.length() > 0) {
						descriptor.getPlatforms().add(platform);
					}
				}
			}
			return descriptor;
		}
		return null;
	}

}
