// Stand-in for the e-signature library (tr.gov.tubitak.uekae.esya), which no registry serves: only the members this project calls (see README).
package tr.gov.tubitak.uekae.esya.api.certificate.validation.find.certificate.trusted;

import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

public interface TrustedCertificateFinder {
	List<X509Certificate> findTrustedCertificates(Map<String, Object> parameters) throws Exception;
}
