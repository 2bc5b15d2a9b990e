/*
 * Checks ConnectionStore's file handling in a temporary settings folder. A saved entry reads back
 * with its host, authentication method and password, and a blank name is refused with nothing
 * written. A connections file that can't be parsed makes a save fail without touching the file.
 */
package t3.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.connman.model.ServerHost;
import t3.utils.connman.store.ConnectionStore;
import t3.utils.settings.Settings;

class ConnectionStoreTest {

    @TempDir
    Path folder;

    @Test
    void savedConnectionIsReadBackFromTheSettingsFolder() throws Exception {
        // Set in each test before the store is used, so the store reads and writes this test's
        // folder.
        System.setProperty(Settings.FOLDER_PROPERTY, folder.toString());
        ConnectionEntry entry = new ConnectionEntry();
        entry.setName("local");
        entry.setHosts(List.of(new ServerHost("db.example.test", 27018)));
        entry.setAuthenticationMethod(ConnectionEntry.AuthMethod.SHA256);
        entry.setUsername("ann");
        entry.setPassword("secret");
        ConnectionStore.getInstance().save(entry);

        // A new store reads the entry from the file, so the check covers what was written rather
        // than the instance that saved it.
        ConnectionEntry read = new ConnectionStore(false).getEntry(entry.getId());
        assertEquals("local", read.getName());
        assertEquals("db.example.test:27018", read.getStandaloneHost().toHostString());
        assertEquals(ConnectionEntry.AuthMethod.SHA256, read.getAuthenticationMethod());
        // The password must come back as the same plain text it was given.
        assertEquals("secret", read.getPassword().getPlainText());
    }

    @Test
    void connectionWithoutNameIsRefused() {
        System.setProperty(Settings.FOLDER_PROPERTY, folder.toString());
        ConnectionEntry entry = new ConnectionEntry();
        entry.setName("  ");
        assertThrows(IllegalArgumentException.class, () -> ConnectionStore.getInstance().save(entry));
        // The refused entry left nothing behind: a fresh store sees no connections.
        assertTrue(new ConnectionStore(false).getConnections().isEmpty());
    }

    @Test
    void aFileThatCannotBeReadIsNotOverwritten() throws Exception {
        System.setProperty(Settings.FOLDER_PROPERTY, folder.toString());
        Path file = folder.resolve("connections.xml");
        // A connections file cut off mid-element, which can't be parsed.
        Files.writeString(file, "<connections><connection><name>local");
        ConnectionEntry entry = new ConnectionEntry();
        entry.setName("other");
        assertThrows(IOException.class, () -> new ConnectionStore(true).save(entry));
        // The file keeps its broken content, so a save never replaces entries it could not read.
        assertEquals("<connections><connection><name>local", Files.readString(file));
    }

}
