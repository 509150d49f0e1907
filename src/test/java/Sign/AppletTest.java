/*
 * Drives the Logon, SignButton, Validator, Convert and Deneme applets through AppletHost by
 * pressing their buttons by label, then checks what they leave behind. That means the JavaScript
 * calls printed to standard output (read through Fixture.out()), the text of the "İmza Doğrulama"
 * report windows, and the .p7s files written beside the kit's documents. All tests share one
 * started Fixture, the card and the kit folder. Tests that need signed files call
 * signedDocuments() first, which rewrites sb1.txt and sb2.txt and deletes their old signatures.
 */
package Sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextArea;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.AppletHost;
import tr.gov.tubitak.uekae.esya.api.cmssignature.signature.BaseSignedData;

/** The applets, hosted by the plug-in stand-in and worked through their own buttons (under Xvfb). */
public class AppletTest {

	/**
	 * Fixture.start() returns at once after its first run, so this class and the other test
	 * classes share one document server and one signing service.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Fixture.start();
	}

	/**
	 * Depth-first walk that adds every JButton under container in component order. found is both
	 * the accumulator and the result, so callers pass a fresh list. A JButton is itself a
	 * Container, so its children are searched too.
	 */
	private static List<JButton> buttons(Container container, List<JButton> found) {
		for (Component component : container.getComponents()) {
			if (component instanceof JButton)
				found.add((JButton) component);
			if (component instanceof Container)
				buttons((Container) component, found);
		}
		return found;
	}

	/**
	 * For each text the buttons are scanned again, and only the first button whose label equals it
	 * is pressed. A text with no matching button is passed over without error. For example "9"
	 * then "<Sil" types a digit and deletes it, so 1,2,3,4,5,9,<Sil enters 12345.
	 */
	private static void click(Container container, String... texts) {
		for (String text : texts)
			for (JButton button : buttons(container, new ArrayList<JButton>()))
				if (text.equals(button.getText())) {
					button.doClick();
					break;
				}
	}

	/** Closes the window as its user does. */
	private static void close(Frame frame) {
		// Posting WINDOW_CLOSING goes through the frame's own close handling, unlike hiding it
		// with setVisible(false).
		frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
	}

	/** The text of the open "İmza Doğrulama" windows, which are then closed. */
	private static String shownText() {
		StringBuilder text = new StringBuilder();
		// Frame.getFrames() also lists hidden frames, so only visible ones with the report title
		// are read. Each one read is closed so a later call does not read it again; with no such
		// window the result is the empty string.
		for (Frame frame : Frame.getFrames())
			if (frame.isVisible() && "İmza Doğrulama".equals(frame.getTitle())) {
				for (Component component : ((JFrame) frame).getContentPane().getComponents())
					if (component instanceof JTextArea)
						text.append(((JTextArea) component).getText());
				close(frame);
			}
		return text.toString();
	}

	/** shownText() once a window is shown, waiting up to ten seconds. */
	private static String awaitShownText() throws InterruptedException {
		String text = shownText();
		// Polls every 100 ms, at most 100 times, and stops at the first non-empty text; callers
		// get the empty string when nothing appeared.
		for (int i = 0; i < 100 && text.isEmpty(); i++) {
			Thread.sleep(100);
			text = shownText();
		}
		return text;
	}

	private static int signers(String document, boolean all) throws Exception {
		// Reads the .p7s beside document. all counts counter-signers too (getAllSigners);
		// otherwise only the top-level, parallel signers are counted (getSignerList).
		BaseSignedData bs = new BaseSignedData(Files.readAllBytes(Fixture.signature(document).toPath()));
		return all ? bs.getAllSigners().size() : bs.getSignerList().size();
	}

