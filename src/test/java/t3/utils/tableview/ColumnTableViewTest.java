/*
 * Checks on a real SWT shell that a column table built from column specs shows each row through
 * the specs' cell functions, keeps a header text exactly as given, and takes a column width from
 * the preference node set as its formatter. The settings folder property points at a JUnit
 * temporary folder for the test's duration and is cleared in finally, after the shell is disposed.
 */
package t3.utils.tableview;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.prefs.PreferenceNode;
import t3.utils.prefs.PreferenceService;
import t3.utils.settings.Settings;

class ColumnTableViewTest {

    @Test
    void showsTheItemsInTheSpecsColumnsWithTheKeptWidths(@TempDir Path settings) {
        System.setProperty(Settings.FOLDER_PROPERTY, settings.toString());
        Shell shell = new Shell(Display.getDefault());
        try {
            ColumnTableView view = ColumnTableView.create(shell, SWT.NONE, false);
            PreferenceNode widths = PreferenceService.getInstance().node("ColumnTableViewTest");
            // The test expects the width stored under "Field type" to reach the column whose
            // header is " Field\ntype ", so this key and that header must stay in step.
            widths.put("Field type", 150);
            view.setFormatter(widths);

            ColumnSpec name = new ColumnSpec("name", "Field", row -> ((String[]) row)[0]);
            ColumnSpec type = new ColumnSpec("type", " Field\ntype ", row -> ((String[]) row)[1]);
            view.setItems(List.of(new String[] { "a", "int" }, new String[] { "b", "string" }), List.of(name, type));

            Table table = view.getViewer().getTable();
            assertEquals(2, table.getColumnCount());
            assertEquals(" Field\ntype ", table.getColumn(1).getText());
            assertEquals("string", table.getItem(1).getText(1));
            // 150 is the width put into the preference node, not a width measured from the cell
            // texts.
            assertEquals(150, table.getColumn(1).getWidth());
            // getItemAt gives an Optional, and indexOfItem on the item it holds must give back the
            // same index 1.
            assertEquals(1, view.indexOfItem(view.getItemAt(1).get()));
        } finally {
            shell.dispose();
            System.clearProperty(Settings.FOLDER_PROPERTY);
        }
    }
}
