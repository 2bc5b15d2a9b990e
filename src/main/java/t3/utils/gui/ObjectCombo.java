/*
 * Wraps a read-only SWT combo in a composite so that callers select objects instead of indices.
 * The constructor copies the list and adds one label per element in the same order, so a combo
 * index is also an index into the copy. The selection getter and setter, and the selection
 * listener, all translate between the two.
 */
package t3.utils.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * A read-only combo box whose entries are objects, shown through a label function.
 */
public class ObjectCombo<T> extends Composite {

    private final Combo combo;
    /**
     * A copy of the caller's list, index-aligned with the combo entries, so later changes to the
     * caller's list cannot shift the mapping.
     */
    private final List<T> items;

    public ObjectCombo(Composite parent, List<T> items, Function<T, String> label) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        this.items = new ArrayList<>(items);
        combo = new Combo(this, SWT.READ_ONLY | SWT.DROP_DOWN);
        this.items.forEach(item -> combo.add(label.apply(item)));
    }

    /**
     * A combo of all constants of an enum, the given one selected.
     */
    public static <E extends Enum<E>> ObjectCombo<E> create(Composite parent, Class<E> type, E selected,
            Function<E, String> label) {
        ObjectCombo<E> combo = new ObjectCombo<>(parent, Arrays.asList(type.getEnumConstants()), label);
        combo.setSelectedItem(selected);
        return combo;
    }

    public T getSelectedItem() {
        int index = combo.getSelectionIndex();
        // getSelectionIndex gives -1 when nothing is selected, which becomes null.
        return index < 0 ? null : items.get(index);
    }

    public void setSelectedItem(T item) {
        // indexOf matches with equals. An item not in the list clears the selection instead of
        // keeping the previous one.
        int index = items.indexOf(item);
        if (index < 0) {
            combo.deselectAll();
        } else {
            combo.select(index);
        }
    }

    /**
     * Called with the entry the user selects.
     */
    public void onSelect(Consumer<T> listener) {
        combo.addListener(SWT.Selection, e -> listener.accept(getSelectedItem()));
    }

    /**
     * Forwards to onSelect, so both names register the same kind of listener.
     */
    public void onSelection(Consumer<T> listener) {
        onSelect(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        combo.setEnabled(enabled);
    }
}
