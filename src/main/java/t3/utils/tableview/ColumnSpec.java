package t3.utils.tableview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

/**
 * One column of a {@link TableApi} table: header, size, cell label and editor, and any attributes
 * its owner attaches by type. Changes of the header or cells show in the table it is bound to.
 */
public class ColumnSpec {

    private final String name;
    private String text;
    private Image image;
    /**
     * The defaults are 100 px wide, weight 1 and left-aligned.
     */
    private int width = 100;
    private int weight = 1;
    private int alignment = SWT.LEFT;
    private ColumnLabel label;
    private ColumnEditorProvider editorProvider;
    /**
     * Keyed by class, so there is one value per type, and setAttribute replaces the earlier one.
     */
    private final Map<Class<?>, Object> attributes = new HashMap<>();
    private final List<ColumnEvents> listeners = new ArrayList<>();
    private TableApi view;

    /**
     * @param name the key of the column among same-named ones (may be null)
     */
    public ColumnSpec(String name, String text, ColumnLabel label) {
        this.name = name;
        this.text = text;
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    /**
     * The setters for text, image, label and editor push the change to the bound view at once.
     */
    public void setText(String text) {
        this.text = text;
        changed();
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
        changed();
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        // Width and weight do not call changed(). The table shows them only at the next
        // updateColumn.
        this.width = width;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getAlignment() {
        return alignment;
    }

    public ColumnLabel getLabel() {
        return label;
    }

    public void setLabel(ColumnLabel label) {
        this.label = label;
        changed();
    }

    public ColumnEditorProvider getEditorProvider() {
        return editorProvider;
    }

    public void setEditorProvider(ColumnEditorProvider editorProvider) {
        this.editorProvider = editorProvider;
        changed();
    }

    public <T> T getAttribute(Class<T> type) {
        // Class.cast passes null through, so a type that was never set yields null.
        return type.cast(attributes.get(type));
    }

    public <T> void setAttribute(Class<T> type, T value) {
        attributes.put(type, value);
    }

    public void addListener(ColumnEvents listener) {
        listeners.add(listener);
    }

    public void fireEvents(Consumer<ColumnEvents> event) {
        // Listeners run in the order they were added.
        listeners.forEach(event);
    }

    /**
     * The table now showing this column.
     */
    public void bindView(TableApi table) {
        // A spec has only one view. Binding it again redirects later changes, and the earlier view
        // stops receiving them.
        view = table;
    }

    private void changed() {
        // Before bindView, changes are only stored.
        if (view != null) {
            view.updateColumn(this);
        }
    }
}
