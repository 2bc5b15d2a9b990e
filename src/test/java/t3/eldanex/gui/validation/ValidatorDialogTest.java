/*
 * Opens ValidatorDialog without blocking on shop.orders in a fresh MongoServer. The test edits the
 * validator text and one combo, then presses OK. It then writes the dialog's Validation itself and
 * reads it back from the server to check the validator, level and action. The finally block
 * disposes the shell and stops the server even when an assertion fails.
 */
package t3.eldanex.gui.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoDatabase;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.model.ServerHost;

class ValidatorDialogTest {

    @Test
    void setsTheValidatorTheDialogWasGiven() throws Exception {
        MongoServer server = MongoStandIn.start();
        ConnectionEntry entry = new ConnectionEntry();
        entry.setName("stand-in");
        entry.setHosts(List.of(new ServerHost("127.0.0.1", server.getLocalAddress().getPort())));
        Connection connection = new Connection(entry);
        Shell shell = new Shell(Display.getDefault());
        try {
            MongoDatabase shop = connection.getDatabase("shop");
            shop.getCollection("orders").insertOne(new Document("total", 5));
            ValidatorDialog dialog = new ValidatorDialog(shell, connection, "shop");
            dialog.setCollectionName("orders");
            // The dialog starts from what the server holds now; with no validator, that shows as
            // "{}".
            dialog.setValidation(Validation.read(shop, "orders"));
            // With blocking off, open() returns at once so the test can drive the widgets.
            dialog.setBlockOnOpen(false);
            dialog.open();
            // The editing area is the first child of the shell's first child.
            Composite area = (Composite) ((Composite) dialog.getShell().getChildren()[0]).getChildren()[0];
            assertEquals("{}", find(area, Text.class).get(0).getText());
            find(area, Text.class).get(0).setText("{ \"total\": { \"$gte\": 0 } }");
            // Only the second combo changes; its entry at index 1 produces the saved action
            // "warn", while the level is expected to be "strict" without being touched.
            find(area, Combo.class).get(1).select(1);
            dialog.okPressed();

            // The Validation taken from the dialog after OK is written to the server here.
            dialog.getValidation().write(shop, "orders");
            Validation saved = Validation.read(shop, "orders");
            assertEquals(new Document("total", new Document("$gte", 0)), saved.validator);
            assertEquals("strict", saved.validationLevel);
            assertEquals("warn", saved.validationAction);
        } finally {
            shell.dispose();
            connection.close();
            server.shutdownNow();
        }
    }

    /**
     * Only direct children of the area are searched.
     */
    private static <T extends Control> List<T> find(Composite parent, Class<T> type) {
        return Arrays.stream(parent.getChildren()).filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }
}
