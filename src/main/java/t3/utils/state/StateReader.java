package t3.utils.state;

import java.util.HashMap;

/**
 * The live objects (parent widget, window, ...) a restoring constructor needs besides the saved
 * state, given as name/value pairs.
 */
public class StateReader extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public StateReader(Object... namesAndValues) {
        // Names and values alternate. An odd last argument is dropped, and a name that is not a
        // String throws ClassCastException.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
    }

    public Object getArgument(String name) {
        return get(name);
    }

    public Object getValue(String name) {
        return get(name);
    }
}
