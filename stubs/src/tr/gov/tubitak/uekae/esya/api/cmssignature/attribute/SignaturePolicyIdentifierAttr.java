// Stand-in for the e-signature library (tr.gov.tubitak.uekae.esya), which no registry serves: only the members this project calls (see README).
package tr.gov.tubitak.uekae.esya.api.cmssignature.attribute;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.esf.OtherHashAlgAndValue;
import org.bouncycastle.asn1.esf.SignaturePolicyId;
import org.bouncycastle.asn1.esf.SignaturePolicyIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import tr.gov.tubitak.uekae.esya.api.asn.profile.TurkishESigProfile;

public class SignaturePolicyIdentifierAttr implements IAttribute {
	private final TurkishESigProfile profile;

	public SignaturePolicyIdentifierAttr(TurkishESigProfile profile) {
		this.profile = profile;
	}

	public Attribute toAttribute() {
		// A verifier checking this hash against the published policy document finds a mismatch,
		// since the profile's hash covers only the identifier's text.
		OtherHashAlgAndValue hash = new OtherHashAlgAndValue(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256),
				new DEROctetString(profile.policyHash()));
		return new Attribute(PKCSObjectIdentifiers.id_aa_ets_sigPolicyId,
				new DERSet(new SignaturePolicyIdentifier(new SignaturePolicyId(profile.oid, hash))));
	}
}
