/*
 * Parses a string into a java.net.URI and rethrows any URISyntaxException wrapped in an unchecked
 * RuntimeException.
 */
package t3.utils;

import java.net.URI;
import java.net.URISyntaxException;

public class UriUtils {

    public static URI parseUri(String uri) {
        try {
            return new URI(uri);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }
}
