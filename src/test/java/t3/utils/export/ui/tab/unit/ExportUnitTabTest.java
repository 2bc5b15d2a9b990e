/*
 * Drives the export unit tab and the path field it uses. A helper builds a JSON unit for the
 * collection "orders/2024" and opens a tab on it with fixed settings. Through a callback, it
 * decides whether the clipboard may be taken. The tests check the default file target and its
 * validity, whether choosing the clipboard is refused or accepted depending on that callback and
 * how the unit's row then reads, and that a read-only path field still takes and reports a path.
 */
package t3.utils.export.ui.tab.unit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.export.ClipboardTarget;
import t3.utils.export.ExportJob;
import t3.utils.export.ExportSettings;
import t3.utils.export.FileTarget;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.ui.ExportSelection;
import t3.utils.export.ui.ExportUnitItem;
import t3.utils.export.unit.ExportUnit;
import t3.utils.export.unit.ExportUnitFactory;
import t3.utils.gui.PathField;

class ExportUnitTabTest {

    /**
     * JUnit injects a fresh folder for each test.
     */
    @TempDir
    Path folder;

    private ExportUnit open(Shell shell, String defaultFolder) {
        // The clipboard is free unless a test asks otherwise.
        return open(shell, defaultFolder, true);
    }

    private ExportUnit open(Shell shell, String defaultFolder, boolean clipboardFree) {
        // The collection name contains "/", the character the default file name must not keep.
        ExportUnit unit = ExportUnitFactory.createUnit(new CollectionSource(UUID.randomUUID(), "shop", "orders/2024"), ExportSelection.createJson());
        ExportSettings settings = new ExportSettings(defaultFolder, "_", false, "${exportSource}", false);
        // The callback taking another unit answers whether the clipboard may be taken. Every other
        // callback is a no-op or returns a fixed value.
        ExportUnitTab tab = ExportUnitTab.create(shell, unit, () -> { }, () -> { }, (other) -> clipboardFree, () -> settings, () -> 1, (closed) -> { });
        tab.setJob(new ExportJob(settings, List.of(unit)));
        tab.initialize();
        return unit;
    }

    @Test
    void aNewUnitGetsItsDefaultFileWhichIsInvalidWhileItsFolderIsMissing() {
        Shell shell = new Shell(Display.getDefault());
        try {
            ExportUnit unit = open(shell, folder.toString());
            // The source's name with the OS-reserved character replaced, then the format's extension.
            assertEquals(folder.resolve("shop.orders_2024.json"), unit.getTarget().getPath());
            assertTrue(unit.isTargetValid());

            // The same unit with a default folder that does not exist gets a target that is not
            // valid.
            assertFalse(open(shell, folder.resolve("missing").toString()).isTargetValid());
        } finally {
            shell.dispose();
        }
    }

    /**
     * Depth-first search for the first button with exactly this text, descending into nested
     * composites. Returns null if there is none.
     */
    private static Button button(Composite parent, String text) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Button && text.equals(((Button) child).getText())) {
                return (Button) child;
            }
            Button found = child instanceof Composite ? button((Composite) child, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    void theClipboardIsTakenOnlyWhenNoOtherUnitHoldsItAndTheUnitsRowSaysSo() {
        Shell shell = new Shell(Display.getDefault());
        try {
            ExportUnit refused = open(shell, folder.toString(), false);
            Button clipboard = button(shell, "Clipboard");
            clipboard.setSelection(true);
            clipboard.notifyListeners(SWT.Selection, new Event());
            // With the clipboard refused, the target stays a file, and the tab clears the
            // selection that was set by hand.
            assertTrue(refused.getTarget() instanceof FileTarget);
            assertFalse(clipboard.getSelection());

            // The first tab's controls are disposed, so the next search finds the new tab's button
            // and not the old one.
            for (Control child : shell.getChildren()) {
                child.dispose();
            }
            ExportUnit taken = open(shell, folder.toString(), true);
            clipboard = button(shell, "Clipboard");
            clipboard.setSelection(true);
            clipboard.notifyListeners(SWT.Selection, new Event());
            assertTrue(taken.getTarget() instanceof ClipboardTarget);
            // Once the unit holds the clipboard, its row shows "Clipboard" as its query text.
            assertEquals("Clipboard", new ExportUnitItem(1, taken).getQueryText());
        } finally {
            shell.dispose();
        }
    }

    @Test
    void aReadOnlyPathFieldWithHistoryShowsAndReportsAPathSetInIt() {
        Shell shell = new Shell(Display.getDefault());
        try {
            List<String> heard = new ArrayList<>();
            // Read-only with history. Every path the field reports is collected in heard, and the
            // supplier returns no value.
            PathField field = PathField.builder(shell, heard::add, () -> null).editable(false).showHistory(true).build();
            String path = folder.resolve("orders.json").toString();
            field.setPath(path);
            assertEquals(path, field.getPath());
            // Setting a path in a field that cannot be typed in still changes its value and
            // notifies the listener exactly once.
            assertEquals(List.of(path), heard);
        } finally {
            shell.dispose();
        }
    }
}
