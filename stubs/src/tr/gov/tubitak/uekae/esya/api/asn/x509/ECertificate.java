// Stand-in for the e-signature library (tr.gov.tubitak.uekae.esya), which no registry serves: only the members this project calls (see README).
package tr.gov.tubitak.uekae.esya.api.asn.x509;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.x500.X500Name;

public class ECertificate {
	private final X509Certificate certificate;

	public ECertificate(byte[] encoded) throws CertificateException {
		certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
	}

	public X509Certificate asX509Certificate() {
		return certificate;
	}

	public EName getSubject() {
		return new EName(X500Name.getInstance(certificate.getSubjectX500Principal().getEncoded()));
	}

	@Override
	public String toString() {
		return certificate.getSubjectX500Principal().toString();
	}
}
