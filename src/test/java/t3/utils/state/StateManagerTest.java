/*
 * Saves state to a file with one StateManager and reads it back with another, as in a new run.
 * PanelState is the "Panel" holder at version 2, and its restore builds a Panel from the stored
 * weights and the reader's arguments. The Panel constructor records what happens in the shared
 * events list, so the first test can check that an afterRestore action runs only after
 * construction ends. The second test nests states that can't be rebuilt and checks that they come
 * back as holders whose restore gives null, while their plain sibling and the outer state still
 * load.
 */
package t3.utils.state;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StateManagerTest {

    /** A saved panel: its holder rebuilds it with the value read from the file. */
    public static class PanelState extends StateHolder {
        private static final long serialVersionUID = 1L;

        public PanelState() {
        }

        public PanelState(Map<String, Object> values) {
            super(values);
        }

        @Override
        public int getCurrentVersion() {
            return 2;
        }

        @Override
        public String getType() {
            return "Panel";
        }

        @Override
        public Stateful restore(StateReader reader) {
            return new Panel(this, reader);
        }
    }

    /**
     * Static and shared; the first test asserts its whole contents, so only Panel's restoring
     * constructor may add to it.
     */
    static final List<String> events = new ArrayList<>();

    static class Panel implements Persistable {
        final List<Integer> weights;

        Panel(List<Integer> weights) {
            this.weights = weights;
        }

        Panel(PanelState state, StateReader reader) {
            // The stored weights are cast back without a check.
            this((List<Integer>) state.getValue("weights"));
            events.add("restored " + state.getVersion() + " for " + reader.getArgument("parent"));
            // Registered mid-constructor but expected after "constructed", so the action is
            // deferred until restoring is done.
            afterRestore(() -> events.add("after restore"));
            events.add("constructed");
        }

        @Override
        public StateHolder getState() {
            PanelState state = new PanelState();
            state.setValue("weights", weights);
            return state;
        }
    }

    @Test
    void savedStateIsRestoredInANewRun(@TempDir Path folder) {
        Path file = folder.resolve("state.xml");
        StateManager firstRun = new StateManager(file);
        firstRun.register(new Panel(new ArrayList<>(List.of(30, 70))));
        firstRun.save();

        StateManager secondRun = new StateManager(file);
        // The holder is looked up by its type "Panel"; the reader's parent argument shell and the
        // version 2 appear in the logged event.
        Panel panel = (Panel) secondRun.restore(Panel.class, secondRun.getHolder("Panel"), new StateReader("parent", "shell"));

        assertEquals(List.of(30, 70), panel.weights);
        assertEquals(List.of("restored 2 for shell", "constructed", "after restore"), events);
        // A file that doesn't exist yields no holder rather than an error.
        assertNull(new StateManager(folder.resolve("none.xml")).getHolder("Panel"));
    }

    @Test
    void nestedStatesThatCantBeReadBackCostNoOtherState(@TempDir Path folder) throws Exception {
        Path file = folder.resolve("state.xml");
        StateManager firstRun = new StateManager(file);
        PanelState session = new PanelState();
        // anonymous classes' states: no constructor to make the first with, the second's class gone in the next run
        session.setValue("states", new ArrayList<>(List.of(new PanelState() { }, new PanelState() { }, new PanelState())));
        // A lambda serves as the Persistable whose only state is this holder.
        firstRun.register(() -> session);
        firstRun.save();
        // Replaces the saved text StateManagerTest_-2 with a name no class has, so that entry
        // can't be loaded in the next run.
        Files.writeString(file, Files.readString(file).replace("StateManagerTest_-2", "StateManagerTest_-Gone"));

        // All three nested entries are still in the list; failures don't remove siblings or the
        // outer holder.
        List<?> states = (List<?>) new StateManager(file).getHolder("Panel").getValue("states");
        // Each unreadable entry restores to null instead of throwing.
        assertNull(((StateHolder) states.get(0)).restore(new StateReader()));
        assertNull(((StateHolder) states.get(1)).restore(new StateReader()));
        assertEquals(PanelState.class, states.get(2).getClass());
    }
}
