/*
 * Round-trips export jobs through their persisted forms. The first test saves a task holding three
 * kinds of unit (a JSON file export, a collection copy and a database dump) and loads it back. It
 * also checks that a file target marked invalid, with a raw path that is not a real folder, keeps
 * both after a map round trip. The second test writes a job of import units to a map and reads it
 * back.
 */
package t3.utils.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.AggregationOptions;

import t3.tasks.ExportTask;
import t3.tasks.TaskDocument;
import t3.utils.CommandArgument;
import t3.utils.export.formatoptions.FormatOptionsList;
import t3.utils.export.imports.ArchiveImportUnit;
import t3.utils.export.imports.ExportSource;
import t3.utils.export.source.AggregateQuerySource;
import t3.utils.export.source.DatabaseSource;
import t3.utils.export.source.FindQuerySource;
import t3.utils.export.target.CollectionRef;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.unit.CollectionExportUnit;
import t3.utils.export.unit.ExportUnit;
import t3.utils.export.unit.JsonExportUnit;
import t3.utils.export.unit.MongoDumpExportUnit;

class ExportJobTest {

    @Test
    void aSavedExportTaskLoadsBackWithItsUnitsAndAnInvalidTargetPathStaysInvalid(@TempDir Path settings) throws Exception {
        System.setProperty("t3.settings.folder", settings.toString());
        // A random id stands in for the connection. Units only refer to it, and no server is
        // contacted.
        UUID connection = UUID.randomUUID();
        JsonExportUnit json = new JsonExportUnit();
        json.setSource(new FindQuerySource(connection, "shop", "orders", "{qty: {$gt: 1}}", "{}", "{}", 0, 10));
        json.setTarget(FileTarget.of(settings.resolve("orders.json")));
        json.getTarget().setValid(false);
        // Set after the target is marked invalid. The restored unit must keep both the flag and
        // this unresolvable raw text.
        json.getTarget().setPath("<no folder>/orders.json");
        CollectionExportUnit copy = new CollectionExportUnit();
        copy.setSource(new AggregateQuerySource(connection, "shop", "orders", List.of(new Document("$match", new Document("qty", 2))),
                AggregationOptions.builder().build()));
        copy.setTarget(new ExportTarget(new CollectionRef(connection, "backup", "orders")));
        MongoDumpExportUnit dump = new MongoDumpExportUnit();
        dump.setSource(new DatabaseSource(connection, "shop"));
        dump.setTarget(ClipboardTarget.create(null));
        ExportJob job = new ExportJob(new ExportSettings(), List.of(json, copy, dump));

        // The task is given a copy of the job, while the assertions compare against the original.
        ExportTask task = ExportTask.of("nightly", job.copy());
        task.save();
        ExportJob loaded = ((ExportTask) TaskDocument.load(task.getFile())).getJob();

        assertEquals(job.getId(), loaded.getId());
        assertEquals(job.getUnits(), loaded.getUnits());
        // A second round trip straight through the unit's map, apart from the task file.
        ExportUnit restored = ExportUnit.fromMap(json.toMap());
        assertFalse(restored.isTargetValid());
        assertEquals("<no folder>/orders.json", restored.getTarget().getRawPath());
    }

    @Test
    void aJobOfImportUnitsIsWrittenToAMapAndReadBack(@TempDir Path dump) {
        // The unit reads from the "shop" folder under the temporary directory and carries a single
        // "--drop" argument.
        ArchiveImportUnit unit = new ArchiveImportUnit(dump.resolve("shop"), new FormatOptionsList(List.of(new CommandArgument("--drop"))), List.of());
        unit.setTarget(new ExportSource(UUID.randomUUID(), "shop", "orders", InsertionMode.ALWAYS_INSERT_WITH_NEW_ID));

        // A job built from the unit is turned into a map, and a new job is constructed from that
        // map. Its first unit is the one read back.
        ArchiveImportUnit read = (ArchiveImportUnit) new ExportJob(new ExportJob(List.of(unit)).toMap()).getUnits().get(0);

        // Compared through describe and the target name, not through equals.
        assertEquals(unit.describe(), read.describe());
        assertEquals(unit.getTargetName(), read.getTargetName());
    }
}
