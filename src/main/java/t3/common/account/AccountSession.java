package t3.common.account;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;

import t3.common.lic.LicenseServer;
import t3.common.lic.store.LicenseStore;

/**
 * The account signed in on this computer, kept in the licence store.
 */
public class AccountSession {

    /** Null when no account is signed in. */
    public AccountInfo getAccountInfo() {
        LicenseStore store = LicenseStore.getInstance();
        // The token alone decides the signed-in state. Name and email may be empty.
        if (store.get(LicenseStore.ACCOUNT_TOKEN) == null) {
            return null;
        }
        return new AccountInfo(store.get(LicenseStore.ACCOUNT_NAME), store.get(LicenseStore.ACCOUNT_EMAIL));
    }

    /**
     * Asks the licence server to start a sign-in for the session and opens the page it names in
     * the browser. The result completes when the session's login code has been accepted, and
     * completes exceptionally when the server refuses to start.
     */
    public CompletableFuture<Void> startLogin(LoginSession loginSession) {
        // The returned future follows the session's completion, which only loginWithCode
        // completes. When the start fails, the returned future fails and the session is never
        // awaited.
        return CompletableFuture.runAsync(() -> {
            try {
                // The reply body is the sign-in page address, trimmed of surrounding whitespace.
                String url = new String(LicenseServer.post("auth/start", Map.of("state", loginSession.state)),
                        StandardCharsets.UTF_8).trim();
                // Only http and https addresses are opened. Any other reply fails the future with
                // an IOException.
                if (!url.startsWith("https://") && !url.startsWith("http://")) {
                    throw new IOException("The license server sent no sign-in page");
                }
                // Handed to the SWT display thread. The background task does not wait for the
                // launch.
                Display.getDefault().asyncExec(() -> Program.launch(url));
            } catch (IOException e) {
                throw new CompletionException(e);
            }
        }).thenCompose(v -> loginSession.completion);
    }

    public void signOut() {
        LicenseStore store = LicenseStore.getInstance();
        // With the token cleared, getAccountInfo reports signed out. The usage certificate is
        // cleared with the account.
        store.put(LicenseStore.ACCOUNT_TOKEN, null);
        store.put(LicenseStore.ACCOUNT_NAME, null);
        store.put(LicenseStore.ACCOUNT_EMAIL, null);
        store.put(LicenseStore.USAGE_CERTIFICATE, null);
    }
}
