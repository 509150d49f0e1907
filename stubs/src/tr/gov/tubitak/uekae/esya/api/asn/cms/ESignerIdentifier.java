// Stand-in for the e-signature library (tr.gov.tubitak.uekae.esya), which no registry serves: only the members this project calls (see README).
package tr.gov.tubitak.uekae.esya.api.asn.cms;

import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignerIdentifier;

public class ESignerIdentifier {
	private final SignerIdentifier id;

	public ESignerIdentifier(SignerIdentifier id) {
		this.id = id;
	}

	/** Null when the signer is named by its key identifier. */
	public IssuerAndSerialNumber getIssuerAndSerialNumber() {
		return id.isTagged() ? null : IssuerAndSerialNumber.getInstance(id.getId());
	}
}
