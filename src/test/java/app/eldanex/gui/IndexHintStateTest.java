/*
 * Checks that an index hint survives a restart through state.xml. A composite is built with the
 * settings folder pointed at one temporary directory, given a hint, and told its state changed.
 * That file is copied into a second folder, the property is moved there, and a fresh composite
 * must report the same hint.
 */
package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import org.bson.BsonString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.settings.Settings;

/** An index hint chosen in one run is shown again in the next: saved to state.xml, restored from it. */
class IndexHintStateTest {

    @Test
    void theChosenIndexIsRestoredInTheNextRun(@TempDir Path firstRun, @TempDir Path nextRun) throws Exception {
        Supplier<List<String>> indexNames = () -> List.of("_id_", "by_name", "by_date");
        Shell shell = new Shell(Display.getDefault());
        try {
            // Set before create, so the composite built next reads and writes its state in
            // firstRun.
            System.setProperty(Settings.FOLDER_PROPERTY, firstRun.toString());
            IndexHintComposite chosen = IndexHintComposite.create(shell, SWT.NONE, indexNames);
            chosen.setHint(new BsonString("by_date"));
            // The copy below expects state.xml to exist in firstRun once this call returns.
            chosen.stateChanged();

            Files.copy(firstRun.resolve("state.xml"), nextRun.resolve("state.xml"));
            System.setProperty(Settings.FOLDER_PROPERTY, nextRun.toString());
            IndexHintComposite restored = IndexHintComposite.create(shell, SWT.NONE, indexNames);

            assertEquals(Optional.of(new BsonString("by_date")), restored.getHintValue());
        } finally {
            shell.dispose();
            // Cleared so later tests do not inherit either temporary folder.
            System.clearProperty(Settings.FOLDER_PROPERTY);
        }
    }
}
