package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The tool bar's Collection: opens the collection or view selected in the tree.
 */
class CollectionButtonListener extends SelectionAdapter {

    final AppContext owner;

    CollectionButtonListener(AppContext owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The event is ignored; what opens depends only on the tree's selection at the moment of
        // the click.
        owner.openSelectedCollection();
    }
}
