// Stand-in for the e-signature library (tr.gov.tubitak.uekae.esya), which no registry serves: only the members this project calls (see README).
package tr.gov.tubitak.uekae.esya.api.certificate.validation.find.certificate.trusted;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The certificate files (PEM or DER) in folder "dizin"; a missing folder gives none. */
public class TrustedCertificateFinderFromFileSystem implements TrustedCertificateFinder {
	public List<X509Certificate> findTrustedCertificates(Map<String, Object> parameters) {
		List<X509Certificate> certificates = new ArrayList<X509Certificate>();
		File[] files = new File((String) parameters.get("dizin")).listFiles();
		for (File file : files == null ? new File[0] : files)
			try (InputStream in = new FileInputStream(file)) {
				certificates.add((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in));
			} catch (Exception e) {
				// not a certificate file
			}
		return certificates;
	}
}
