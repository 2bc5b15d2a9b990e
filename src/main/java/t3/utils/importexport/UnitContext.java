/*
 * Exposes a unit's UUID, an active flag and a changeable display name, and registers
 * UnitIdListener callbacks.
 */
package t3.utils.importexport;

import java.util.UUID;

public interface UnitContext {
    UUID getUnitId();

    boolean isActive();

    void setActive(boolean active);

    String getDisplayName();

    void setDisplayName(String displayName);

    void addUnitIdListener(UnitIdListener listener);

    void removeUnitIdListener(UnitIdListener listener);
}
