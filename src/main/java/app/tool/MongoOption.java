/*
 * Pairs each option the program emits with its literal flag and whether a value follows it, so
 * argument builders take the spelling and the value rule from one place.
 */
package app.tool;

/**
 * Command-line options of the MongoDB shells and tools that the program builds itself.
 */
public enum MongoOption {

    /**
     * The second argument is takesArgs: true means a value follows the flag, as with --host, and
     * false means the flag alone acts as a switch.
     */
    HOST("--host", true),
    AUTHENTICATION_DATABASE("--authenticationDatabase", true),
    AUTHENTICATION_MECHANISM("--authenticationMechanism", true),
    USERNAME("--username", true),
    PASSWORD("--password", true),
    /**
     * Every TLS option except --tlsInsecure has an SSL counterpart with the same role.
     */
    TLS("--tls", false),
    TLS_CA_FILE("--tlsCAFile", true),
    TLS_ALLOW_INVALID_CERTIFICATES("--tlsAllowInvalidCertificates", false),
    TLS_ALLOW_INVALID_HOSTNAMES("--tlsAllowInvalidHostnames", false),
    TLS_CERTIFICATE_KEY_FILE("--tlsCertificateKeyFile", true),
    TLS_CERTIFICATE_KEY_FILE_PASSWORD("--tlsCertificateKeyFilePassword", true),
    TLS_INSECURE("--tlsInsecure", false),
    SSL("--ssl", false),
    SSL_CA_FILE("--sslCAFile", true),
    SSL_ALLOW_INVALID_CERTIFICATES("--sslAllowInvalidCertificates", false),
    SSL_ALLOW_INVALID_HOSTNAMES("--sslAllowInvalidHostnames", false),
    SSL_PEM_KEY_FILE("--sslPEMKeyFile", true),
    SSL_PEM_KEY_PASSWORD("--sslPEMKeyPassword", true),
    RETRY_WRITES("--retryWrites", false),
    VERSION("--version", false);

    private final String flag;
    private final boolean takesArgs;

    MongoOption(String flag, boolean takesArgs) {
        this.flag = flag;
        this.takesArgs = takesArgs;
    }

    public String getFlag() {
        return flag;
    }

    public boolean takesArgs() {
        return takesArgs;
    }
}
