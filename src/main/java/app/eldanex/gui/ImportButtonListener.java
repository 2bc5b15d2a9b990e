package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The tool bar's Import: asks for the kind of import and opens it.
 */
class ImportButtonListener extends SelectionAdapter {

    final AppContext owner;

    ImportButtonListener(AppContext owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.runTaskWizard();
    }
}
