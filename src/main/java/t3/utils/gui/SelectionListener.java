package t3.utils.gui;

/**
 * Marks a tab whose content follows what is selected in the program (no callback is defined).
 */
public interface SelectionListener {
}
