/*
 * SWT selection handler that calls updateToolbar on the AppContext given at construction each time
 * its widget is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AppWindowToolbarListener extends SelectionAdapter {
	final AppContext appWindow;

	AppWindowToolbarListener(AppContext appWindow) {
		this.appWindow = appWindow;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		appWindow.updateToolbar();
	}
}
