/*
 * Opens the home link URL held by LicenseLinks in the platform's default program, using SWT's
 * Program.launch, whenever the widget is selected.
 */
package t3.eldanex.gui.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.utils.LicenseLinks;

class OpenLinkListener extends SelectionAdapter {
	final AggregationMenu owner;

	OpenLinkListener(AggregationMenu owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Program.launch(LicenseLinks.homeLink.getUrl());
	}
}
