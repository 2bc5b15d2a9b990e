package app.eldanex.gui;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;

import t3.utils.ToolbarIcon;
import t3.utils.analytics.UsageLogger;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionDescriptor;
import t3.utils.gui.Images;
import t3.utils.menus.MenuItemDecorator;

/**
 * Listens to a pressed action over the "Connect" item in the main UI. A press
 * on the arrow shows a drop down list of recent connections; any other press
 * starts the conventional connect action.
 */
class RecentConnectionsDropDownListener extends SelectionAdapter {

    final ToolBar toolBar;
    final AppContext owner;

    RecentConnectionsDropDownListener(AppContext owner, ToolBar toolBar) {
        this.owner = owner;
        this.toolBar = toolBar;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The click is logged before the branch, so both the arrow press and the direct connect
        // are counted.
        UsageLogger
            .INSTANCE
            .logClickOnToolbarIcon(ToolbarIcon.CONNECT.getId());
        // SWT.ARROW in the detail field means the drop-down arrow was pressed. Any other press
        // connects directly without showing the menu.
        if (event.detail != SWT.ARROW) {
            // the connection Connect hands back (the one open already, or a new one) is shown in the
            // tree, as the tree pane's Connect shows it
            Connection connection = owner.getConnectionManager().connect(true);
            if (connection != null) {
                owner.getView().getConnectionTree().updateView(true, connection);
            }
            return;
        }
        Menu menu = new Menu(owner.shell, SWT.POP_UP);
        // Null entries are dropped so that every descriptor below can be dereferenced.
        List<ConnectionDescriptor> recentConnections = owner
            .getConnectionManager()
            .getRecentConnections()
            .stream()
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
        // With no recent connections, a disabled placeholder item is shown so the menu is never
        // empty.
        if (recentConnections.isEmpty()) {
            MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
            menuItem.setText("No recent connections");
            menuItem.setEnabled(false);
        }
        else {
            for (ConnectionDescriptor connection : recentConnections) {
                MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
                menuItem.setText(connection.getDisplayName(true));
                menuItem.setImage(Images.getScaledImage(
                    connection.getType().getIconName(), 16, 16));
                if (connection.getDecoration() != null) {
                    MenuItemDecorator.decorate(menuItem, connection.getDecoration());
                }
                menuItem.addSelectionListener(new RecentConnectionItemListener(this, connection));
            }
        }
        Rectangle bounds = owner.connectItem.getBounds();
        // The menu opens at the left edge of the connect item, dropped below it by the item's
        // height plus SHELL_OFFSET. The point is in tool bar coordinates and is converted to
        // display coordinates next.
        Point pt = new Point(bounds.x, bounds.height + AppContext.SHELL_OFFSET);
        Point location = toolBar.toDisplay(pt);
        menu.setLocation(location.x, location.y);
        menu.setVisible(true);
    }

}
