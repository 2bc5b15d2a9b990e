/*
 * Keeps one wrapping label per notice kind in a single grid column, reusing a kind's label for a
 * newer notice and disposing it on dismiss. After every change the strip is hidden, and excluded
 * from its parent's grid layout, whenever no label is left.
 */
package t3.eldanex.gui.commands;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The notification area: a strip of the main window with one line per notice. It takes no room
 * while it has none.
 */
public class DefaultCommandHandler extends Composite implements CommandHandler {

    private final Map<String, Label> lines = new LinkedHashMap<>();

    public DefaultCommandHandler(Composite parent, int style) {
        super(parent, style);
        setLayout(new GridLayout(1, false));
        setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        // Runs with no lines yet, so the strip starts hidden; the layout data must be set first
        // because showLines casts it to GridData.
        showLines();
    }

    @Override
    public void handle(Command command) {
        Label line = lines.get(command.getKind());
        if (line == null) {
            line = new Label(this, SWT.WRAP);
            line.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            lines.put(command.getKind(), line);
        }
        line.setText(command.getText());
        showLines();
    }

    @Override
    public void dismiss(String kind) {
        Label line = lines.remove(kind);
        // A kind with no shown notice is ignored without laying anything out again.
        if (line != null) {
            line.dispose();
            showLines();
        }
    }

    private void showLines() {
        boolean shown = !lines.isEmpty();
        ((GridData) getLayoutData()).exclude = !shown;
        setVisible(shown);
        // Lays out the parent and all its descendants again so the freed or claimed height takes
        // effect.
        getParent().layout(true, true);
    }
}
