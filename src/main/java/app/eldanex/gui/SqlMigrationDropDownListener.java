/*
 * Handles the tool bar's migration item by branching on the event detail: a plain click runs the
 * to-SQL migration at once, while the drop-down arrow builds a pop-up menu offering both
 * directions.
 */
package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.tasks.schedule.TaskType;

/**
 * The tool bar's SQL Migration: its arrow offers the two directions, the button itself migrates
 * to SQL.
 */
class SqlMigrationDropDownListener extends SelectionAdapter {

    final AppContext owner;

    final ToolBar toolBar;

    SqlMigrationDropDownListener(AppContext owner, ToolBar toolBar) {
        this.owner = owner;
        this.toolBar = toolBar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Only an arrow click carries SWT.ARROW in detail; any other selection runs the default
        // direction and skips the menu.
        if (e.detail != SWT.ARROW) {
            owner.runAction(TaskType.MIGRATION_TO_SQL);
            return;
        }
        // A new menu is built on each arrow click, parented to the tool bar's shell.
        Menu menu = new Menu(toolBar.getShell(), SWT.POP_UP);
        MenuItem toSql = new MenuItem(menu, SWT.PUSH);
        toSql.setText("MongoDB to SQL Migration");
        toSql.addListener(SWT.Selection, event -> owner.runAction(TaskType.MIGRATION_TO_SQL));
        MenuItem fromSql = new MenuItem(menu, SWT.PUSH);
        fromSql.setText("SQL to MongoDB Migration");
        fromSql.addListener(SWT.Selection, event -> owner.runAction(TaskType.MIGRATION_FROM_SQL));
        // The item's bounds are relative to the tool bar, so its bottom-left corner is converted
        // to screen coordinates to drop the menu just below the button.
        Rectangle bounds = ((ToolItem) e.widget).getBounds();
        Point location = toolBar.toDisplay(bounds.x, bounds.y + bounds.height);
        menu.setLocation(location);
        menu.setVisible(true);
    }
}
