package t3.utils.state;

import org.eclipse.swt.widgets.Control;

/**
 * An object whose state is saved to the settings folder and restored at the next start.
 */
public interface Stateful {

    StateHolder getState();

    /**
     * Saves this object's state from now on, under its state's type.
     */
    default void registerState() {
        // Registration calls getState to find the key.
        StateManager.getInstance().register(this);
    }

    /**
     * Saves the registered states now.
     */
    default void stateChanged() {
        // Writes every registered state to the file, not only this object's.
        StateManager.getInstance().save();
    }

    /**
     * Saves and restores the text of a child widget (a Combo, Text or ScriptEditor) with this object's state,
     * under the key.
     */
    default void registerSubordinate(Control widget, String key) {
        StateManager.registerSubordinate(this, widget, key);
    }

    /**
     * Puts the texts of the registered child widgets into the state.
     */
    default void saveSubordinates(StateHolder state) {
        StateManager.saveSubordinates(this, state);
    }

    /**
     * Gives the registered child widgets their texts from the state being restored.
     */
    default void restoreSubordinates() {
        StateManager.restoreSubordinates(this);
    }

    /**
     * Rebuilds an instance of the type from the state saved under its simple name, or returns
     * null when none was saved.
     */
    static Stateful restoreInstance(Class<? extends Stateful> type, StateReader reader) {
        // Lookup is by simple name, so two types with the same simple name share one saved state.
        StateHolder state = StateManager.getInstance().getHolder(type.getSimpleName());
        // A result of another type also gives null.
        return state == null ? null : StateManager.getInstance().restore(type, state, reader);
    }
}
