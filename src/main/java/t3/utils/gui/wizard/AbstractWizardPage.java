package t3.utils.gui.wizard;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A wizard page that draws its own header; the wizard tells it when it is entered and left.
 */
public abstract class AbstractWizardPage extends WizardPage {

    /**
     * Set by createHeader; setHeaderDescription needs createHeader to have run first.
     */
    private Label headerDescription;

    protected AbstractWizardPage(String pageName) {
        super(pageName);
    }

    @Override
    public void createControl(Composite parent) {
        // createHeader gives its parts GridData, so a page that uses it needs a GridLayout on this
        // composite.
        Composite page = new Composite(parent, SWT.NONE);
        createPageContent(page);
        // Set after the content exists, so the wizard gets the finished page.
        setControl(page);
    }

    protected abstract void createPageContent(Composite parent);

    /**
     * The page has just been shown.
     */
    public void onEnterPage() {
    }

    /**
     * "Next" was pressed on this page; false keeps the wizard here.
     */
    public boolean onNext() {
        // Default lets the wizard go on.
        return true;
    }

    @Override
    public void setVisible(boolean visible) {
        // onEnterPage runs every time the page is shown, after the page is visible, and never on
        // hiding.
        super.setVisible(visible);
        if (visible) {
            onEnterPage();
        }
    }

    /**
     * A bold title and a description above a separator, the width of the page.
     */
    protected void createHeader(Composite parent, String title, String description) {
        Composite header = new Composite(parent, SWT.NONE);
        header.setLayout(new GridLayout(1, false));
        header.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        Label titleLabel = new Label(header, SWT.NONE);
        titleLabel.setFont(JFaceResources.getBannerFont());
        titleLabel.setText(title == null ? "" : title);
        headerDescription = new Label(header, SWT.WRAP);
        headerDescription.setText(description == null ? "" : description);
        headerDescription.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        // The separator goes into parent, not the header, so it spans the page below the header.
        new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    }

    /**
     * Replaces the description shown in the header.
     */
    protected void setHeaderDescription(String description) {
        headerDescription.setText(description == null ? "" : description);
        // Lays the header out again so the wrapped label takes the new text's height.
        headerDescription.getParent().layout();
    }
}
