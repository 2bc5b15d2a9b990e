/*
 * Holds a fixed label and tool tip for each main tool bar button; the constants carry nothing
 * beyond these two strings.
 */
package t3.utils;

/**
 * Labels and tool tips of the main tool bar's buttons.
 */
public enum BtnName {
    CONNECT("Connect", "Connect to a server"),
    COLLECTION("Collection", "Open the selected collection"),
    INTELLISHELL("IntelliShell", "Open a shell for the selected database"),
    SQL("SQL", "Query the selected collection with SQL"),
    AGGREGATE("Aggregate", "Build an aggregation pipeline"),
    MAPREDUCE("Map-Reduce", "Run a map-reduce job"),
    COMPARE("Compare", "Compare and synchronise collections"),
    SCHEMA("Schema", "Analyse the schema of a collection"),
    RESCHEMA("Reschema", "Restructure collections"),
    TASKS("Tasks", "Show the scheduled tasks"),
    EXPORT("Export", "Export collections"),
    IMPORT("Import", "Import into collections"),
    DATAMASKING("Data Masking", "Mask fields of a collection"),
    SQLMIGRATION("SQL Migration", "Migrate between SQL and MongoDB"),
    USERS("Users", "Manage users"),
    ROLES("Roles", "Manage roles"),
    FEEDBACK("Feedback", "Send feedback");

    /**
     * The button label, separate from the constant's own name(): MAPREDUCE is labelled Map-Reduce.
     */
    private final String name;

    private final String toolTipText;

    BtnName(String name, String toolTipText) {
        this.name = name;
        this.toolTipText = toolTipText;
    }

    /**
     * Returns the label, not Enum.name(), so DATAMASKING gives Data Masking.
     */
    public String getName() {
        return name;
    }

    public String getToolTipText() {
        return toolTipText;
    }
}
