// Stand-in for the e-signature library (tr.gov.tubitak.uekae.esya), which no registry serves: only the members this project calls (see README).
package tr.gov.tubitak.uekae.esya.api.asn.cms;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.cms.Attribute;

public class EAttribute {
	private final Attribute attribute;

	public EAttribute(Attribute attribute) {
		this.attribute = attribute;
	}

	/** The DER encoding of the attribute's value at index. */
	public byte[] getValue(int index) throws IOException {
		return attribute.getAttrValues().getObjectAt(index).toASN1Primitive().getEncoded(ASN1Encoding.DER);
	}
}
