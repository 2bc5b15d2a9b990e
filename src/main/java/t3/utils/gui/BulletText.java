package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

/**
 * A bullet of text; {@code <a href="...">} links in it open in the browser.
 */
public class BulletText implements BulletItem {

    private final String text;

    public BulletText(String text) {
        this.text = text;
    }

    @Override
    public void create(Composite parent, GridData layoutData) {
        // WRAP lets the text break within the 400-pixel width hint set by BulletList.
        Link link = new Link(parent, SWT.WRAP);
        link.setText(text);
        link.setLayoutData(layoutData);
        // For a Link, e.text is the href of the clicked anchor, which the operating system's
        // default handler opens.
        link.addListener(SWT.Selection, e -> Program.launch(e.text));
    }
}
