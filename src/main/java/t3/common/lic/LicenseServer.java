/*
 * Posts a UTF-8 URL-encoded form to a path under the configured base and returns the raw reply
 * body for the caller to interpret. Each call builds and closes its own client, so calls share no
 * connection.
 */
package t3.common.lic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Calls to the licence server, whose base URL the system property t3.licence.server gives. There
 * is no default: without the setting every call fails. Proxy settings come from the system
 * properties. Any answer but 200 is a refusal and throws.
 */
public final class LicenseServer {

    /**
     * Used as both the connect timeout and the socket read timeout, so a slow server fails a call
     * after 15 seconds without data instead of hanging.
     */
    private static final int TIMEOUT_MILLIS = 15_000;

    private LicenseServer() {
    }

    public static byte[] post(String path, Map<String, String> form) throws IOException {
        String base = System.getProperty("t3.licence.server");
        if (base == null || base.isBlank()) {
            throw new IOException("No license server is set (system property t3.licence.server)");
        }
        // Trailing slashes are stripped before one is added, so a base ending in api// and the
        // path auth/start give api/auth/start.
        HttpPost post = new HttpPost(base.replaceAll("/+$", "") + "/" + path);
        List<NameValuePair> pairs = new ArrayList<>();
        form.forEach((name, value) -> pairs.add(new BasicNameValuePair(name, value)));
        post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
        post.setConfig(RequestConfig.custom().setConnectTimeout(TIMEOUT_MILLIS).setSocketTimeout(TIMEOUT_MILLIS).build());
        try (CloseableHttpClient client = HttpClients.createSystem();
             CloseableHttpResponse response = client.execute(post)) {
            int code = response.getStatusLine().getStatusCode();
            // A reply without an entity becomes an empty array, so a 200 with no body returns zero
            // bytes, not null.
            byte[] body = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
            if (code != 200) {
                throw new IOException("The license server refused the request (HTTP " + code + ")");
            }
            return body;
        }
    }
}
