/*
 * Extends the JFace message dialog with one custom area below the message: an SWT Link whose text
 * is the given string, and selecting it launches that same string with the platform's default
 * program. The string is kept in a field because the custom area is created only when the dialog
 * opens, after the constructor.
 */
package app.eldanex.gui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * A message dialog whose message is followed by a link that opens in the browser.
 */
class LinkMessageDialog extends MessageDialog {

    private final String link;

    LinkMessageDialog(AppContext window, Shell parent, String title, Image image, String message, int type,
            String[] buttons, int defaultIndex, String link) {
        super(parent, title, image, message, type, buttons, defaultIndex);
        this.link = link;
    }

    @Override
    protected Control createCustomArea(Composite parent) {
        Link control = new Link(parent, SWT.NONE);
        // Wrapping the whole string in an anchor makes all of it the clickable part of the Link.
        control.setText("<a>" + link + "</a>");
        control.addListener(SWT.Selection, event -> Program.launch(link));
        return control;
    }
}
