/*
 * Uses SmartCardManager directly. It finds the card's qualified signing certificate, logs in,
 * signs, and verifies the result in software with the certificate's public key. It also checks
 * that asking only for a non-qualified certificate finds none, and that a wrong PIN is refused
 * with the PKCS#11 error.
 */
package Sign;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.Signature;

import org.junit.Test;

import tr.gov.tubitak.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.tubitak.uekae.esya.api.common.crypto.BaseSigner;

public class SmartCardManagerTest {

	@Test
	public void signsWithTheCardsQualifiedCertificate() throws Exception {
		ECertificate cert = SmartCardManager.getInstance().getSignatureCertificate(true, false);
		assertTrue(cert.toString(), cert.toString().startsWith("CN=Test Kullanici, SERIALNUMBER=12345678901"));
		BaseSigner signer = SmartCardManager.getInstance().getSigner(Fixture.PIN, cert);
		byte[] signature = signer.sign("veri".getBytes());
		// Signing happens before logout. logout also clears the singleton, so later getInstance
		// calls build a new manager.
		SmartCardManager.getInstance().logout();
		// Verifying with a software provider shows the card produced a standard SHA256withRSA
		// signature over the data.
		Signature verifier = Signature.getInstance("SHA256withRSA");
		verifier.initVerify(cert.asX509Certificate().getPublicKey());
		verifier.update("veri".getBytes());
		assertTrue(verifier.verify(signature));
	}

	@Test
	public void noNonQualifiedCertificateAndNoWrongPin() throws Exception {
		try {
			// With only nonQualified asked, certificates carrying qcStatements are skipped, and
			// this test expects none left to match.
			SmartCardManager.getInstance().getSignatureCertificate(false, true);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("uygun imza sertifikası bulunamadı"));
		}
		ECertificate cert = SmartCardManager.getInstance().getSignatureCertificate(true, false);
		try {
			// getSigner reports a failed login with the innermost cause's message, which names the
			// PKCS#11 error.
			SmartCardManager.getInstance().getSigner("0000", cert);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("CKR_PIN_INCORRECT"));
		}
	}
}
