/*
 * Builds a tabbed preferences dialog from a static registry of page factories keyed by the
 * PreferencesPage enum. Pages must be registered before open is called. Each time the dialog area
 * is built, every factory makes a new page, which gets a tab, loads its values and is kept for OK.
 * OK applies each page and, if any page asks for it, tells the user a restart is needed once the
 * dialog has closed.
 */
package t3.utils.gui.dialogs.preferences;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import t3.utils.gui.preferences.pages.PageResult;
import t3.utils.gui.preferences.pages.PreferencePage;

/**
 * The preferences dialog: a tab for each registered page; OK applies every page.
 */
public class PreferencesDialog extends Dialog {

    /**
     * EnumMap iterates in the enum's declaration order, so tabs follow PreferencesPage order
     * whatever order register is called in. Registering a page again replaces its factory.
     */
    private static final Map<PreferencesPage, Supplier<PreferencePage>> FACTORIES = new EnumMap<>(PreferencesPage.class);

    private final PreferencesPage selected;
    /**
     * Holds the pages of this dialog instance only, so OK applies exactly the pages that were
     * shown.
     */
    private final Map<PreferencesPage, PreferencePage> pages = new EnumMap<>(PreferencesPage.class);

    private PreferencesDialog(Shell parent, PreferencesPage selected) {
        super(parent);
        this.selected = selected;
    }

    /**
     * Makes a page part of the dialog.
     */
    public static void register(PreferencesPage page, Supplier<PreferencePage> factory) {
        FACTORIES.put(page, factory);
    }

    /**
     * Opens the dialog on the given page.
     */
    public static int open(Shell parent, PreferencesPage page) {
        return new PreferencesDialog(parent, page).open();
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Preferences");
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        TabFolder folder = new TabFolder(area, SWT.TOP);
        folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        FACTORIES.forEach((id, factory) -> {
            PreferencePage page = factory.get();
            TabItem item = new TabItem(folder, SWT.NONE);
            item.setText(id.title);
            item.setControl(page.createContents(folder));
            // load runs after createContents because it fills controls that must already exist.
            page.load();
            pages.put(id, page);
            // If the requested page is not registered, nothing matches and the folder keeps its
            // first tab selected.
            if (id == selected) {
                folder.setSelection(item);
            }
        });
        return area;
    }

    @Override
    protected void okPressed() {
        boolean restart = false;
        for (PreferencePage page : pages.values()) {
            // |= does not short-circuit, so every page is applied even after an earlier one asks
            // for a restart. A page returning null counts as needing nothing more.
            restart |= page.apply() == PageResult.RESTART_REQUIRED;
        }
        super.okPressed();
        // The notice opens over the parent shell, after the dialog itself has closed.
        if (restart) {
            MessageDialog.openInformation(getParentShell(), "Preferences",
                "Some changes take effect when the program is restarted.");
        }
    }
}
