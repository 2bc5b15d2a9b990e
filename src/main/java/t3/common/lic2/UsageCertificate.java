package t3.common.lic2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.time.Instant;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;

/**
 * The usage certificate the licence server issues for a signed-in account: an X.509 certificate
 * signed by the licence authority, whose extensions carry the CertParameter fields (strings as
 * UTF8String, flags as BOOLEAN, points in time as GeneralizedTime).
 */
public final class UsageCertificate {

    private final X509Certificate certificate;

    private UsageCertificate(X509Certificate certificate) {
        this.certificate = certificate;
    }

    /**
     * Reads a DER certificate and checks that the authority signed it; throws otherwise.
     */
    public static UsageCertificate read(byte[] der, PublicKey authority) throws GeneralSecurityException {
        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(der));
        // verify throws when the authority did not sign the certificate, so read never returns an
        // unverified one.
        certificate.verify(authority);
        return new UsageCertificate(certificate);
    }

    public byte[] getEncoded() throws GeneralSecurityException {
        return certificate.getEncoded();
    }

    private ASN1Primitive value(CertParameter parameter) {
        // getExtensionValue returns the extension value still wrapped in a DER OCTET STRING, hence
        // the unwrap before the inner value is parsed.
        byte[] extension = certificate.getExtensionValue(parameter.getOid().getId());
        if (extension == null) {
            return null;
        }
        try {
            return ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(extension).getOctets());
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /** The field as text, null when missing. */
    public String getString(CertParameter parameter) {
        ASN1Primitive value = value(parameter);
        // A field of another ASN.1 type, such as a BOOLEAN, also gives null here.
        return value instanceof ASN1String ? ((ASN1String) value).getString() : null;
    }

    /** False unless the field is present and true. */
    public boolean isTrue(CertParameter parameter) {
        ASN1Primitive value = value(parameter);
        return value instanceof ASN1Boolean && ((ASN1Boolean) value).isTrue();
    }

    /** The field as a point in time, null when missing or unreadable. */
    public Instant getInstant(CertParameter parameter) {
        ASN1Primitive value = value(parameter);
        // A malformed time string gives null, just like a missing field.
        try {
            return value instanceof ASN1GeneralizedTime ? ((ASN1GeneralizedTime) value).getDate().toInstant() : null;
        } catch (ParseException e) {
            return null;
        }
    }
}
