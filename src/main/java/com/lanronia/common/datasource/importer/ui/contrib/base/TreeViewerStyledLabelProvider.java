/*
 * Draws the rows of the datasource tree. Column 0 shows a folder's text or a datasource's name
 * with its icon, and adds the folder's filtered count in counter style when that count is above
 * zero. Any other column shows, for XML importable datasources, one of two localized strings
 * chosen by isToCopy, and is empty for everything else. Each non-null image it returns is recorded
 * and handed to the image manager to unregister on dispose.
 */
package com.lanronia.common.datasource.importer.ui.contrib.base;

import com.lanronia.common.datasource.core.model.tree.ETImageEnum;
import com.lanronia.common.datasource.explorer.images.ETImageManager;
import com.lanronia.common.datasource.importer.internal.xml.ETXMLImportableDatasource;
import com.lanronia.common.datasource.importer.intf.IETImportableDatasource;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Image;

public class TreeViewerStyledLabelProvider extends StyledCellLabelProvider {
	/**
	 * Gains one entry per image lookup, so the same shared image is repeated once per row redraw;
	 * the list is never trimmed before dispose.
	 */
	private List<Image> images = new ArrayList<Image>();

	public String getText(Object element) {
		if (element instanceof FilteredDatasourceFolder)
			return ((FilteredDatasourceFolder) element).getText();
		else if (element instanceof IETImportableDatasource)
			return ((IETImportableDatasource) element).getName();

		// Unknown elements get an empty label instead of null.
		return "";
	}

	public String getColumnText(Object element, int columnIndex) {
		String text = "";

		switch (columnIndex) {
		case 0:
			if (element instanceof FilteredDatasourceFolder)
				text = ((FilteredDatasourceFolder) element).getText();
			else if (element instanceof IETImportableDatasource)
				text = ((IETImportableDatasource) element).getName();
			break;
		default:
			// Every column other than 0 is handled here.
			if (element instanceof ETXMLImportableDatasource)
				text = ((ETXMLImportableDatasource) element).isToCopy() ? Messages.TreeViewerStyledLabelProvider_1 : Messages.TreeViewerStyledLabelProvider_0;
			break;
		}

		return text;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		Image image = null;

		switch (columnIndex) {
		case 0:
			if (element instanceof FilteredDatasourceFolder)
				image = ((FilteredDatasourceFolder) element).getImage();
			else if (element instanceof IETImportableDatasource)
				image = ETImageManager.getInstance().getSharedCachedImage(ETImageEnum.DATASOURCE_DISCONNECTED);

			if (image != null) {
				images.add(image);
			}
			break;
		default:
			break;
		}

		return image;
	}

	public Image getImage(Object element) {
		Image image = null;

		if (element instanceof FilteredDatasourceFolder) {
			image = ((FilteredDatasourceFolder) element).getImage();
		} else if (element instanceof IETImportableDatasource) {
			image = ETImageManager.getInstance().getSharedCachedImage(ETImageEnum.DATASOURCE_DISCONNECTED);
		}

		if (image != null) {
			images.add(image);
		}

		return image;
	}

	@Override
	public void dispose() {
		// The images are unregistered before the parent class disposes itself.
		ETImageManager.getInstance().unregisterImages(images);
		super.dispose();
	}

	@Override
	public void update(ViewerCell cell) {
		Object element = cell.getElement();
		// Example: a folder "Prod" whose folderSize is 3 renders as "Prod (3)", with " (3)" drawn
		// in counter style; a size of 0, or any column other than 0, shows the plain text.
		StyledString styledText = new StyledString(getColumnText(element, cell.getColumnIndex()));
		int elementSize = getElementSize(element);
		if (elementSize > 0 && cell.getColumnIndex() == 0)
			styledText.append(MessageFormat.format(" ({0})", elementSize), StyledString.COUNTER_STYLER);

		cell.setText(styledText.toString());
		cell.setStyleRanges(styledText.getStyleRanges());
		cell.setImage(getColumnImage(element, cell.getColumnIndex()));
	}

	/**
	 * Only folders report a size, and it is the count last stored during the viewer's refresh;
	 * everything else returns 0, so no counter is drawn.
	 */
	public int getElementSize(Object element) {
		int size = 0;

		if (element instanceof FilteredDatasourceFolder) {
			size = ((FilteredDatasourceFolder) element).getFolderSize();
		}

		return size;
	}
}
