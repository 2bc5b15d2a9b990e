/*
 * Builds the SSLContext the Java driver uses for one connection entry. The entry's
 * certificate-authority mode chooses the trust managers: the certificates from a PEM file, the
 * platform's default trust, or an AcceptAny manager. A client certificate file, if set, is parsed
 * with Bouncy Castle into an in-memory key store. That store feeds a KeyManagerFactory unlocked
 * with the same password.
 */
package t3.utils.connman;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

import com.google.common.base.Strings;

/**
 * The TLS context of a connection entry for the Java driver, from the same settings the tools get
 * (app.tool.ConnectionArgs): the certificate authorities (a PEM file, the system's, or any
 * certificate accepted) and the client certificate (a PEM file with its key, the key optionally
 * under the entry's password).
 */
final class TlsSettings {

    private TlsSettings() {
    }

    static SSLContext createContext(ConnectionEntry entry) throws IOException, GeneralSecurityException {
        // Stays null for FROM_OS, and SSLContext.init then falls back to the platform's default
        // trust managers.
        TrustManager[] trust;
        switch (entry.getCertificateAuthorityMode()) {
            case FROM_FILE:
                KeyStore authorities = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with nulls creates an empty in-memory key store, which must happen
                // before any entry is added.
                authorities.load(null, null);
                int n = 0;
                try (var in = Files.newInputStream(Path.of(entry.getCaFile()))) {
                    for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                        // Every certificate in the file gets its own alias: ca0, ca1 and so on, in
                        // file order.
                        authorities.setCertificateEntry("ca" + n++, certificate);
                    }
                }
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init(authorities);
                trust = factory.getTrustManagers();
                break;
            case ACCEPT_ANY:
                trust = new TrustManager[] {new AcceptAny()};
                break;
            case FROM_OS:
            default:
                trust = null;
                break;
        }
        KeyManagerFactory keys = null;
        if (!Strings.isNullOrEmpty(entry.getClientCertificateFile())) {
            // With no password saved, an empty array is used both to decrypt the key and to
            // protect the key-store entry.
            char[] password = entry.hasClientCertificatePassword() ? entry.getClientCertificatePassword().getPlainText().toCharArray() : new char[0];
            KeyStore client = KeyStore.getInstance(KeyStore.getDefaultType());
            client.load(null, null);
            readClientCertificate(Path.of(entry.getClientCertificateFile()), password, client);
            keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The password must match the one used in setKeyEntry, or the factory cannot recover
            // the key.
            keys.init(client, password);
        }
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered; a null random source takes the
        // default one.
        context.init(keys == null ? null : keys.getKeyManagers(), trust, null);
        return context;
    }

    /** Puts the certificate chain and the private key of a PEM file into the key store. */
    private static void readClientCertificate(Path file, char[] password, KeyStore store) throws IOException, GeneralSecurityException {
        JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
        List<Certificate> chain = new ArrayList<>();
        PrivateKey key = null;
        // The file is read as ASCII text, with each PEM block parsed into its Bouncy Castle object
        // type.
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.US_ASCII); PEMParser parser = new PEMParser(reader)) {
            // All certificates are added to the chain in file order, so the client's own
            // certificate is expected first. With several keys the last one wins, and other PEM
            // types are skipped.
            for (Object item = parser.readObject(); item != null; item = parser.readObject()) {
                if (item instanceof X509CertificateHolder) {
                    chain.add(new JcaX509CertificateConverter().getCertificate((X509CertificateHolder) item));
                } else if (item instanceof PEMKeyPair) {
                    key = converter.getKeyPair((PEMKeyPair) item).getPrivate();
                } else if (item instanceof PEMEncryptedKeyPair) {
                    // An encrypted key in the traditional OpenSSL format, decrypted with the
                    // password.
                    key = converter.getKeyPair(((PEMEncryptedKeyPair) item).decryptKeyPair(new JcePEMDecryptorProviderBuilder().setProvider(new BouncyCastleProvider()).build(password))).getPrivate();
                } else if (item instanceof PrivateKeyInfo) {
                    key = converter.getPrivateKey((PrivateKeyInfo) item);
                } else if (item instanceof PKCS8EncryptedPrivateKeyInfo) {
                    try {
                        // An encrypted PKCS#8 key; a failure to decrypt it, such as a wrong
                        // password, becomes a GeneralSecurityException that names the file.
                        key = converter.getPrivateKey(((PKCS8EncryptedPrivateKeyInfo) item)
                                .decryptPrivateKeyInfo(new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(new BouncyCastleProvider()).build(password)));
                    } catch (Exception e) {
                        throw new GeneralSecurityException("Cannot decrypt the client certificate's key in " + file, e);
                    }
                }
            }
        }
        // Both a key and at least one certificate must be found, so a file with only one of them
        // is rejected.
        if (key == null || chain.isEmpty()) {
            throw new GeneralSecurityException("No certificate with its private key in " + file);
        }
        // Stored under the single alias client, with the password protecting the entry.
        store.setKeyEntry("client", key, password, chain.toArray(new Certificate[0]));
    }

    /** Trusts every server certificate (the entry's "accept any" authority setting). */
    private static final class AcceptAny implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
