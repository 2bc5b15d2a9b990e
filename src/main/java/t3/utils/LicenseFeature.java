/*
 * Lists the features that are gated by edition. Each constant pairs the name users read with the
 * editions that enable it, and both are read back through the getters.
 */
package t3.utils;

import java.util.List;

/**
 * Features that only some editions enable. Enterprise enables everything Ultimate does.
 */
public enum LicenseFeature {
    /**
     * Only the four basic SQL features list Pro; every constant lists Ultimate and Enterprise.
     */
    SQL_QUERY("SQL Query", Edition.PRO, Edition.ULTIMATE, Edition.ENTERPRISE),
    SQL_EXPORT("SQL Export", Edition.PRO, Edition.ULTIMATE, Edition.ENTERPRISE),
    SQL_IMPORT("SQL Import", Edition.PRO, Edition.ULTIMATE, Edition.ENTERPRISE),
    SCHEMA_EXPLORER("Schema Explorer", Edition.PRO, Edition.ULTIMATE, Edition.ENTERPRISE),
    SQL_MIGRATION("SQL Migration", Edition.ULTIMATE, Edition.ENTERPRISE),
    ORACLE_DB("Oracle Migration", Edition.ULTIMATE, Edition.ENTERPRISE),
    SYBASE_DB("Sybase Migration", Edition.ULTIMATE, Edition.ENTERPRISE),
    DB2("DB2 Migration", Edition.ULTIMATE, Edition.ENTERPRISE),
    PYLO("Incremental Execution", Edition.ULTIMATE, Edition.ENTERPRISE),
    RESCHEMA("Reschema", Edition.ULTIMATE, Edition.ENTERPRISE),
    DATA_MASKING("Data Masking", Edition.ULTIMATE, Edition.ENTERPRISE),
    COMPARE_AND_SYNC("Compare and Sync", Edition.ULTIMATE, Edition.ENTERPRISE);

    private final String feature;
    private final List<Edition> enablingEditions;

    LicenseFeature(String feature, Edition... enablingEditions) {
        this.feature = feature;
        // List.of turns the varargs into an unmodifiable list, so callers of getEnablingEditions
        // cannot change a constant's editions; it also rejects null editions.
        this.enablingEditions = List.of(enablingEditions);
    }

    /** The feature's name as the user reads it. */
    public String getFeature() {
        return feature;
    }

    public List<Edition> getEnablingEditions() {
        return enablingEditions;
    }
}
