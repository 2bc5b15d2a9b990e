package t3.eldanex.gui.grid;

/**
 * The documents grid's settings that the main window saves (AppContext.saveGridSettings). Nothing builds one yet.
 */
public class GridSettings {
}
