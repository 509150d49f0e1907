// Stand-in for the e-signature library (tr.gov.tubitak.uekae.esya), which no registry serves: only the members this project calls (see README).
package tr.gov.tubitak.uekae.esya.asn.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class AsnIO {
	public static void dosyayaz(byte[] data, String path) throws IOException {
		Files.write(Paths.get(path), data);
	}
}
