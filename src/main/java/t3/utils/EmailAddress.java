/*
 * Holds one email address and renders it either as plain text or as an HTML mailto anchor that
 * uses the address for both href and label.
 */
package t3.utils;

public class EmailAddress {

    private final String address;

    public EmailAddress(String address) {
        this.address = address;
    }

    public String toMailtoLink() {
        return "<a href=\"mailto:" + address + "\">" + address + "</a>";
    }

    @Override
    public String toString() {
        return address;
    }
}
