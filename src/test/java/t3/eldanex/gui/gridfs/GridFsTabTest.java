/*
 * In a single test, starts a server with MongoStandIn and points the settings folder at a
 * temporary directory. It creates a GridFsTab for the photos bucket in media, stores a file
 * written to disk, checks its name in the files collection and reads it back into a copy by the
 * returned id. The finally block disposes the shell, closes the connection and stops the server.
 */
package t3.eldanex.gui.gridfs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bson.types.ObjectId;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.model.ServerHost;
import t3.utils.ui.tabs.TabArea;

/** A GridFS bucket's tab stores a file into the bucket of the MongoDB stand-in and reads it back. */
class GridFsTabTest {

    @Test
    void storesAFileAndReadsItBack(@TempDir Path folder) throws Exception {
        System.setProperty("t3.settings.folder", folder.toString());
        MongoServer server = MongoStandIn.start();
        ConnectionEntry entry = new ConnectionEntry();
        entry.setHosts(List.of(new ServerHost("127.0.0.1", server.getLocalAddress().getPort())));
        Connection connection = new Connection(entry);
        Shell shell = new Shell(Display.getDefault());
        try {
            TabArea area = new TabArea(shell, SWT.NONE);
            // The bucket name photos is why the file metadata is read back from photos.files.
            GridFsTab tab = GridFsTab.create(area, () -> shell, connection, "media", "photos", area.createItem(area, false));
            tab.createContents();
            Path file = Files.writeString(folder.resolve("note.txt"), "stored in GridFS");

            ObjectId id = tab.store(file);
            // The bucket held nothing before, so the first metadata document is the one just
            // stored.
            assertEquals("note.txt", connection.getDatabase("media").getCollection("photos.files").find().first().getString("filename"));
            Path copy = folder.resolve("copy.txt");
            // The content is looked up by the id that store returned and written to the copy's
            // path.
            tab.read(id, copy);
            assertEquals("stored in GridFS", Files.readString(copy));
        } finally {
            shell.dispose();
            // The connection is closed before the server stops.
            connection.close();
            server.shutdownNow();
        }
    }
}
