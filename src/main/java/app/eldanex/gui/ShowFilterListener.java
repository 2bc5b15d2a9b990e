/*
 * Shows the filter in the main window's view when the widget is selected, reaching the window
 * through AppWindowHolder.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowFilterListener extends SelectionAdapter {
    final AppWindowHolder owner;


    ShowFilterListener(AppWindowHolder owner) {
        this.owner = owner;
    }


    @Override
    public void widgetSelected(SelectionEvent ev) {
        owner.appWindow.getView().showFilter();
    }
}
