package t3.utils.gui.reminder;

import t3.utils.prefs.PreferenceNode;
import t3.utils.prefs.PreferenceService;

/**
 * How many more times "Remind me later" may be chosen for a reminder of one version; kept in the
 * "reminders" preferences.
 */
public class RemindLaterState {

    private final PreferenceNode node = PreferenceService.getInstance().node("reminders");
    private final String key;
    private final int allowed;

    public RemindLaterState(String reminder, String version, int allowed) {
        // For example reminder "update" and version "2.1" give key "update.2.1", so each new
        // version starts with the full allowance.
        this.key = reminder + "." + version;
        this.allowed = allowed;
    }

    public int getRemindMeLaterCount() {
        // An unset key gives the full allowance.
        return node.get(key, allowed);
    }

    /**
     * Uses one "later"; with {@code never} the reminder is not offered again for this version.
     */
    public void remindMeLater(boolean never) {
        // Never below 0: 2 left becomes 1, 0 stays 0; never sets 0 at once.
        node.put(key, never ? 0 : Math.max(0, getRemindMeLaterCount() - 1));
    }
}
