/*
 * Holds one named, typed field value with its last-modified instant and a map of SQL ids, and
 * converts it to and from a Map in which the value is AES-CBC encrypted. toMap encodes the value
 * as UTF-8, encrypts it under a fresh random 16-byte IV and stores that IV next to the ciphertext.
 * fromMap reads the IV back, decrypts and decodes the value, and restores the stored timestamp
 * through the private constructor. Both directions use the one static key, so a map can only be
 * read back with that same key. describe and toString show the value in plain text.
 */
package t3.utils.importexport;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.pmw.tinylog.Logger;

import t3.utils.document.FieldType;

public class EncryptedField {
    // 256-bit AES key
    private static final byte[] aesKey = new byte[32];
    private String fieldName;
    private String fieldValue;
    private FieldType fieldType;
    private Instant lastModified;
    private Map sqlIds;

    /**
     * Stamps the field with the current instant; only fromMap keeps an earlier timestamp.
     */
    public EncryptedField(String fieldName, String fieldValue, FieldType fieldType, Map sqlIds) {
        this(fieldName, fieldValue, fieldType, Instant.now(), sqlIds);
    }

    private EncryptedField(String fieldName, String fieldValue, FieldType fieldType, Instant lastModified, Map sqlIds) {
        this.fieldName = fieldName;
        this.fieldValue = fieldValue;
        this.fieldType = fieldType;
        this.lastModified = lastModified;
        this.sqlIds = sqlIds;
    }

    public String getFieldName() {
        return this.fieldName;
    }

    public String getFieldValue() {
        return this.fieldValue;
    }

    public FieldType getFieldType() {
        return this.fieldType;
    }

    public Instant getLastModified() {
        return this.lastModified;
    }

    public Map getSqlIds() {
        return this.sqlIds;
    }

    /**
     * Each call draws a new IV, so two calls on the same field give different ciphertexts. The IV
     * must travel with the ciphertext because decrypt needs it. lastModified is written as an
     * ISO-8601 string, which Instant.parse in fromMap reads back.
     */
    public Map toMap() {
        HashMap retval = new HashMap();
        SecureRandom rg = new SecureRandom();
        byte[] iv = new byte[16];
        rg.nextBytes(iv);
        retval.put("pyloFieldName", this.fieldName);
        // If encryption fails, the stored value is an empty byte array, which decrypt later turns
        // into an empty string.
        retval.put("pyloFieldValue", this.encrypt(this.fieldValue.toCharArray(), iv));
        retval.put("pyloFieldType", this.fieldType.getMongoTypeId());
        retval.put("lastModified", this.lastModified.toString());
        retval.put("iv", iv);
        retval.put("sqlIds", this.sqlIds);
        return retval;
    }

    /**
     * Expects the keys and types toMap writes: byte arrays for "iv" and the value, an Integer type
     * id and a String timestamp. An entry of another type fails the cast with ClassCastException.
     */
    public static EncryptedField fromMap(Map map) {
        byte[] iv = (byte[])map.get("iv");
        String fieldName = (String)map.get("pyloFieldName");
        String fieldValue = String.valueOf(decrypt((byte[])map.get("pyloFieldValue"), iv));
        FieldType fieldType = FieldType.fromMongoTypeId((Integer)map.get("pyloFieldType"));
        Instant lastModified = Instant.parse((String)map.get("lastModified"));
        Map sqlIds = (Map)map.get("sqlIds");
        return new EncryptedField(fieldName, fieldValue, fieldType, lastModified, sqlIds);
    }

    public String describe() {
        // Formats the instant in the system default zone with the SHORT English style, then
        // appends the quoted name and the plain value.
        String retval = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT).withLocale(Locale.ENGLISH).format(this.lastModified.atZone(ZoneId.systemDefault()));
        retval = retval + ". \"" + this.fieldName + "\" : " + this.fieldValue;
        return retval;
    }

    @Override
    public String toString() {
        String retval = "field name: " + this.fieldName;
        retval = retval + "; field value: " + this.fieldValue;
        retval = retval + "; last modified: " + this.lastModified;
        return retval;
    }

    /**
     * Copies only bb.limit() bytes because the encoder's backing array can be larger than its
     * content; for example "é" yields exactly 2 bytes.
     */
    private byte[] encodeUtf8(char[] text) {
        ByteBuffer bb = StandardCharsets.UTF_8.encode(CharBuffer.wrap(text));
        byte[] bytes = new byte[bb.limit()];
        bb.get(bytes);
        return bytes;
    }

    /**
     * Copies only cb.limit() chars for the same reason as encodeUtf8.
     */
    private static char[] decodeUtf8(byte[] bytes) {
        CharBuffer cb = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(bytes));
        char[] chars = new char[cb.limit()];
        cb.get(chars);
        return chars;
    }

    private byte[] encrypt(char[] obf, byte[] iv) {
        if (obf == null) {
            return new byte[0];
        } else {
            byte[] unencodedText = null;

            try {
                SecretKeySpec newKey = new SecretKeySpec(aesKey, "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // Mode 1 is Cipher.ENCRYPT_MODE. PKCS5 padding rounds the output up to the next
                // multiple of 16 bytes: 5 bytes of text give 16, and 16 bytes give 32.
                cipher.init(1, newKey, new IvParameterSpec(iv));
                unencodedText = this.encodeUtf8(obf);
                return cipher.doFinal(unencodedText);
            } catch (NoSuchPaddingException | NoSuchAlgorithmException | IllegalBlockSizeException | InvalidKeyException | BadPaddingException | NoClassDefFoundError | InvalidAlgorithmParameterException e) {
                Logger.error(e, "Failed to encrypt PYLO field value");
            } finally {
                // wipe the plain text bytes
                if (unencodedText != null) {
                    // Runs after doFinal has produced the ciphertext, so the UTF-8 copy is zeroed
                    // on success and on failure alike.
                    Arrays.fill(unencodedText, (byte)0);
                }

            }

            return new byte[0];
        }
    }

    /**
     * Null or empty input yields an empty char array without touching the cipher. On a caught
     * failure the error is logged and null is returned, because cipherText is never set.
     */
    private static char[] decrypt(byte[] encrypted, byte[] iv) {
        if (encrypted != null && encrypted.length != 0) {
            byte[] unencrypted = null;
            char[] cipherText = null;

            try {
                SecretKeySpec newKey = new SecretKeySpec(aesKey, "AES");
                Cipher decryptionCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // Mode 2 is Cipher.DECRYPT_MODE; the key and IV must be the ones used by encrypt.
                decryptionCipher.init(2, newKey, new IvParameterSpec(iv));
                unencrypted = decryptionCipher.doFinal(encrypted);
                cipherText = decodeUtf8(unencrypted);
            } catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | InvalidKeyException | BadPaddingException | IllegalArgumentException | ExceptionInInitializerError | NoClassDefFoundError | InvalidAlgorithmParameterException e) {
                Logger.error(e, "Failed to decrypt PYLO field value");
            } finally {
                if (unencrypted != null) {
                    Arrays.fill(unencrypted, (byte)0);
                }

            }

            return cipherText;
        } else {
            return "".toCharArray();
        }
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof EncryptedField)) {
            return false;
        } else {
            EncryptedField otherCast = (EncryptedField)other;
            // sqlIds takes no part in equality; two fields differing only in their SQL ids are
            // equal.
            return Objects.equals(this.fieldName, otherCast.fieldName) && Objects.equals(this.fieldValue, otherCast.fieldValue) && Objects.equals(this.fieldType, otherCast.fieldType) && Objects.equals(this.lastModified, otherCast.lastModified);
        }
    }
}
