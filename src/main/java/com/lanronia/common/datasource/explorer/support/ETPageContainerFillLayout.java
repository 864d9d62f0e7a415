package com.lanronia.common.datasource.explorer.support;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Layout of a wizard dialog's page container: every page fills the container within its margins.
 * The container asks for the largest page's size, at least the minimum size, or the default size
 * while it holds no page.
 */
public class ETPageContainerFillLayout extends Layout {

	private final int marginWidth;
	private final int marginHeight;
	private final int minimumWidth;
	private final int minimumHeight;
	private final int defaultWidth;
	private final int defaultHeight;

	public ETPageContainerFillLayout(int marginWidth, int marginHeight, int minimumWidth, int minimumHeight, int defaultWidth,
			int defaultHeight) {
		this.marginWidth = marginWidth;
		this.marginHeight = marginHeight;
		this.minimumWidth = minimumWidth;
		this.minimumHeight = minimumHeight;
		this.defaultWidth = defaultWidth;
		this.defaultHeight = defaultHeight;
	}

	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean force) {
		Control[] pages = composite.getChildren();
		Point size = pages.length == 0 ? new Point(defaultWidth, defaultHeight) : new Point(minimumWidth, minimumHeight);
		for (Control page : pages) {
			Point pageSize = page.computeSize(wHint, hHint, force);
			size.x = Math.max(size.x, pageSize.x);
			size.y = Math.max(size.y, pageSize.y);
		}
		return new Point(wHint != SWT.DEFAULT ? wHint : size.x + 2 * marginWidth,
				hHint != SWT.DEFAULT ? hHint : size.y + 2 * marginHeight);
	}

	@Override
	protected void layout(Composite composite, boolean force) {
		Rectangle area = composite.getClientArea();
		for (Control page : composite.getChildren()) {
			page.setBounds(area.x + marginWidth, area.y + marginHeight, area.width - 2 * marginWidth, area.height - 2 * marginHeight);
		}
	}
}
