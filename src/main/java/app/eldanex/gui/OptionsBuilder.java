/*
 * Collects flags through chained calls such as new
 * OptionsBuilder().enableSaveGroup().enableFindGroup(). Each flag starts false as a Java field
 * default, and the resulting values are read straight from the public fields.
 */
package app.eldanex.gui;

/**
 * A chainable holder of eleven boolean options. Each enable method sets its flag and returns
 * this builder; nothing here ever clears a flag back to false.
 */
public class OptionsBuilder {

    /**
     * All flags are public and mutable, so callers can also set or clear them directly without the
     * enable methods.
     */
    public boolean saveGroup;

    public boolean editGroup;

    public boolean findGroup;

    public boolean flag4;

    public boolean copyGroup;

    public boolean exportGroup;

    public boolean importGroup;

    public boolean historyGroup;

    public boolean viewGroup;

    public boolean dataGroup;

    public boolean flag11;

    public OptionsBuilder enableSaveGroup() {
        saveGroup = true;
        return this;
    }

    public OptionsBuilder enableEditGroup() {
        editGroup = true;
        return this;
    }

    public OptionsBuilder enableFindGroup() {
        findGroup = true;
        return this;
    }

    public OptionsBuilder enableFlag4() {
        flag4 = true;
        return this;
    }

    public OptionsBuilder enableCopyGroup() {
        copyGroup = true;
        return this;
    }

    public OptionsBuilder enableExportGroup() {
        exportGroup = true;
        return this;
    }

    public OptionsBuilder enableImportGroup() {
        importGroup = true;
        return this;
    }

    public OptionsBuilder enableHistoryGroup() {
        historyGroup = true;
        return this;
    }

    public OptionsBuilder enableViewGroup() {
        viewGroup = true;
        return this;
    }

    public OptionsBuilder enableDataGroup() {
        dataGroup = true;
        return this;
    }

    public OptionsBuilder enableFlag11() {
        flag11 = true;
        return this;
    }
}
