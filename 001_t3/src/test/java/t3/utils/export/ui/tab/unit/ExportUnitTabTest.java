package t3.utils.export.ui.tab.unit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.export.ExportJob;
import t3.utils.export.ExportSettings;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.ui.ExportSelection;
import t3.utils.export.unit.ExportUnit;
import t3.utils.export.unit.ExportUnitFactory;

class ExportUnitTabTest {

    @TempDir
    Path folder;

    private ExportUnit open(Shell shell, String defaultFolder) {
        ExportUnit unit = ExportUnitFactory.createUnit(new CollectionSource(UUID.randomUUID(), "shop", "orders/2024"), ExportSelection.createJson());
        ExportSettings settings = new ExportSettings(defaultFolder, "_", false, "${exportSource}", false);
        ExportUnitTab tab = ExportUnitTab.create(shell, unit, () -> { }, () -> { }, (other) -> true, () -> settings, () -> 1, (closed) -> { });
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

            assertFalse(open(shell, folder.resolve("missing").toString()).isTargetValid());
        } finally {
            shell.dispose();
        }
    }
}
