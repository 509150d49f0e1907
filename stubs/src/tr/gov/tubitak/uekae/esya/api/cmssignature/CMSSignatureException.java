// Stand-in for the e-signature library (tr.gov.tubitak.uekae.esya), which no registry serves: only the members this project calls (see README).
package tr.gov.tubitak.uekae.esya.api.cmssignature;

import tr.gov.tubitak.uekae.esya.api.common.ESYAException;

public class CMSSignatureException extends ESYAException {
	public CMSSignatureException(String message, Throwable cause) {
		super(message, cause);
	}
}
