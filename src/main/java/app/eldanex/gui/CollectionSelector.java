/*
 * Shows an import tab's current source or target as a clickable link, with a small down-triangle
 * label next to it that opens a one-item menu. Both the link and the menu item run the same change
 * callback. Dropping connection-tree nodes on the link passes the dragged selection as a list to
 * the drop callback. The link text comes from the text supplier on every refresh.
 */
package app.eldanex.gui;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.export.ExportHelper;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;

/**
 * The source or target picker of the import tabs: a link with the chosen connection, database and
 * collection that opens the tab's chooser, a menu with the same action, and a drop area for nodes
 * dragged from the connection tree.
 */
public class CollectionSelector extends Composite {

    final Link selectionLink;

    final Label menuAnchor;

    /**
     * Not set anywhere in this class.
     */
    boolean dragOver;

    /**
     * Read on every refresh, so the link always shows the supplier's current text.
     */
    private final Supplier<String> textSupplier;

    public CollectionSelector(Composite parent, ApplicableAction action, Supplier<String> textSupplier, Runnable onChange,
                              Consumer<List> onDrop) {
        super(parent, SWT.NONE);
        this.textSupplier = textSupplier;
        setLayout(GridLayoutBuilder.fillDefaults().create());
        setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        // A two-column row: the link takes the spare width and the menu label sits to its right.
        BoundComposite row = new BoundComposite(this, this, SWT.NONE);
        row.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).create());
        row.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

        selectionLink = new Link(row, SWT.NONE);
        selectionLink.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        selectionLink.addSelectionListener(new RunnableSelectionAdapter(this, onChange));

        menuAnchor = new Label(row, SWT.NONE);
        // The label shows the action's type followed by a down triangle, so it reads as a menu
        // that can be opened.
        menuAnchor.setText(action.getType() + " \u25be");
        Menu menu = new Menu(menuAnchor);
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(action.getType() + " " + action.getApplicableComponent());
        // This is the same change callback as the link's, so both routes open the same chooser.
        item.addSelectionListener(new RunnableSelectionAdapter(this, onChange));
        menuAnchor.addMouseListener(new MenuPopupMouseAdapter(this, menu));

        // The drop handler reads the selection from LocalSelectionTransfer, not from the event
        // data, and does nothing without a drop callback or a structured selection.
        new HighlightDropTarget(this, selectionLink, event -> {
            ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
            if (onDrop != null && selection instanceof IStructuredSelection) {
                onDrop.accept(((IStructuredSelection) selection).toList());
            }
        });
        // Nodes dragged from the connection tree come as the tree's selection.
        DropTarget target = (DropTarget) selectionLink.getData(DND.DROP_TARGET_KEY);
        // This relies on the HighlightDropTarget above having put a DropTarget on the link; its
        // transfers are copied and LocalSelectionTransfer is added last, so the existing transfers
        // still work.
        Transfer[] transfers = target.getTransfer();
        Transfer[] withSelection = new Transfer[transfers.length + 1];
        System.arraycopy(transfers, 0, withSelection, 0, transfers.length);
        withSelection[transfers.length] = LocalSelectionTransfer.getTransfer();
        target.setTransfer(withSelection);
        // Passing null shows the text with no tooltip.
        refresh(null);
    }

    /**
     * Shows the current choice again, with the target details the helper gives.
     */
    public void refresh(ExportHelper helper) {
        String text = textSupplier.get();
        // A single & would become a mnemonic and a < would be read as markup, so "a&b<c" is shown
        // as <a>a&&b&lt;c</a>; a null text gives an empty link.
        selectionLink.setText("<a>" + (text == null ? "" : text.replace("&", "&&").replace("<", "&lt;")) + "</a>");
        String description = helper == null ? null : helper.getDescription();
        // A null or empty description clears the tooltip rather than showing an empty one.
        selectionLink.setToolTipText(description == null || description.isEmpty() ? null : description);
        // Lays the composite out again, since the new text can change the link's width.
        layout(true);
    }
}
