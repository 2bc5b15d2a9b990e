/*
 * Builds a path input as a two-column composite: either a bordered Text or, when history is
 * wanted, a drop-down Combo, with a Browse button beside it. One of the two input fields is
 * created and the other stays null, so getPath and setPath branch on which is present. Both report
 * edits through their Modify listener to changed, which passes the current path to every listener
 * in order, starting with the onChange given at construction. Instances come from the public
 * constructor, which may set a start value, or from the Builder, which sets editability and
 * history and starts empty.
 */
package t3.utils.gui;

import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A file or folder path: a text field and a button that lets the user pick one. Each change of
 * the path goes to the listeners; the browse callback returns the picked path, or null.
 */
public class PathField extends Composite {

    private final Text text;
    private final Combo history;
    private final Button button;
    /**
     * Listeners run in the order added; the constructor puts onChange first.
     */
    private final List<Consumer<String>> listeners = new ArrayList<>();

    /**
     * With a start value for the field, taken when it is built.
     */
    public PathField(Composite parent, Consumer<String> onChange, Supplier<String> browse, Supplier<String> initial) {
        // This public form is always editable and has no history.
        this(parent, onChange, browse, initial, true, false);
    }

    private PathField(Composite parent, Consumer<String> onChange, Supplier<String> browse, Supplier<String> initial,
            boolean editable, boolean showHistory) {
        super(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        listeners.add(onChange);
        if (showHistory) {
            // When not editable the Combo is read-only, so the user can only pick among the shown
            // paths or use Browse.
            history = new Combo(this, SWT.DROP_DOWN | (editable ? SWT.NONE : SWT.READ_ONLY));
            history.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            history.addListener(SWT.Modify, e -> changed());
            text = null;
        } else {
            text = new Text(this, SWT.BORDER | (editable ? SWT.NONE : SWT.READ_ONLY));
            text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            text.addListener(SWT.Modify, e -> changed());
            history = null;
        }
        button = new Button(this, SWT.PUSH);
        button.setText("Browse...");
        button.addListener(SWT.Selection, e -> {
            // A null from the browse callback, such as from a cancelled dialog, leaves the current
            // path alone.
            String picked = browse.get();
            if (picked != null) {
                setPath(picked);
            }
        });
        // The start value is set last, once the button exists, and its Modify event already
        // reaches onChange; a null start leaves the field empty.
        String start = initial.get();
        if (start != null) {
            setPath(start);
        }
    }

    public static Builder create(Composite parent, Consumer<String> onChange, Supplier<String> browse) {
        return builder(parent, onChange, browse);
    }

    public static Builder builder(Composite parent, Consumer<String> onChange, Supplier<String> browse) {
        return new Builder(parent, onChange, browse);
    }

    public String getPath() {
        return text != null ? text.getText() : history.getText();
    }

    /**
     * Shows the path; the listeners hear of it as of a typed one.
     */
    public void setPath(String path) {
        // Null is shown as empty, so getPath never returns null.
        String value = path == null ? "" : path;
        if (text != null) {
            text.setText(value);
        } else {
            // A new non-empty path goes to the top of the history, and only once. It is added
            // before setText so a read-only Combo, which can show only its own items, can show it.
            if (!value.isEmpty() && history.indexOf(value) < 0) {
                history.add(value, 0);
            }
            history.setText(value);
        }
    }

    public void clear() {
        setPath("");
    }

    public void setButtonText(String label) {
        button.setText(label);
        // Lays out again because a longer label changes the button's width.
        layout(true);
    }

    public void addPathListener(Consumer<String> listener) {
        listeners.add(listener);
    }

    /**
     * A path is given and the file system accepts its form.
     */
    public boolean isValid() {
        // Surrounding spaces are trimmed first, so a blank path is invalid; Paths.get checks only
        // the form, so a path that does not exist still counts as valid.
        String path = getPath().trim();
        if (path.isEmpty()) {
            return false;
        }
        try {
            Paths.get(path);
            return true;
        } catch (InvalidPathException e) {
            return false;
        }
    }

    private void changed() {
        String path = getPath();
        listeners.forEach(l -> l.accept(path));
    }

    /**
     * Builds a path field; the browse callback decides whether files or folders are picked.
     */
    public static final class Builder {
        private final Composite parent;
        private final Consumer<String> onChange;
        private final Supplier<String> browse;
        private boolean editable = true;
        private boolean showHistory;

        Builder(Composite parent, Consumer<String> onChange, Supplier<String> browse) {
            this.parent = parent;
            this.onChange = onChange;
            this.browse = browse;
        }

        public Builder selectFiles(boolean files) {
            return this;
        }

        public Builder selectFolders(boolean folders) {
            return this;
        }

        public Builder editable(boolean value) {
            editable = value;
            return this;
        }

        /**
         * The field drops down the paths it has shown.
         */
        public Builder showHistory(boolean value) {
            showHistory = value;
            return this;
        }

        public PathField build() {
            // The builder passes a start supplier that gives null, so a built field starts empty
            // and sends no change until it is edited.
            return new PathField(parent, onChange, browse, () -> null, editable, showHistory);
        }
    }
}
