// Stand-in for the e-signature library (tr.gov.tubitak.uekae.esya), which no registry serves: only the members this project calls (see README).
package tr.gov.tubitak.uekae.esya.api.common.util;

import java.io.IOException;
import java.io.InputStream;

import tr.gov.tubitak.uekae.esya.api.common.ESYAException;

/** Reads the licence document it is handed and verifies nothing: this is not the licensed library. */
public class LicenseUtil {
	public static void setLicenseXml(InputStream stream) throws ESYAException {
		try (InputStream in = stream) {
			in.readAllBytes();
		} catch (IOException e) {
			throw new ESYAException("Lisans okunamadı", e);
		}
	}
}
