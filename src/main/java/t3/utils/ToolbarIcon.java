package t3.utils;

import java.util.Locale;

/**
 * Tool bar buttons, as named in usage events.
 */
public enum ToolbarIcon {
    CONNECT,
    RESCHEMA,
    USERS,
    ROLES;

    /**
     * Lower-cased with Locale.ROOT, so RESCHEMA gives "reschema" in every locale.
     */
    public String getId() {
        return name().toLowerCase(Locale.ROOT);
    }
}
