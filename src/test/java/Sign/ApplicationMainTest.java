/*
 * Runs Sign.ApplicationMain as a child JVM from the work2 folder and checks the signature file it
 * leaves behind. The first run uses the card the build made; the second points the token library
 * at an empty folder. The child's module list and export give it the PKCS#11 wrapper access that
 * SmartCardManager uses.
 */
package Sign;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/** Sign.ApplicationMain as a process of its own, with the card of PIN CARD_PIN that the build made in work2. */
public class ApplicationMainTest {

	/**
	 * Output and error are merged and read to the end before waitFor, so a full pipe cannot stall
	 * the child. The token configuration reaches the PKCS#11 library through the SOFTHSM2_CONF
	 * variable.
	 */
	private static String run(File work, String softhsmConf) throws Exception {
		ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"--limit-modules", "java.se,jdk.unsupported,jdk.crypto.cryptoki,jdk.httpserver",
				"--add-exports", "jdk.crypto.cryptoki/sun.security.pkcs11.wrapper=ALL-UNNAMED",
				"-cp", System.getProperty("java.class.path"), "Sign.ApplicationMain");
		builder.environment().put("SOFTHSM2_CONF", softhsmConf);
		Process process = builder.directory(work).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), "UTF-8");
		process.waitFor();
		return output;
	}

	@Test
	public void signsAaaWithTheCardPin() throws Exception {
		Fixture.start();
		File work = new File(Fixture.KIT.getParentFile(), "work2");
		File signature = new File(work, "e:\\aaa.p7s");
		// Deleted first so that only this run can make the file exist.
		signature.delete();
		Fixture.document("aaa.txt", "aaa belgesi");
		String output = run(work, work + "/softhsm/softhsm2.conf");
		assertTrue(output, signature.exists());
		String report = Fixture.validate(signature, null);
		assertTrue(report, report.startsWith("CN=Test Kullanici, SERIALNUMBER=12345678901") && !report.contains("GEÇERSİZ"));
	}

	@Test
	public void failsClearlyWithNoCard() throws Exception {
		File work = new File(Fixture.KIT.getParentFile(), "work2");
		File empty = Files.createTempDirectory("kartyok").toFile();
		File conf = new File(empty, "softhsm2.conf");
		// The configuration names a token folder that holds no token. The run must report that no
		// card was found and write no signature.
		Files.write(conf.toPath(), List.of("directories.tokendir = " + empty, "objectstore.backend = file"));
		File signature = new File(work, "e:\\aaa.p7s");
		signature.delete();
		String output = run(work, conf.getPath());
		assertTrue(output, output.contains("Akıllı kart bulunamadı"));
		assertFalse(signature.exists());
	}
}
