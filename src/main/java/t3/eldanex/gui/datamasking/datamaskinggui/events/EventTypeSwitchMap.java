/*
 * Declares a package-private class with no members, fields or methods.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.events;

class EventTypeSwitchMap {
}
