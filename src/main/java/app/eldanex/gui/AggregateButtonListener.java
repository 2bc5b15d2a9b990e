package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The tool bar's Aggregate: opens the aggregation editor on the selected collection.
 */
class AggregateButtonListener extends SelectionAdapter {

    final AppContext owner;

    AggregateButtonListener(AppContext owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Finding the collection, and showing the hint when none is selected, are both left to
        // openSelectedEditor.
        owner.openSelectedEditor(owner.tabFolder);
    }
}
