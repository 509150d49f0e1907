// Stand-in for the e-signature library (tr.gov.tubitak.uekae.esya), which no registry serves: only the members this project calls (see README).
package tr.gov.tubitak.uekae.esya.api.asn.x509;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

public class EName {
	private final X500Name name;

	public EName(X500Name name) {
		this.name = name;
	}

	public String getCommonNameAttribute() {
		RDN[] cn = name.getRDNs(BCStyle.CN);
		return cn.length == 0 ? null : IETFUtils.valueToString(cn[0].getFirst().getValue());
	}
}
