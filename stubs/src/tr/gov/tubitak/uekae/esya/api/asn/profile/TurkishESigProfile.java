// Stand-in for the e-signature library (tr.gov.tubitak.uekae.esya), which no registry serves: only the members this project calls (see README).
package tr.gov.tubitak.uekae.esya.api.asn.profile;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/** The signature policy profiles; P4_1 is the P4 profile's signature policy identifier. */
public enum TurkishESigProfile {
	P4_1("2.16.792.1.61.0.1.5070.3.3.1");

	public final ASN1ObjectIdentifier oid;

	TurkishESigProfile(String oid) {
		this.oid = new ASN1ObjectIdentifier(oid);
	}

	/** The policy document is not here: its hash is taken over the policy identifier. */
	public byte[] policyHash() {
		try {
			return MessageDigest.getInstance("SHA-256").digest(oid.getId().getBytes());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
