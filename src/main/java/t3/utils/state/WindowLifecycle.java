package t3.utils.state;

/**
 * A top-level window whose layout is saved under its name.
 */
public interface WindowLifecycle extends Stateful {

    boolean canClose();

    String getWindowName();

    StateHolder getLayoutState();

    @Override
    default StateHolder getState() {
        // A window's state is its layout; StateManager keys it by window name, not by the state's
        // type.
        return getLayoutState();
    }
}
