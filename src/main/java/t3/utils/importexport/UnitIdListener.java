/*
 * Callback receiving a unit's previous and new UUID.
 */
package t3.utils.importexport;

import java.util.UUID;

public interface UnitIdListener {
    void handleUnitIdChanged(UUID oldId, UUID newId);
}
