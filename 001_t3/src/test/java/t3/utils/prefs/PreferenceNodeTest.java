package t3.utils.prefs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PreferenceNodeTest {

    @Test
    void valuesPersistWithoutAnExplicitFlush(@TempDir Path folder) {
        Path file = folder.resolve("ExportWizard.prefs");
        PreferenceNode node = new PreferenceNode(file);
        node.put("lastFormat", "CSV");
        node.putBoolean("disableCursorTimeout", true);
        node.put("Name", 120);

        PreferenceNode reread = new PreferenceNode(file);
        assertEquals("CSV", reread.get("lastFormat", ""));
        assertTrue(reread.getBoolean("disableCursorTimeout", false));
        assertEquals(120, reread.get("Name", 80));
        assertEquals(80, reread.get("missing", 80));
    }
}
