package t3.utils.gui;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.ListDropListener;

/**
 * A text field for a name (of a database, a collection...), with a hint while empty; tree nodes
 * dragged onto it can fill it.
 */
public class NameInputField extends Composite {

    private final Text text;

    public NameInputField(Composite parent, String hint) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        text = new Text(this, SWT.BORDER | SWT.SINGLE);
        // The hint shows only while the field is empty.
        text.setMessage(hint);
    }

    /**
     * The trimmed name; empty when none is typed.
     */
    public Optional<String> getValue() {
        String value = text.getText().trim();
        // Input of only whitespace counts as none.
        return value.isEmpty() ? Optional.empty() : Optional.of(value);
    }

    public void setText(String value) {
        text.setText(value == null ? "" : value);
    }

    public void addChangeListener(Runnable listener) {
        text.addListener(SWT.Modify, e -> listener.run());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The inner text is disabled as well so it also shows the state.
        text.setEnabled(enabled);
    }

    /**
     * Items dragged from a viewer and dropped on the field go to the handler.
     */
    @SuppressWarnings("unchecked")
    public <T> void setDropHandler(Consumer<List<T>> handler) {
        // A control takes only one drop target, so this is to be called at most once.
        DropTarget target = new DropTarget(text, DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY);
        // Only local selections are accepted, so drops come from viewers inside this program.
        target.setTransfer(new Transfer[] { LocalSelectionTransfer.getTransfer() });
        // The unchecked cast relies on the caller's T matching the dragged elements; a mismatch
        // fails inside the handler.
        target.addDropListener(new ListDropListener(text, items -> handler.accept((List<T>) items)));
    }
}
