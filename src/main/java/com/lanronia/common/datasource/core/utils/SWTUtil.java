package com.lanronia.common.datasource.core.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;

public final class SWTUtil {

	private SWTUtil() {
	}

	/**
	 * Widens the button's GridData width hint so that its whole text fits.
	 */
	public static void setButtonDimensionHint(Button button) {
		Object layoutData = button.getLayoutData();
		GridData gridData = layoutData instanceof GridData ? (GridData) layoutData : new GridData();
		gridData.widthHint = Math.max(gridData.widthHint, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
		button.setLayoutData(gridData);
	}
}
