/*
 * A label and a Choose button for the table an import reads. The button only calls the Listener.
 * The owner shows the result through showTable or clear.
 */
package t3.utils.export.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.sqlnosql.connection.SqlConnector;

/**
 * The table an import reads, with a button to choose it.
 */
public class SourceTableSelector extends Composite {

    /** What the selector's button asks for. */
    public interface Listener {
        void chooseTable();
    }

    private final Label name;

    public SourceTableSelector(Composite parent, Listener listener) {
        super(parent, SWT.NONE);
        // Two columns: the label takes the spare width and the button sits at its right.
        setLayout(new GridLayout(2, false));
        name = new Label(this, SWT.NONE);
        name.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Button choose = new Button(this, SWT.PUSH);
        choose.setText("Choose...");
        choose.addListener(SWT.Selection, e -> listener.chooseTable());
        // Starts by showing that no table is selected.
        clear();
    }

    public void showTable(String database, String schema, String table) {
        String qualifier = SqlConnector.qualifiedName(database, schema);
        // An empty qualifier shows the bare table name; otherwise qualifier and table are joined
        // by a dot, so qualifier q with table orders shows q.orders.
        name.setText(qualifier.isEmpty() ? table : qualifier + "." + table);
        // Relayout so the label's width fits the new text.
        layout(true);
    }

    public void clear() {
        name.setText("No table selected");
        layout(true);
    }
}
