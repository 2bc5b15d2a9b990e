package t3.utils.gui;

/**
 * The program's named fonts.
 */
public enum FontKey {
    /**
     * Bold, a little larger than the dialog font.
     */
    DIALOG_TITLE_MAIN_FONT
}
