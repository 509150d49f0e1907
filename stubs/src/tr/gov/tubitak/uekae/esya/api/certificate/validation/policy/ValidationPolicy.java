// Stand-in for the e-signature library (tr.gov.tubitak.uekae.esya), which no registry serves: only the members this project calls (see README).
package tr.gov.tubitak.uekae.esya.api.certificate.validation.policy;

import java.security.cert.X509Certificate;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tr.gov.tubitak.uekae.esya.api.certificate.validation.find.certificate.trusted.TrustedCertificateFinder;
import tr.gov.tubitak.uekae.esya.api.common.ESYAException;

public class ValidationPolicy {
	private final FindingPolicy findingPolicy = new FindingPolicy();

	public FindingPolicy bulmaPolitikasiAl() {
		return findingPolicy;
	}

	/** The certificates that the policy's finders load, read anew each time. */
	public List<X509Certificate> trustedCertificates() throws ESYAException {
		List<X509Certificate> trusted = new ArrayList<X509Certificate>();
		for (Map.Entry<String, Map<String, Object>> finder : findingPolicy.finders)
			try {
				trusted.addAll(((TrustedCertificateFinder) Class.forName(finder.getKey()).getConstructor().newInstance())
						.findTrustedCertificates(finder.getValue()));
			} catch (Exception e) {
				throw new ESYAException("Güvenilir sertifikalar okunamadı: " + finder.getKey(), e);
			}
		return trusted;
	}

	/** The finders of trusted certificates, by class name, each with its parameters. */
	public static class FindingPolicy {
		private final List<Map.Entry<String, Map<String, Object>>> finders = new ArrayList<Map.Entry<String, Map<String, Object>>>();

		public void addTrustedCertificateFinder(String className, Map<String, Object> parameters) {
			finders.add(new SimpleEntry<String, Map<String, Object>>(className, parameters));
		}
	}
}
