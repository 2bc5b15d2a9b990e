package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.utils.LicenseLinks;

/**
 * The tool bar's Feedback item: opens the feedback page in the browser.
 */
class FeedbackButtonListener extends SelectionAdapter {

    final AppContext owner;

    FeedbackButtonListener(AppContext owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Program.launch(LicenseLinks.feedbackLink.getUrl());
    }
}
