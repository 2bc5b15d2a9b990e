/*
 * Runs the owning panel's delete action when the delete button is selected, reading the field at
 * click time and ignoring clicks while it is null.
 */
package t3.common.lic.ui.account;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Delete button listener.
 *
 */
class DeleteButtonListener extends SelectionAdapter {

    final LicenseDetailsPanel owner;

    DeleteButtonListener(final LicenseDetailsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        if (owner.deleteAction != null) {
            owner.deleteAction.run();
        }
    }
}