	@Test
	public void logonGivesThePageTheIdentityNumber() throws Exception {
		// The typed digits 1,2,3,4,5,9 and one delete give the PIN 12345; on success the page's
		// SucceedFunction receives the card holder's identity number.
		Logon logon = (Logon) AppletHost.start("Sign.Logon");
		click(logon._frame.getContentPane(), "1", "2", "3", "4", "5", "9", "<Sil", "İmzala");
		assertTrue(Fixture.out().contains("SucceedFunction('12345678901')"));
		// Reads and closes any report window the sign-in opened, so it cannot be taken for the
		// later error text.
		shownText();
		close(logon._frame);
		// After the PIN frame is closed, the applet's own button must open it again.
		click(logon, "E-İmza İle Giriş");
		assertTrue(logon._frame.isVisible());
		// Five deletes empty the five-digit field before the wrong PIN 7777 is typed.
		click(logon._frame.getContentPane(), "<Sil", "<Sil", "<Sil", "<Sil", "<Sil", "7", "7", "7", "7", "İmzala");
		String error = shownText();
		assertTrue(error, error.contains("CKR_PIN_INCORRECT"));

		// a certificate that does not validate logs no one in
		File store = new File(System.getProperty("user.dir") + "\\SertifikaDeposu.xml");
		// The trust store is saved first and restored in finally, so the empty store lasts only
		// for this one click even if it throws. printed marks where this attempt's output begins.
		byte[] trusted = Files.readAllBytes(store.toPath());
		int printed = Fixture.out().length();
		try {
			Files.write(store.toPath(), "<SertifikaDeposu/>".getBytes("UTF-8"));
			click(logon._frame.getContentPane(), "<Sil", "<Sil", "<Sil", "<Sil", "1", "2", "3", "4", "5", "İmzala");
		} finally {
			Files.write(store.toPath(), trusted);
		}
		error = shownText();
		// Only output after printed is searched, because the earlier successful login already
		// printed a SucceedFunction call.
		assertTrue(error, error.contains("İMZA GEÇERSİZ") && !Fixture.out().substring(printed).contains("SucceedFunction("));
	}

	private static final String FILES = "http://localhost/docs/sb1.txt,http://localhost/docs/sb2.txt";

	/** Signs sb1.txt and sb2.txt, named by files: the Fileurl parameter, or the page's FileReturnsFunction. */
	private static void signButton(String signType, String files) throws Exception {
		// Parameters are passed as name=value strings. The callback name carries the sign type, so
		// each run's call can be told apart in the shared, growing output.
		SignButton button = (SignButton) AppletHost.start("Sign.SignButton", "SignType=" + signType, "SucceedFunction=Bitti" + signType,
				files, "PostURL=http://localhost/dys/SignedSave.aspx");
		click(button._frame.getContentPane(), "1", "2", "3", "4", "5", "İmzala");
		// The callback receives the names of the signature files, comma-joined, in the order the
		// documents were listed.
		assertTrue(Fixture.out().contains("Bitti" + signType + "('sb1.p7s,sb2.p7s')"));
		close(button._frame);
		// As in the logon test, pressing the applet's button after a close must show its PIN frame
		// again.
		click(button, "İmzala");
		assertTrue(button._frame.isVisible());
		for (String document : new String[] { "sb1.txt", "sb2.txt" }) {
			// Each signature is validated with no external content passed, so the document text
			// has to be inside it.
			String report = Fixture.validate(Fixture.signature(document), null);
			assertTrue(report, report.contains("İMZA GEÇERLİ") && !report.contains("GEÇERSİZ"));
		}
	}

	/** sb1.txt and sb2.txt of the document server, each with a BES signature made by SignButton. */
	private static void signedDocuments() throws Exception {
		// Fixture.document rewrites each file and deletes its signature, so the Simple run starts
		// from unsigned documents.
		Fixture.document("sb1.txt", "birinci belge");
		Fixture.document("sb2.txt", "ikinci belge");
		signButton("Simple", "Fileurl=" + FILES);
	}

