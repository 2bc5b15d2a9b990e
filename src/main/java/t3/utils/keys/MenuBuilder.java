package t3.utils.keys;

import java.util.LinkedHashMap;
import java.util.Map;

import t3.utils.actions.ActionId;

/** Collects what each action does in one view; {@link ShortcutRegistry} runs them on their shortcuts. */
public final class MenuBuilder {

    /**
     * Insertion order: when two actions share a shortcut, the one added first wins.
     */
    private final Map<ActionId, Runnable> handlers = new LinkedHashMap<>();

    /** The entry for an action; {@code execute} says what it does. */
    public Entry forAction(final ActionId action) {
        return new Entry(action);
    }

    Map<ActionId, Runnable> getHandlers() {
        return handlers;
    }

    /** One action of the builder. */
    public final class Entry {

        private final ActionId action;

        private Entry(final ActionId action) {
            this.action = action;
        }

        public MenuBuilder execute(final Runnable handler) {
            // Registering an action again replaces its handler and keeps its place.
            handlers.put(action, handler);
            return MenuBuilder.this;
        }
    }
}
