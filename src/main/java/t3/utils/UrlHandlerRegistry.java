/*
 * Installs one JVM-wide URL stream handler factory at class initialization, and that factory asks
 * every factory added through registerFactory for a handler. Because the JVM accepts only one such
 * factory, initialization throws an Error if one was already set.
 */
package t3.utils;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

public final class UrlHandlerRegistry {

    /**
     * Weak keys mean a factory referenced nowhere else may drop out of the registry; only the keys
     * matter, and the values are always null.
     */
    private static Map<URLStreamHandlerFactory, ?> handlerFactories = Collections.synchronizedMap(new WeakHashMap<>());
    static {
        // Asks every registered factory; the last non-null handler wins.
        URL.setURLStreamHandlerFactory(url -> {
            AtomicReference<URLStreamHandler> streamHandler = new AtomicReference<>();
            // WeakHashMap iteration order is unspecified, so the factory that answers last is not
            // necessarily the one registered last.
            handlerFactories.forEach((BiConsumer<URLStreamHandlerFactory, Object>) (f, v) -> {
                URLStreamHandler handler = f.createURLStreamHandler(url);
                if (handler != null) {
                    streamHandler.set(handler);
                }
            });
            // Null when no factory answers, which lets URL fall back to its built-in handlers.
            return streamHandler.get();
        });
    }

    public static void registerFactory(URLStreamHandlerFactory urlStreamHandlerFactory) {
        handlerFactories.put(urlStreamHandlerFactory, null);
    }
}
