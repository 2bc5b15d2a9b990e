package t3.common.account;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import t3.common.lic.LicenseServer;
import t3.common.lic.store.LicenseStore;

/**
 * One browser sign-in. The browser shows a login code; the code, sent with this session's state,
 * is exchanged at the licence server for the account's token, name and email.
 */
public class LoginSession {

    /**
     * Random for each sign-in. It is sent both when starting and with the code, which ties the
     * code to this session.
     */
    final String state = UUID.randomUUID().toString();
    /**
     * Completed only by a successful loginWithCode. A refused code leaves it pending, so another
     * code can still be tried.
     */
    final CompletableFuture<Void> completion = new CompletableFuture<>();

    /**
     * Completes once the server accepted the code and the account is stored; completes
     * exceptionally when the server refuses it or cannot be reached.
     */
    public CompletableFuture<Void> loginWithCode(String code) {
        return CompletableFuture.runAsync(() -> {
            try {
                Properties reply = new Properties();
                // The reply is read as Java properties: key=value lines for token, name and email.
                reply.load(new StringReader(new String(
                        LicenseServer.post("auth/token", Map.of("state", state, "code", code)), StandardCharsets.UTF_8)));
                String token = reply.getProperty("token");
                // A blank token counts as no token. Nothing is stored then.
                if (token == null || token.isBlank()) {
                    throw new IOException("The license server sent no account token");
                }
                LicenseStore store = LicenseStore.getInstance();
                // Name and email are stored before the token, so the token, which marks the
                // account as signed in, comes last.
                store.put(LicenseStore.ACCOUNT_NAME, reply.getProperty("name", ""));
                store.put(LicenseStore.ACCOUNT_EMAIL, reply.getProperty("email", ""));
                store.put(LicenseStore.ACCOUNT_TOKEN, token);
            } catch (IOException e) {
                throw new CompletionException(e);
            }
        }).whenComplete((v, e) -> {
            // A failure reaches only the returned future. The session's completion stays open.
            if (e == null) {
                completion.complete(null);
            }
        });
    }
}
