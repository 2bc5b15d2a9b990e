/*
 * Checks that a folder import saved as a Task comes back from disk with the same name, source path
 * and import unit. The task wraps an ExportJob holding one ArchiveImportUnit with its options,
 * file list and a target that has only a connection id. It is saved into a temporary settings
 * folder and read again through TaskDocument.load, and the read unit is compared field by field.
 */
package t3.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.tasks.TaskDocument;
import t3.utils.CommandArgument;
import t3.utils.export.ExportJob;
import t3.utils.export.formatoptions.FormatOptionsList;
import t3.utils.export.imports.ArchiveImportUnit;
import t3.utils.export.imports.ExportSource;
import t3.utils.settings.Settings;

class SavedImportTaskTest {

    @Test
    void aFolderImportSavedAsATaskIsReadBackWithItsUnits(@TempDir Path settings) throws Exception {
        System.setProperty(Settings.FOLDER_PROPERTY, settings.toString());
        try {
            // as BsonFolderImportTab.createTask builds it
            Path dump = settings.resolve("dump");
            // The options carry --drop and --db shop; the db value later comes back as the unit's
            // mapped database name.
            FormatOptionsList options = new FormatOptionsList(List.of(new CommandArgument("--drop")));
            options.addArgument(new CommandArgument("--db", "shop"));
            // The unit reads the dump/shop folder with a single listed file, orders.bson.
            ArchiveImportUnit unit = new ArchiveImportUnit(dump.resolve("shop"), options, List.of(dump.resolve("shop/orders.bson").toString()));
            UUID connectionId = UUID.randomUUID();
            // The target names only a connection id; the other parts are null.
            unit.setTarget(new ExportSource(connectionId, null, null, null));
            Task task = new Task("Nightly restore", new ExportJob(List.of(unit)).toSpec());
            task.setSourcePath(dump.toString());

            // save returns true on success, and getFile then gives the written file to load.
            assertTrue(task.save());
            Task read = (Task) TaskDocument.load(task.getFile());
            assertEquals("Nightly restore", read.getName());
            assertEquals(dump.toString(), read.getSourceName());
            ArchiveImportUnit readUnit = (ArchiveImportUnit) ((ExportJob) read.getSpec()).getUnits().get(0);
            // describe output is compared as a summary of the whole unit, alongside the separate
            // checks that follow.
            assertEquals(unit.describe(), readUnit.describe());
            assertEquals(dump.resolve("shop"), readUnit.getSource());
            assertEquals(connectionId, readUnit.getTargetSpec().getConnectionId());
            assertEquals("shop", readUnit.getCollectionMappings().get(0).getDatabaseName());
        } finally {
            // Cleared so later tests do not write into this temporary folder.
            System.clearProperty(Settings.FOLDER_PROPERTY);
        }
    }
}
