// Stand-in for the e-signature library (tr.gov.tubitak.uekae.esya), which no registry serves: only the members this project calls (see README).
package tr.gov.tubitak.uekae.esya.api.crypto.alg;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;

public enum DigestAlg {
	SHA256("SHA-256", NISTObjectIdentifiers.id_sha256);

	public final String jcaName;
	public final ASN1ObjectIdentifier oid;

	DigestAlg(String jcaName, ASN1ObjectIdentifier oid) {
		this.jcaName = jcaName;
		this.oid = oid;
	}
}
