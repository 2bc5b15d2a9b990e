/*
 * Each test gets a new server and client, three orders in shop.orders, and an AggregationMenu
 * whose pipeline is a match on qty greater than 5 followed by a projection of item only. Tests
 * press the toolbar's Run item and spin the event loop until a result appears. HISTORY is static,
 * so it is shared by every menu and is cleared before it is counted.
 */
package t3.eldanex.gui.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;
import t3.common.lic.ui.Widgets;
import t3.utils.gui.TabLevel;

class AggregationMenuTest {

    private MongoServer server;
    private MongoClient client;
    private Shell shell;
    private AggregationMenu menu;

    @BeforeEach
    void open() {
        server = MongoStandIn.start();
        client = new MongoClient(new ServerAddress(server.getLocalAddress()));
        // The qty values 2, 7 and 9 mean the match keeps ink and pad and drops pen.
        client.getDatabase("shop").getCollection("orders").insertMany(List.of(new Document("item", "pen").append("qty", 2),
                new Document("item", "ink").append("qty", 7), new Document("item", "pad").append("qty", 9)));
        shell = new Shell();
        menu = new AggregationMenu(shell, client.getDatabase("shop").getCollection("orders"),
                List.of("{ $match: { qty: { $gt: 5 } } }", "{ $project: { _id: 0, item: 1 } }"));
    }

    @AfterEach
    void close() {
        shell.dispose();
        client.close();
        server.shutdownNow();
    }

    private void press(String text) {
        // The toolbar is the menu's first child, and every item whose text matches is fired.
        for (ToolItem item : ((org.eclipse.swt.widgets.ToolBar) menu.getChildren()[0]).getItems()) {
            if (item.getText().equals(text)) {
                item.notifyListeners(SWT.Selection, new Event());
            }
        }
    }

    private void choose(int index) {
        // select does not notify listeners, so a Selection event follows.
        menu.stageList.select(index);
        menu.stageList.notifyListeners(SWT.Selection, new Event());
    }

    @Test
    void runsTheTwoStagePipelineAndClearsItsHistory() {
        // Cleared first because HISTORY is static. One run must then add exactly one entry.
        AggregationMenu.HISTORY.clear();
        press("Run");
        // The result is filled while the event loop runs, so the test spins until it is non-empty.
        assertTrue(Widgets.spinUntil(() -> !menu.resultText.getText().isEmpty()));
        String result = menu.resultText.getText();
        // The projection removes qty and _id, so only the item names remain.
        assertTrue(result.contains("ink") && result.contains("pad") && !result.contains("pen") && !result.contains("qty"), result);
        assertEquals(1, AggregationMenu.HISTORY.size());

        // Queued before the listener runs because the confirmation dialog blocks. Pressing OK
        // confirms the clear.
        Widgets.whenShellOpens("Are you sure?", dialog -> Widgets.press(dialog, "OK"));
        new ClearHistoryListener(menu).widgetSelected(null);
        assertEquals(0, AggregationMenu.HISTORY.size());
    }

    @Test
    void choosingAStageEditsItAndRunsThePipelineUpToIt() {
        // List entry 1 shows the first stage: choosing it switches to STAGES and loads the match
        // text.
        choose(1);
        assertEquals(TabLevel.STAGES, menu.tabLevel);
        assertEquals("{ $match: { qty: { $gt: 5 } } }", menu.stageText.getText());
        menu.stageText.setText("{ $match: { qty: { $lt: 5 } } }");
        // Choosing entry 2 makes the second stage active, so entry i maps to stages.get(i - 1).
        choose(2);
        assertSame(menu.stages.get(1), menu.activeStage);
        choose(1);
        // Switching away and back keeps the edited text, so the edit was stored in the stage.
        assertEquals("{ $match: { qty: { $lt: 5 } } }", menu.stageText.getText());
        // The run goes only up to the chosen first stage. With qty less than 5 only pen matches,
        // and since no projection is applied, qty stays in the result.
        press("Run");
        assertTrue(Widgets.spinUntil(() -> menu.resultText.getText().contains("pen")));
        assertTrue(menu.resultText.getText().contains("\"qty\""));
    }

    @Test
    void aStageTypedIntoANewEditorIsItsPipeline() {
        // With no stages, the pipeline is empty. Text typed into the stage editor is parsed into a
        // single-stage pipeline.
        AggregationMenu empty = new AggregationMenu(shell, client.getDatabase("shop").getCollection("orders"), List.of());
        assertEquals(List.of(), empty.getPipeline());
        empty.stageText.setText("{ $match: { qty: { $gt: 5 } } }");
        assertEquals(List.of(Document.parse("{ $match: { qty: { $gt: 5 } } }")), empty.getPipeline());
    }
}
