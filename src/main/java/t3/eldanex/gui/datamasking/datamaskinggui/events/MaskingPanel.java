/*
 * The tree viewer shows the field nodes of a MaskedFieldsView, with a field's array items and
 * sub-fields under virtual group nodes, and the row below edits the selected field. Selecting a
 * field fills the type combo with the node's value types in their list order, and choosing a type
 * shows that type's mapping in the method combo and value text. Apply builds a new TypeMapping for
 * the chosen type, replaces the node's mappings, and refreshes the tree so the Masking column
 * shows it. The type combo and the node's type list must keep the same order, since
 * selectedMapping finds the type by combo index.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.events;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedFieldsView;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingNode;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.TypeMapping;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.VirtualNode;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.VirtualType;
import t3.utils.export.ColumnType;
import t3.utils.export.csv.CsvTypeDetector;
import t3.utils.sqlexport.model.MongoType;

/**
 * The masking field tree of a collection, with the editor of the selected field's masking: for
 * each type its values had, a method and the value a replacement puts in.
 */
public class MaskingPanel extends Composite {

    private final TreeViewer viewer;
    private final Combo typeCombo;
    private final Combo methodCombo;
    private final Text valueText;
    private final Button applyButton;
    private MaskedFieldsView fieldsView;

    public MaskingPanel(Composite parent, MaskedFieldsView fieldsView) {
        super(parent, SWT.NONE);
        // Seven columns: the tree spans all of them on the first row, and the second row holds the
        // three labels, two combos, value text and button.
        setLayout(new GridLayout(7, false));

        // SINGLE selection, so the first selected element is the whole selection.
        viewer = new TreeViewer(this, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
        viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 7, 1));
        viewer.getTree().setHeaderVisible(true);
        viewer.setContentProvider(new FieldContentProvider());
        column("Field", 220, new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof VirtualNode) {
                    // Groups have no field of their own, so they are labeled by kind.
                    return ((VirtualNode) element).getVirtualType() == VirtualType.VIRTUAL_INDICES ? "[items]" : "{fields}";
                }
                return ((MaskingNode) element).getMongoField().getName();
            }

            @Override
            public Image getImage(Object element) {
                return element instanceof MaskingNode ? ((MaskingNode) element).getIcon() : null;
            }
        });
        column("Masking", 260, new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // Group nodes show no masking, as they have none of their own.
                return element instanceof MaskingNode ? String.join(", ", (Set<String>) ((MaskingNode) element).getMaskingMethods()) : "";
            }
        });
        viewer.getTree().addSelectionListener(new SelectionTrigger(this));

        new Label(this, SWT.NONE).setText("Type:");
        // Its item indexes match the selected node's type list; selectedMapping and setMasking
        // rely on this.
        typeCombo = new Combo(this, SWT.READ_ONLY);
        typeCombo.addListener(SWT.Selection, e -> showMapping());
        new Label(this, SWT.NONE).setText("Masking:");
        methodCombo = new Combo(this, SWT.READ_ONLY);
        // Items follow the enum order, so an item index equals the method's ordinal: showMapping
        // selects by ordinal and applyMasking reads values()[index].
        for (MaskingMethod method : MaskingMethod.values()) {
            methodCombo.add(method.toString());
        }
        new Label(this, SWT.NONE).setText("Value:");
        valueText = new Text(this, SWT.BORDER);
        valueText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        applyButton = new Button(this, SWT.PUSH);
        applyButton.setText("Apply");
        applyButton.addListener(SWT.Selection, e -> applyMasking());
        // Called last, once every widget exists, because it runs handleSelection, which touches
        // all of them.
        setFieldsView(fieldsView);
    }

    private void column(String title, int width, ColumnLabelProvider labels) {
        TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(labels);
    }

    public void setFieldsView(MaskedFieldsView fieldsView) {
        this.fieldsView = fieldsView;
        // The content provider reads the root node's children from this input; a null view gives
        // an empty tree.
        viewer.setInput(fieldsView);
        viewer.expandAll();
        handleSelection();
    }

    public TreeViewer getViewer() {
        return viewer;
    }

    /** The selected field node, or null. */
    public MaskingNode getSelectedNode() {
        Object selected = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
        // A selected group node gives null as well, so groups can't be edited.
        return selected instanceof MaskingNode ? (MaskingNode) selected : null;
    }

    /** Shows the masking of the field selected in the tree, type by type. */
    void handleSelection() {
        MaskingNode node = getSelectedNode();
        typeCombo.removeAll();
        if (node != null) {
            for (MongoType type : node.getMongoField().getMongoTypes()) {
                typeCombo.add(type.getFieldType().name());
            }
            // The first type is shown by default; on a node with no types the combo stays empty
            // and the row is disabled below.
            typeCombo.select(0);
        }
        // sized again for its new items (it was laid out empty)
        layout(new Control[] { typeCombo });
        boolean enabled = node != null && typeCombo.getItemCount() > 0;
        typeCombo.setEnabled(enabled);
        methodCombo.setEnabled(enabled);
        valueText.setEnabled(enabled);
        applyButton.setEnabled(enabled);
        // Runs even when the row is disabled, so the value text of the previously selected field
        // is emptied.
        showMapping();
    }

    private Optional<TypeMapping> selectedMapping() {
        MaskingNode node = getSelectedNode();
        // No field selected, or no type chosen (index -1 on an empty combo).
        if (node == null || typeCombo.getSelectionIndex() < 0) {
            return Optional.empty();
        }
        // Empty when the node has no mapping for the chosen type.
        return node.findMappingByType(node.getMongoField().getMongoTypes().get(typeCombo.getSelectionIndex()).getFieldType());
    }

    private void showMapping() {
        Optional<TypeMapping> mapping = selectedMapping();
        methodCombo.select(mapping.map(m -> m.getMaskingMethod().ordinal()).orElse(-1));
        Object value = mapping.map(m -> m.getTransformation().get("value")).orElse(null);
        valueText.setText(value == null ? "" : value.toString());
    }

    /** Sets the chosen method and value on the selected field for the chosen type. */
    public void setMasking(MaskingMethod method, String value) {
        MaskingNode node = getSelectedNode();
        Optional<TypeMapping> current = selectedMapping();
        // Only a type that already has a mapping can be changed here; a type without one gets
        // none.
        if (node == null || current.isEmpty()) {
            return;
        }
        // Collects the mappings of all the node's types; a mapping found under several types is
        // held once.
        Set<TypeMapping> mappings = new HashSet<>();
        for (MongoType type : node.getMongoField().getMongoTypes()) {
            node.findMappingByType(type.getFieldType()).ifPresent(m -> mappings.add((TypeMapping) m));
        }
        // Removes the current mapping object so the new one takes its place in the set.
        mappings.remove(current.get());
        // Keeps the type and the warn flag; for a method other than REPLACE the transformation
        // stays empty.
        TypeMapping mapping = TypeMapping.create(current.get().getMongoType(), method, current.get().isWarnWhenUnmasked());
        if (method == MaskingMethod.REPLACE) {
            // the value in the chosen type (a text that is not of the type stays text)
            Object typed = Arrays.stream(ColumnType.values()).filter(c -> c.type == current.get().getMongoType().getFieldType()).findFirst()
                .map(c -> CsvTypeDetector.parse(c, value).getSecond()).orElse(value);
            // Copied into a LinkedHashMap, which, unlike the map from Map.of, can be changed
            // later.
            mapping.setTransformation(new LinkedHashMap<>(Map.of("value", typed)));
        }
        mappings.add(mapping);
        // Replaces the node's mappings as a whole with the rebuilt set.
        node.setTypeMappings(mappings);
        node.initializeIgnoreFlags();
        // The Masking column re-reads the node's methods on refresh.
        viewer.refresh();
        // Shows the stored value, which for REPLACE may be the parsed form of the text typed in.
        showMapping();
    }

    private void applyMasking() {
        int index = methodCombo.getSelectionIndex();
        // No method chosen: nothing is applied.
        if (index < 0) {
            return;
        }
        setMasking(MaskingMethod.values()[index], valueText.getText());
    }

    /** Field nodes of the tree; a field's children sit under its item and sub-field groups. */
    private static final class FieldContentProvider extends ArrayContentProvider implements ITreeContentProvider {

        @Override
        public Object[] getElements(Object input) {
            // The top level lists the root node's children, not the root itself.
            return input == null ? new Object[0] : ((MaskedFieldsView) input).getRootNode().getChildren().toArray();
        }

        @Override
        public Object[] getChildren(Object element) {
            // Field nodes yield their groups and groups yield field nodes; any other element would
            // fail the VirtualNode cast.
            List children = element instanceof MaskingNode ? ((MaskingNode) element).getChildren() : ((VirtualNode) element).getChildren();
            return children.toArray();
        }

        @Override
        public Object getParent(Object element) {
            // No parent is reported; the tree is only walked downward from the input.
            return null;
        }

        @Override
        public boolean hasChildren(Object element) {
            // Builds the full children array to answer; for a group that copies its list.
            return getChildren(element).length > 0;
        }
    }
}
