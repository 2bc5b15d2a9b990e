/*
 * Wraps one SWT table column together with the field name it was created for. Width and header
 * text pass straight through to that column, and its resize and header-click events become
 * ColumnListener calls.
 */
package t3.utils.table;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A column of a {@link GridTable}: the table column and the field name it shows.
 */
public class GridColumn {

    private final TableColumn column;

    private final String name;

    GridColumn(TableColumn column, String name) {
        this.column = column;
        this.name = name;
    }

    public TableColumn getColumn() {
        return column;
    }

    public String getName() {
        return name;
    }

    public int getWidth() {
        return column.getWidth();
    }

    public void setWidth(int width) {
        column.setWidth(width);
    }

    public void setText(String text) {
        column.setText(text);
    }

    public void addColumnListener(ColumnListener listener) {
        // Each call adds one resize listener and one selection listener to the column, and none
        // are ever removed, so registering the same listener twice notifies it twice.
        column.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                listener.columnResized();
            }
        });
        column.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                listener.columnSelected();
            }
        });
    }
}
