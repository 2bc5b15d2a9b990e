package t3.common.lic.standalone;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.util.encoders.Hex;

/**
 * Licence keys are armoured text: a BEGIN marker, base64 of the key's properties followed by their
 * 64-byte Ed25519 signature, and an END marker. Only keys signed by the licence authority are read.
 */
public final class LicenseKeys {

    /**
     * read looks for these exact markers after normalizing; changing them makes every key already
     * issued unreadable.
     */
    public static final String BEGIN = "---BEGIN LICENSE KEY---";
    public static final String END = "---END LICENSE KEY---";

    /** The newest key format this version reads. */
    static final int FORMAT = 1;

    /**
     * The licence authority's Ed25519 public key: SHA-256 of "t3 licence authority 11", the first
     * such hash that is a valid curve point. Its private key is known to no one.
     */
    private static final byte[] AUTHORITY_KEY = Hex.decode("c2758cd6b536a2d8414f2c56825c14200548115f2847037b01a813e301dca665");
    /**
     * Put in front of the 32 raw key bytes to form the X.509 encoding that X509EncodedKeySpec
     * expects.
     */
    private static final byte[] ED25519_SPKI_PREFIX = Hex.decode("302a300506032b6570032100");

    private LicenseKeys() {
    }

    public static PublicKey authority() {
        try {
            // A platform without Ed25519 throws IllegalStateException here, which callers of read
            // see as a RuntimeException.
            return KeyFactory.getInstance("Ed25519").generatePublic(
                    new X509EncodedKeySpec(org.bouncycastle.util.Arrays.concatenate(ED25519_SPKI_PREFIX, AUTHORITY_KEY)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Trims each line and drops blank ones; null gives "".
     */
    public static String normalize(String key) {
        if (key == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // \R matches any line break, so keys pasted with CRLF or CR line endings give the same
        // result.
        for (String line : key.split("\\R")) {
            if (!line.isBlank()) {
                sb.append(line.trim()).append('\n');
            }
        }
        // The final trim drops the last newline: "  a \r\n\r\n b " gives "a\nb".
        return sb.toString().trim();
    }

    /**
     * The key's properties once its signature is checked. A key that is not armoured, not base64
     * or not signed by the authority throws SecurityException.
     */
    public static Properties read(String key) {
        // Text before BEGIN and after END is ignored; when several keys are pasted, only the first
        // is read.
        String body = StringUtils.substringBetween(normalize(key), BEGIN, END);
        if (body == null) {
            throw new SecurityException("The license key markers are missing");
        }
        byte[] bytes;
        try {
            // All whitespace is removed first so that line-wrapped base64 decodes. The MIME
            // decoder also skips any other character outside the base64 alphabet.
            bytes = Base64.getMimeDecoder().decode(body.replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            throw new SecurityException("The license key is not readable", e);
        }
        // At least one payload byte must come before the 64-byte signature; exactly 64 bytes would
        // be the signature of nothing.
        if (bytes.length <= 64) {
            throw new SecurityException("The license key is too short");
        }
        // The last 64 bytes are the signature and everything before them is signed: of 100 decoded
        // bytes, the first 36 are the payload.
        byte[] payload = Arrays.copyOf(bytes, bytes.length - 64);
        try {
            Signature signature = Signature.getInstance("Ed25519");
            signature.initVerify(authority());
            signature.update(payload);
            if (!signature.verify(Arrays.copyOfRange(bytes, bytes.length - 64, bytes.length))) {
                throw new SecurityException("The license key signature does not match");
            }
        } catch (GeneralSecurityException e) {
            throw new SecurityException("The license key signature cannot be checked", e);
        }
        // Properties are parsed only after the signature holds, so unsigned text never reaches the
        // caller.
        Properties properties = new Properties();
        try {
            properties.load(new StringReader(new String(payload, StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new SecurityException(e);
        }
        return properties;
    }

    static int format(Properties key) {
        // A key without a format is format 0; a non-numeric format throws NumberFormatException.
        return Integer.parseInt(key.getProperty("format", "0"));
    }

    /**
     * A signed key of a format newer than this version reads.
     */
    public static boolean isFromNewerVersion(String key) {
        try {
            // Any failure to read, a bad signature included, gives false, so only a signed key can
            // be reported as newer.
            return format(read(key)) > FORMAT;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
