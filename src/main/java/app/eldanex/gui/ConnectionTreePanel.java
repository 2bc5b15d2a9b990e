package app.eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;

import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.WidgetFactory;
import t3.utils.connman.Connection;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.tree.ConnectionTreeContentProvider;
import t3.utils.tree.ConnectionLabelProvider;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.NodeTreeViewer;

/**
 * Connection panel: a tool bar of connect and disconnect actions above a tree that shows one node
 * per open connection. The tool bar buttons are enabled or disabled to match the tree's current
 * selection.
 */
public class ConnectionTreePanel {

    /**
     * The tree viewer to render {@link ConnectionNode} objects.
     */
    NodeTreeViewer treeViewer;

    /**
     * The flat list that holds data to be shown in the tree view.
     */
    final List<ConnectionNode> items = new ArrayList<>();

    /**
     * Connection selected on the first load by refreshIfChanged. It can be null, and then nothing
     * is selected.
     */
    private final Connection defaultConnection;
    /**
     * Receives the tree's structured selection every time the selection changes. This happens even
     * when the selection is empty.
     */
    private final Consumer<IStructuredSelection> selectionConsumer;

    /**
     * Tool bar item to open a new connection.
     */
    private ToolItem connectItem;

    /**
     * Tool bar item to disconnect selected connections.
     */
    private ToolItem disconnectItem;

    /**
     * Tool bar item to keep selected connections open but disconnect all other
     * connections.
     */
    private ToolItem disconnectOthersItem;

    /**
     * Tool bar item to disconnect all connections.
     */
    private ToolItem disconnectAllItem;

    /**
     * Create a connection tree panel composite.
     *
     * @param shell The parent composite.
     * @param multiSelect Whether to allow multiple selection.
     * @param mode The mode handed to the tree's content provider.
     * @param selectionConsumer A function to push selection changes to.
     * @param defaultConnection A default connection to select.
     */
    public ConnectionTreePanel(Composite shell, boolean multiSelect, int mode, Consumer<IStructuredSelection> selectionConsumer, Connection defaultConnection) {
        this.selectionConsumer = selectionConsumer;
        this.defaultConnection = defaultConnection;

        // The tool bar is created first so that it sits above the tree in the parent's layout. The
        // tree's listeners also use the tool items, so those items must exist before any selection
        // event fires.
        createToolBar(shell);
        createTree(shell, multiSelect, mode);
    }

    /**
     * Perform layout on and populate the tree panel's tool bar.
     *
     * @param parent Parent composite to draw on.
     */
    private void createToolBar(Composite parent) {
        ToolBar toolBar = WidgetFactory.TOOL_BAR.create(parent);

        connectItem = new ToolItem(toolBar, SWT.PUSH);
        connectItem.setText("Connect");
        connectItem.addSelectionListener(new ConnectSelectionListener(this));
        connectItem.setImage(IconRegistry.getImage(IconKey.Connect));

        new ToolItem(toolBar, SWT.SEPARATOR | SWT.VERTICAL);

        disconnectItem = new ToolItem(toolBar, SWT.PUSH);
        disconnectItem.setText("Disconnect");
        disconnectItem.setImage(IconRegistry.getImage(IconKey.Disconnect));
        disconnectItem.addSelectionListener(new DisconnectSelectedListener(this));

        disconnectOthersItem = new ToolItem(toolBar, SWT.PUSH);
        disconnectOthersItem.setText("Disconnect others");
        disconnectOthersItem.setImage(IconRegistry.getImage(IconKey.DisconnectOthers));
        disconnectOthersItem.addSelectionListener(new DisconnectOthersListener(this));

        disconnectAllItem = new ToolItem(toolBar, SWT.PUSH);
        disconnectAllItem.setText("Disconnect all");
        disconnectAllItem.setImage(IconRegistry.getImage(IconKey.DisconnectAll));
        disconnectAllItem.addSelectionListener(new DisconnectAllListener(this));

        // Nothing is selected yet, so the actions that need a selection start disabled.
        // "Disconnect all" stays enabled until updateView sees the list.
        disconnectItem.setEnabled(false);
        disconnectOthersItem.setEnabled(false);
    }

