package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The tool bar's Schema: opens the schema explorer on the selection.
 */
class SchemaButtonListener extends SelectionAdapter {

    final AppContext owner;

    SchemaButtonListener(AppContext owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openSchemaExplorer();
    }
}
