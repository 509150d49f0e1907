// Stand-in for the e-signature library (tr.gov.tubitak.uekae.esya), which no registry serves: only the members this project calls (see README).
package tr.gov.tubitak.uekae.esya.api.common.crypto;

import java.security.GeneralSecurityException;

/** Signs with a key that stays on the card (SHA-256 with RSA). */
public interface BaseSigner {
	byte[] sign(byte[] data) throws GeneralSecurityException;
}
