/*
 * Base for small modal license notice dialogs. It fixes the window style, the title and icons, a
 * 500x300 starting size and a single OK button, and leaves the body to subclasses through
 * createControl. create() centers the shell and then pins its minimum size to the size it reached,
 * so the user can enlarge the dialog but not shrink it. Subclasses build their body from wrapping
 * message links and fixed-height spacers, using the two final helper methods.
 */
package t3.common.lic.ui.account;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.UiUtils;

public abstract class AbstractLicensePage extends BaseDialog {
    private final String title;

    public AbstractLicensePage(final Shell parentShell, final String title) {
        super(parentShell, false);
        // open() waits until the dialog closes, and APPLICATION_MODAL blocks input to the
        // application's other windows meanwhile.
        this.setBlockOnOpen(true);
        setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.RESIZE | SWT.APPLICATION_MODAL);
        this.title = title;
    }

    @Override
    public void create() {
        super.create();
        centerShell();
        getShell().setMinimumSize(getShell().getSize());
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Shell parentShell = getParentShell();
        if (null != parentShell) {
            // Copies the parent window's icons so the dialog shows the same ones; this is skipped
            // when there is no parent shell or it has no images.
            Image[] images = parentShell.getImages();
            if (null != images) {
                getShell().setImages(images);
            }
        }
        getShell().setText(title);

        final Composite composite = (Composite) super.createDialogArea(parent);
        return createControl(composite);
    }

    @Override
    protected Point getInitialSize() {
        return new Point(500, 300);
    }

    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        // Only an OK button exists. It is the default button and takes focus, so Enter closes the
        // dialog.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true).setFocus();
    }

    protected abstract Control createControl(final Composite parent);

    protected final void addSpacer(final Composite parent, final int height) {
        // An empty composite 1 pixel wide and height pixels tall, used only to push the next grid
        // row down.
        final Composite spacer = new Composite(parent, SWT.NONE);
        final GridData gd = LayoutDataBuilder.fillDefaults().hint(1, height).create();
        spacer.setLayoutData(gd);
    }

    protected final Link addMessageLink(final Composite container, final String text) {
        final Link link = new Link(container, SWT.WRAP);
        link.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).create());
        link.setText(text);
        UiUtils.openLinksInBrowser(link);

        return link;
    }

}
