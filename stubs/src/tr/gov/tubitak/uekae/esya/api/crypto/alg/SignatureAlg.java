// Stand-in for the e-signature library (tr.gov.tubitak.uekae.esya), which no registry serves: only the members this project calls (see README).
package tr.gov.tubitak.uekae.esya.api.crypto.alg;

import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/** Names a signature algorithm; one that is not known here is named by its OID. */
public class SignatureAlg {
	private static final Map<ASN1ObjectIdentifier, String> NAMES = Map.of(
			PKCSObjectIdentifiers.sha1WithRSAEncryption, "RSA-with-SHA1",
			PKCSObjectIdentifiers.sha256WithRSAEncryption, "RSA-with-SHA256",
			PKCSObjectIdentifiers.sha384WithRSAEncryption, "RSA-with-SHA384",
			PKCSObjectIdentifiers.sha512WithRSAEncryption, "RSA-with-SHA512");

	private final String name;

	private SignatureAlg(String name) {
		this.name = name;
	}

	public static Pair<SignatureAlg, ASN1Encodable> fromAlgorithmIdentifier(AlgorithmIdentifier id) {
		return new Pair<>(new SignatureAlg(NAMES.getOrDefault(id.getAlgorithm(), id.getAlgorithm().getId())), id.getParameters());
	}

	public String getName() {
		return name;
	}

	public record Pair<A, B>(A first, B second) {
	}
}