    /**
     * Populate the tree panel's tree.
     *
     * @param parent Parent composite to draw on.
     * @param multiSelect Whether to allow multiple selection.
     * @param dataAccessMode The mode handed to the tree's content provider.
     */
    private void createTree(Composite parent, boolean multiSelect, int dataAccessMode) {
        Composite treeComposite = new Composite(parent, SWT.NONE);
        treeComposite.setLayout(GridLayoutBuilder.fillDefaults().spacing(0, 0).margins(0, 0, 0, 0).create());
        // Raw style value 4 is passed as the alignment on both axes. With the size hint of
        // 600x300, this lets the tree area grow to fill the spare space.
        treeComposite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).hint(600, 300).create());

        Tree tree = null;
        if (multiSelect) {
            tree = WidgetFactory.MULTI_SELECTION_TREE.create(treeComposite);
        }
        else {
            tree = WidgetFactory.SINGLE_SELECTION_TREE.create(treeComposite);
        }
        tree.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).create());

        treeViewer = new ConnectionTreeViewer(tree);
        ConnectionTreeContentProvider cp = new ConnectionTreeContentProvider(treeViewer, dataAccessMode);
        treeViewer.setContentProvider(cp);
        ConnectionLabelProvider lp = new ConnectionLabelProvider();
        treeViewer.setLabelProvider(lp);
        treeViewer.setAutoExpandLevel(2);
        // Double-click only expands the first selected node. It never collapses it. A null or
        // empty selection is ignored.
        treeViewer.addDoubleClickListener($ -> {
            IStructuredSelection sel = (IStructuredSelection) $.getSelection();
            if (sel == null || sel.isEmpty()) {
                return;
            }
            treeViewer.setExpandedState(sel.getFirstElement(), true);
        });
        treeViewer.addSelectionChangedListener($ -> {
            onSelectionChanged();
        });
    }

    /**
     * Called by a containing UI component when it wishes to dispose the
     * connection tree (for example, when it is being closed).
     */
    public void dispose() {
        treeViewer.getTree().dispose();
    }

    /**
     * Load the list of active connections into the tree unless the tree already
     * shows it.
     */
    public void refreshIfChanged() {
        // The viewer's input is this same list object, so once reloadItems has run the check is
        // always true. Because of that, the registry is read only on the first call. Later changes
        // are picked up through updateView(true, ...).
        if (items.equals(treeViewer.getInput())) {
            return;
        }
        reloadItems();
        updateView(false, defaultConnection);
    }

    /**
     * Get the list of active connections and set it as the input of the
     * connections tree.
     */
    private void reloadItems() {
        // Adds to the list without clearing it first. This is only correct while the list is still
        // empty, which is the first-load case above.
        AppContext
            .getInstance()
            .getConnectionManager()
            .getConnections()
            .stream()
            .map(ConnectionNode::new)
            .forEach(items::add);
        treeViewer.setInput(items);
    }

    /**
     * Update the view by re-populating the list of connections shown in the
     * connection tree and/or selection.
     *
     * @param reloadItems Whether to re-populate the list of connections or not.
     * @param selectedConnection The connection to select in the tree.
     */
    final void updateView(boolean reloadItems, Connection selectedConnection) {
        if (reloadItems) {
            // The list is cleared and refilled in place, so the viewer's input keeps the same
            // object. That is why refresh is enough here and no setInput is needed.
            items.clear();
            AppContext
                .getInstance()
                .getConnectionManager()
                .getConnections()
                .stream()
                .map(ConnectionNode::new)
                .forEach(items::add);
            treeViewer.refresh();
        }
        treeViewer.getTree().setFocus();
        // Nodes are matched by connection equality. A null selectedConnection matches no node, so
        // nothing gets selected.
        ConnectionNode selectedConnNode = items
            .stream()
            .filter($ -> $.getConnection().equals(selectedConnection))
            .findFirst()
            .orElse(null);
        disconnectAllItem.setEnabled(!items.isEmpty());
        if (selectedConnNode != null) {
            disconnectItem.setEnabled(true);
            // "Disconnect others" needs at least one connection besides the selected one. For
            // example, with 2 items it is enabled and with 1 item it is disabled.
            disconnectOthersItem.setEnabled(items.size() > 1);
            // Selecting a node fires onSelectionChanged, which recomputes the button states from
            // the real selection.
            treeViewer.setSelection(new StructuredSelection(selectedConnNode));
        }
        else {
            disconnectItem.setEnabled(false);
            disconnectOthersItem.setEnabled(false);
        }
    }

    /**
     * Handle selection change events fired by the tree view. Ensures that tool
     * bar controls represent action choices that are valid for current tree
     * selection.
     */
    final void onSelectionChanged() {
        IStructuredSelection str = treeViewer.getStructuredSelection();
        // This local variable hides the field. It reads the viewer's input, which is null until
        // the first setInput call.
        List<ConnectionNode> items = (List<ConnectionNode>) treeViewer.getInput();
        disconnectAllItem.setEnabled(items != null && !items.isEmpty());
        if (str.isEmpty()) {
            disconnectItem.setEnabled(false);
            disconnectOthersItem.setEnabled(false);
        }
        else {
            disconnectItem.setEnabled(true);
            // Enabled only when some connection is left unselected. For example, with 3 items and
            // 2 selected it is enabled, and with 3 of 3 selected it is disabled.
            disconnectOthersItem.setEnabled(items.size() > str.size());
        }
        selectionConsumer.accept(str);
    }

}
