package app.eldanex.gui;

/**
 * What the Database and Index menus may do with the navigator's current selection; the navigator
 * (WindowState) fills it each time a menu opens.
 */
class DatabaseOptions {
    boolean canOpen;
    boolean canCopy;
    boolean canPaste;
    boolean canDuplicate;
    boolean canRename;
    boolean canCopyDatabase;
    boolean canPasteDatabase;
    boolean canDrop;
    boolean canRefresh;
    boolean canAlter;
    boolean canView;
    boolean canExport;
    boolean canImport;
    boolean canCopyIndex;
    boolean canCreateIndex;
    boolean hasProperties;
    boolean hasSubmenu;
    boolean multipleSelected;
}