	@Test
	public void signButtonSignsSimpleParallelAndSerial() throws Exception {
		// Counts after each run: Simple gives sb1 one signer. Parallel adds a second top-level
		// signer. Serial adds a counter-signer, so sb1 then has two top-level signers and three in
		// all. The last Parallel run, whose file list comes from the page function, brings both
		// files to three top-level signers.
		signedDocuments();
		assertEquals(1, signers("sb1.txt", true));
		signButton("Parallel", "Fileurl=" + FILES);
		assertEquals(2, signers("sb2.txt", false));
		signButton("Serial", "Fileurl=" + FILES);
		assertEquals(2, signers("sb1.txt", false));
		assertEquals(3, signers("sb1.txt", true));
		// FILES is stored under the property key Dosyalar(), the call text of the
		// FileReturnsFunction named in the next run.
		System.setProperty("Dosyalar()", FILES);
		signButton("Parallel", "FileReturnsFunction=Dosyalar");
		assertEquals(3, signers("sb2.txt", false));
		assertEquals(3, signers("sb1.txt", false));

		// a post that fails leaves the card logged out: a wrong PIN then signs nothing
		int printed = Fixture.out().length();
		// Nothing listens on port 1, so the post fails and the ErrorFunction Hata receives the
		// ConnectException.
		SignButton failing = (SignButton) AppletHost.start("Sign.SignButton", "Fileurl=" + FILES, "ErrorFunction=Hata",
				"PostURL=http://localhost:1/SignedSave.aspx");
		// After the failed post, a second İmzala with the wrong PIN 7777 must reach the card and
		// be refused, rather than succeed on the earlier login.
		click(failing._frame.getContentPane(), "1", "2", "3", "4", "5", "İmzala", "<Sil", "<Sil", "<Sil", "<Sil", "<Sil", "7", "7", "7", "7",
				"İmzala");
		String calls = Fixture.out().substring(printed);
		assertTrue(calls, calls.contains("Hata('java.net.ConnectException") && calls.contains("CKR_PIN_INCORRECT"));
	}

	@Test
	public void validatorShowsTheReport() throws Exception {
		signedDocuments();
		// The validator fetches the signature named by Fileurl from the document server.
		Validator validator = (Validator) AppletHost.start("Sign.Validator", "Fileurl=http://localhost/docs/sb1.p7s");
		// Closes any report window left by an earlier test, so the awaited text is this
		// validator's.
		shownText();
		click(validator, "İmza Doğrula");
		String report = awaitShownText();
		assertTrue(report, report.startsWith("CN=Test Kullanici") && report.contains("HashChecker: SUCCESS Hash geçerli"));

		// With yok.p7s deleted the fetch cannot succeed. The test asks only that some message
		// appears and that the button is enabled again.
		Fixture.signature("yok.txt").delete();
		Validator missing = (Validator) AppletHost.start("Sign.Validator", "Fileurl=http://localhost/docs/yok.p7s");
		click(missing, "İmza Doğrula");
		assertTrue(!awaitShownText().isEmpty() && missing._button.isEnabled());
	}

	@Test
	public void convertRaisesAToESXLong() throws Exception {
		Fixture.document("a.txt", "belge");
		// Convert writes its result to this fixed path; it is removed first so a file from an
		// earlier run cannot pass the check.
		File x = new File("c:\\x.p7s");
		x.delete();
		signedDocuments();
		// a.txt gets a copy of sb1's BES signature for Convert to raise. Its report must then show
		// the signature timestamp certificate.
		Files.copy(Fixture.signature("sb1.txt").toPath(), Fixture.signature("a.txt").toPath());
		click(AppletHost.start("Sign.Convert"), "Dene");
		String report = Fixture.validate(x, null);
		assertTrue(report, !report.contains("GEÇERSİZ") && report.contains("Signature Time Stamp Certificate: Test Zaman Damgasi"));
	}

	@Test
	public void denemeLaysOutThePinPad() throws Exception {
		// Labels are collected in component order, giving the digits 1 to 9, then 0, then delete
		// and sign.
		List<String> labels = new ArrayList<String>();
		for (JButton button : buttons(AppletHost.start("Sign.Deneme"), new ArrayList<JButton>()))
			labels.add(button.getText());
		assertEquals(List.of("1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "<Sil", "İmzala"), labels);
	}
}
