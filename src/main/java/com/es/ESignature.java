/*
 * Signs documents with a smart-card certificate as CMS signatures and uploads each encoded result
 * to a caller-supplied URL. One of the two Initiliaze methods must run first. On its first call in
 * the JVM it downloads the license, validation-policy, smart-card config and certificate-store XML
 * files into the working directory and loads the license. It then fills a shared static parameter
 * map, params or paramsBES. Each Sign method opens the card, reads the signature certificate,
 * builds a PIN-bound signer, passes each document through a private sign helper, posts the bytes,
 * and logs the card out in a finally block.
 */
package com.es;

import Sign.ESignatureUtil;
import Sign.SmartCardManager;

import com.objsys.asn1j.runtime.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Key;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.jboss.resteasy.resteasy_jaxrs.i18n.LogMessages;

import tr.gov.tubitak.uekae.esya.api.asn.profile.TurkishESigProfile;
import tr.gov.tubitak.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.tubitak.uekae.esya.api.cmssignature.ISignable;
import tr.gov.tubitak.uekae.esya.api.cmssignature.SignableByteArray;
import tr.gov.tubitak.uekae.esya.api.cmssignature.attribute.EParameters;
import tr.gov.tubitak.uekae.esya.api.cmssignature.attribute.IAttribute;
import tr.gov.tubitak.uekae.esya.api.cmssignature.attribute.SignaturePolicyIdentifierAttr;
import tr.gov.tubitak.uekae.esya.api.cmssignature.attribute.SigningTimeAttr;
import tr.gov.tubitak.uekae.esya.api.cmssignature.signature.BaseSignedData;
import tr.gov.tubitak.uekae.esya.api.cmssignature.signature.ESignatureType;
import tr.gov.tubitak.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.tubitak.uekae.esya.api.common.util.LicenseUtil;
import tr.gov.tubitak.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.tubitak.uekae.esya.api.infra.tsclient.TSSettings;

public class ESignature {

	/**
	 * Process-wide guard for the one-time file downloads and license load. It is set to true
	 * before any download starts, so if a download or write throws, later calls skip the setup
	 * instead of retrying it.
	 */
	public static boolean xmlDownloaded = false;
	/**
	 * Parameters for the ES-XL and P4 signing paths, filled by InitiliazeCert. Being static, they
	 * are shared by every instance and hold whatever the last initialisation wrote.
	 */
	public static HashMap<String, Object> params = new HashMap<String, Object>();
	/**
	 * Parameters read by simpleSignBES, filled by InitiliazeCertForBES. simpleSignBES reads this
	 * map directly, not the params argument its callers pass.
	 */
	public static HashMap<String, Object> paramsBES = new HashMap<String, Object>();
	/**
	 * Overwritten by every Sign method with the certificate read from the card for that call.
	 */
	public ECertificate cert;

	/**
	 * Must run before SignDocumentBES. After the one-time setup, it sets paramsBES to skip
	 * certificate validation before signing and to use the policy from ESignatureUtil.getPolicy().
	 * Each download URL is dysapppath followed by a fixed path under
	 * /documentmanagement/Signature.
	 */
	public void InitiliazeCertForBES(String dysapppath)
			throws Exception {

		if (!xmlDownloaded) {
			xmlDownloaded = true;
			// Each file is downloaded and written under a fixed name. setLicenseXml below reads
			// lisans.xml back from the same path, so this write has to finish first.
			byte[] xmlcontent = ESignatureUtil.DownloadDocumentfromURL(dysapppath + "/documentmanagement/Signature/lisans.xml");
			File outputFile = new File(
					System.getProperty("user.dir") + "\\lisans.xml");
			System.out.println("Lisans download " + System.getProperty("user.dir"));	
			try (FileOutputStream outputStream = new FileOutputStream(
				outputFile)) {
					outputStream.write(xmlcontent);
			}
			xmlcontent = ESignatureUtil.DownloadDocumentfromURL(dysapppath + "/documentmanagement/Signature/certval-policy-test.xml");
			outputFile = new File(System.getProperty("user.dir") + "\\certval-policy-test.xml");
			System.out.println("Certval download" + System.getProperty("user.dir"));
			try (FileOutputStream outputStream = new FileOutputStream(
					outputFile)) {
				outputStream.write(xmlcontent);
			}
			xmlcontent = ESignatureUtil.DownloadDocumentfromURL(dysapppath + "/documentmanagement/Signature/smartcard-config.xml");
			outputFile = new File(System.getProperty("user.dir") + "\\smartcard-config.xml");
			System.out.println("Smartconfig download" + System.getProperty("user.dir"));
			try (FileOutputStream outputStream = new FileOutputStream(
					outputFile)) {
				outputStream.write(xmlcontent);
			}
			xmlcontent = ESignatureUtil.DownloadDocumentfromURL(dysapppath + "/documentmanagement/Signature/SertifikaDeposu.xml");
			System.out.println("Sertifika download" + System.getProperty("user.dir"));
			outputFile = new File(System.getProperty("user.dir") + "\\SertifikaDeposu.xml");
			try (FileOutputStream outputStream = new FileOutputStream(
					outputFile)) {
				outputStream.write(xmlcontent);
			}
				String os = System.getProperty("os.name").toLowerCase();
				System.out.println("OS Name " + os);
				LogMessages.LOGGER.debugf("BIZDOCS OSNAme " + os, null);
				
				// On macOS the JVM's smartcardio provider is pointed at the system PC/SC framework
				// so the card reader can be reached. Other systems keep the provider's default
				// library.
				if (os.startsWith("mac os x") || os.contains("big sur")) {
					System.setProperty("sun.security.smartcardio.library",
							"/System/Library/Frameworks/PCSC.framework/Versions/Current/PCSC");
				}
				System.out.println("Initialize cert for BES start");
				// The license is loaded from the file written above and is set once per process,
				// together with the downloads.
				LicenseUtil.setLicenseXml(new FileInputStream(System.getProperty("user.dir") + "\\lisans.xml"));
		}
				
		paramsBES.put(EParameters.P_VALIDATE_CERTIFICATE_BEFORE_SIGNING,
				false);
		
		paramsBES.put(EParameters.P_CERT_VALIDATION_POLICY, ESignatureUtil.getPolicy());
		
	}


	/**
	 * Performs the same one-time setup as InitiliazeCertForBES, then fills params for ES-XL
	 * signing, including timestamp server settings. It parses timestampfull as three encrypted
	 * parts joined by the literal "timestamp". For example, "Aees*B==timestampCCtimestampDD"
	 * becomes "A+B==", "CC" and "DD" before each part is decrypted.
	 */
	public void InitiliazeCert(String timestampfull, String dysapppath)
			throws Exception {

		if (!xmlDownloaded) {
			xmlDownloaded = true;
			byte[] xmlcontent = ESignatureUtil.DownloadDocumentfromURL(dysapppath + "/documentmanagement/Signature/lisans.xml");
			File outputFile = new File(
					System.getProperty("user.dir") + "\\lisans.xml");
			System.out.println("Lisans download " + System.getProperty("user.dir"));	
			try (FileOutputStream outputStream = new FileOutputStream(
				outputFile)) {
					outputStream.write(xmlcontent);
			}
			xmlcontent = ESignatureUtil.DownloadDocumentfromURL(dysapppath + "/documentmanagement/Signature/certval-policy-test.xml");
			outputFile = new File(System.getProperty("user.dir") + "\\certval-policy-test.xml");
			System.out.println("Certval download" + System.getProperty("user.dir"));
			try (FileOutputStream outputStream = new FileOutputStream(
					outputFile)) {
				outputStream.write(xmlcontent);
			}
			xmlcontent = ESignatureUtil.DownloadDocumentfromURL(dysapppath + "/documentmanagement/Signature/smartcard-config.xml");
			outputFile = new File(System.getProperty("user.dir") + "\\smartcard-config.xml");
			System.out.println("Smartconfig download" + System.getProperty("user.dir"));
			try (FileOutputStream outputStream = new FileOutputStream(
					outputFile)) {
				outputStream.write(xmlcontent);
			}
			xmlcontent = ESignatureUtil.DownloadDocumentfromURL(dysapppath + "/documentmanagement/Signature/SertifikaDeposu.xml");
			System.out.println("Sertifika download" + System.getProperty("user.dir"));
			outputFile = new File(System.getProperty("user.dir") + "\\SertifikaDeposu.xml");
			try (FileOutputStream outputStream = new FileOutputStream(
					outputFile)) {
				outputStream.write(xmlcontent);
			}
				String os = System.getProperty("os.name").toLowerCase();
				System.out.println("OS Name " + os);
				LogMessages.LOGGER.debugf("BIZDOCS OSNAme " + os, null);
				
				if (os.startsWith("mac os x") || os.contains("big sur")) {
					System.setProperty("sun.security.smartcardio.library",
							"/System/Library/Frameworks/PCSC.framework/Versions/Current/PCSC");
				}
				
				LicenseUtil.setLicenseXml(new FileInputStream(System.getProperty("user.dir") + "\\lisans.xml"));
		}

			System.out.println("Initialize cert start");
			// Restores the "+" and "&" characters that arrive escaped, before splitting. Base64
			// text needs its "+" back for Decyrpt to decode it.
			timestampfull = timestampfull.replace("ees*", "+");
			timestampfull = timestampfull.replace("ees%", "&");
			// encrypted url, user id and password, separated by "timestamp"
			String TimeStampUrl = timestampfull.split("timestamp")[0];
			String TimeStampUsername = timestampfull.split("timestamp")[1];
			String TimeStampPassword = timestampfull.split("timestamp")[2];
			
			 // Same validation settings as the BES path, with strict reference use and a grace
			 // period added below.
			 params.put(EParameters.P_VALIDATE_CERTIFICATE_BEFORE_SIGNING,false);
			 params.put(EParameters.P_CERT_VALIDATION_POLICY,ESignatureUtil.getPolicy());
		
			
			params.put(EParameters.P_FORCE_STRICT_REFERENCE_USE,true);

			try {
				System.out.println( "1:" + TimeStampUrl + " Decripted=" + Decyrpt(TimeStampUrl));
				
				System.out.println("2:" + TimeStampUsername + " Decripted=" + Decyrpt(TimeStampUsername));

				System.out.println("3:" + TimeStampPassword);
				
			// The decrypted second part must parse as an integer. The fallback TSSettings below is
			// used only when something in this try throws. One case is parseInt on the empty
			// string that Decyrpt returns for an undecryptable value. An undecryptable URL or
			// password instead gives an empty string without reaching the catch.
			params.put(EParameters.P_TSS_INFO, new TSSettings(Decyrpt(TimeStampUrl), Integer.parseInt(Decyrpt(TimeStampUsername)),
					Decyrpt(TimeStampPassword), DigestAlg.SHA256));
			} catch (Exception ex) {
				System.out.println("Timestamp descript edilemedi");
				params.put(EParameters.P_TSS_INFO, new TSSettings("test", 1,
						"test", DigestAlg.SHA256));	
			}

			// Set last, so params always holds a P_TSS_INFO entry, from either branch, before this
			// flag is stored.
			params.put(EParameters.P_GRACE_PERIOD,true);

	}

	public void SignDocumentMulti(String documentPaths, String pin,
			boolean xlong, String Posturl) throws Exception {
		 SmartCardManager.getInstance();	
		 SmartCardManager.useAPDU(true);
		 cert = SmartCardManager.getInstance().getSignatureCertificate(true, false);
		 // The signer is built before the try. A wrong PIN therefore throws before the finally
		 // block, and no logout call is made for that failure.
		 BaseSigner signer = SmartCardManager.getInstance().getSigner(pin, cert);

		try {
			String[] files = documentPaths.split(",");
			for (int i = 0; i < files.length; i++) {
				// simpleSign reports its own errors and returns null. That value then goes to
				// postFileV2 unchanged.
				byte[] signedDocument = simpleSign(cert, signer, params,
						files[i]);
			
				String postedDocName = files[i].substring(
						files[i].lastIndexOf("/") + 1, files[i].lastIndexOf("."));

				ESignatureUtil.postFileV2(Posturl + "?fileGuid=", postedDocName,
						signedDocument);
			}
		} finally {
			// Runs even when signing or posting throws, so the card session is ended after partial
			// failures in the loop.
			SmartCardManager.getInstance().logout();
		}
	}

	/**
	 * Same flow as SignDocumentMulti, but each file goes through simpleSignP4, which adds the P4_1
	 * signature policy attribute to the ES-XL signature.
	 */
	public void SignDocumentMultiP4(String documentPaths, String pin,
			String Posturl) throws Exception {
	
		 SmartCardManager.getInstance();	
		 SmartCardManager.useAPDU(true);
		 cert = SmartCardManager.getInstance().getSignatureCertificate(true, false);
		
		 BaseSigner signer = SmartCardManager.getInstance().getSigner(pin, cert);

		try {
			String[] files = documentPaths.split(",");
			for (int i = 0; i < files.length; i++) {
				byte[] signedDocument = simpleSignP4(cert, signer, params,
						files[i]);
				String postedDocName = files[i].substring(
						files[i].lastIndexOf("/") + 1, files[i].lastIndexOf("."));

				ESignatureUtil.postFileV2(Posturl + "?fileGuid=", postedDocName,
						signedDocument);
			}
		} finally {
			SmartCardManager.getInstance().logout();
		}
	}
	
	/**
	 * Signs one document as BES through simpleSignBES, which uses paramsBES, so
	 * InitiliazeCertForBES must have run. A URL containing "loginebys" signs fixed text instead of
	 * downloaded content.
	 */
	public void SignDocumentBES(String documentPath, String pin,
			String Posturl) throws Exception {
		 SmartCardManager.getInstance();	
		 SmartCardManager.useAPDU(true);
		 cert = SmartCardManager.getInstance().getSignatureCertificate(true, false);
		 BaseSigner signer = SmartCardManager.getInstance().getSigner(pin, cert);

	
		try {
			byte[] signedDocument = simpleSignBES(cert, signer, params,
					documentPath);
		
			String postedDocName = documentPath.substring(
					documentPath.lastIndexOf("/") + 1, documentPath.lastIndexOf("."));

			// Removes the "loginebys" marker from both the post URL and the posted name. For
			// example, the name "loginebys42" posts as "42".
			ESignatureUtil.postFileV2(Posturl.replaceAll("loginebys", "") + "?fileGuid=", postedDocName.replaceAll("loginebys", ""),
					signedDocument);
		} finally {
			SmartCardManager.getInstance().logout();
		}
	}
	
	/**
	 * Signs one downloaded document as BES with a signing-time attribute. Unlike SignDocumentBES,
	 * the helper receives and uses params, which InitiliazeCert fills.
	 */
	public void SignDocumentBESForKEP(String documentPath, String pin,
			String Posturl) throws Exception {

		 SmartCardManager.getInstance();	
		 SmartCardManager.useAPDU(true);
		 cert = SmartCardManager.getInstance().getSignatureCertificate(true, false);
		
		 BaseSigner signer = SmartCardManager.getInstance().getSigner(pin, cert);

		try {
			byte[] signedDocument = simpleSignBESForKEP(cert, signer, params,
					documentPath);
			String postedDocName = documentPath.substring(
					documentPath.lastIndexOf("/") + 1, documentPath.lastIndexOf("."));

			ESignatureUtil.postFileV2(Posturl + "?fileGuid=", postedDocName,
					signedDocument);
		} finally {
			SmartCardManager.getInstance().logout();
		}
	}
	
	/**
	 * Single-document form of SignDocumentMulti. An existing .p7s next to the document gets one
	 * more ES-XL signer; otherwise a new signature is created.
	 */
	public void SignDocument(String documentPath, String pin,
			boolean xlong, String Posturl) throws Exception {

		 SmartCardManager.getInstance();	
		 SmartCardManager.useAPDU(true);
		 cert = SmartCardManager.getInstance().getSignatureCertificate(true, false);
		
		 BaseSigner signer = SmartCardManager.getInstance().getSigner(pin, cert);

		try {
			byte[] signedDocument = simpleSign(cert, signer, params,
					documentPath);
			String postedDocName = documentPath.substring(
					documentPath.lastIndexOf("/") + 1, documentPath.lastIndexOf("."));

			ESignatureUtil.postFileV2(Posturl + "?fileGuid=", postedDocName,
					signedDocument);
		} finally {
			SmartCardManager.getInstance().logout();
		}
	}

	/**
	 * Single-document form of SignDocumentMultiP4, with the same naming and logout rules as
	 * SignDocument.
	 */
	public void SignDocumentP4(String documentPath, String pin,
			String Posturl) throws Exception {
		 SmartCardManager.getInstance();	
		 SmartCardManager.useAPDU(true);
		 cert = SmartCardManager.getInstance().getSignatureCertificate(true, false);
		
		 BaseSigner signer = SmartCardManager.getInstance().getSigner(pin, cert);

		try {
			byte[] signedDocument = simpleSignP4(cert, signer, params,
					documentPath);
			String postedDocName = documentPath.substring(
					documentPath.lastIndexOf("/") + 1, documentPath.lastIndexOf("."));

			ESignatureUtil.postFileV2(Posturl + "?fileGuid=", postedDocName,
					signedDocument);
		} finally {
			SmartCardManager.getInstance().logout();
		}
	}

	/**
	 * Signs a fixed document on the host given by the dys.host system property, using the PIN from
	 * the muhur.pin system property. Each property has a built-in default. The result is posted
	 * under the name "muhur". Errors are shown through ESignatureUtil.ShowError and then rethrown.
	 */
	public void SignArchive() throws Exception {
		try {
			 SmartCardManager.getInstance();	
			 SmartCardManager.useAPDU(true);
			 cert = SmartCardManager.getInstance().getSignatureCertificate(true, false);
			
			 BaseSigner signer = SmartCardManager.getInstance().getSigner(System.getProperty("muhur.pin", "12345"), cert);

			try {
				byte[] signedDocument = simpleSignA(cert, signer, params,
						"http://" + System.getProperty("dys.host", "203.0.113.10") + "/BAFFramework/muhur.xml");
				ESignatureUtil
						.postFileV2(
								"http://" + System.getProperty("dys.host", "203.0.113.10") + "/dys/documentmanagement/Signature/SignedSave.aspx?fileGuid=",
								"muhur", signedDocument);
			} finally {
				SmartCardManager.getInstance().logout();
			}
		} catch (Exception e) {
			ESignatureUtil.ShowError(e.toString());
			throw e;
		}
	}

	/**
	 * First asks for an existing signature by replacing the URL's extension with ".p7s", so
	 * ".../muhur.xml" becomes ".../muhur.p7s". Content must exist at that path for an existing
	 * signature to be extended.
	 */
	private static byte[] simpleSignA(ECertificate cert, BaseSigner signer,
			HashMap<String, Object> params, String fileURL) {
		try {
			BaseSignedData bs = null;
			byte[] content = ESignatureUtil
					.DownloadDocumentfromURL(fileURL.substring(0,
							fileURL.lastIndexOf('.')) + ".p7s");
			// A null result selects the first-signature branch, which downloads the document
			// itself and attaches it as content.
			if (content == null) {
				content = ESignatureUtil.DownloadDocumentfromURL(fileURL);
				bs = new BaseSignedData();
				ISignable externalContent = new SignableByteArray(content);
				bs.addContent(externalContent);
			} else {
				bs = new BaseSignedData(content);
			}

			List<IAttribute> optionalAttributes = new ArrayList<IAttribute>();
			optionalAttributes.add(new SigningTimeAttr(Calendar.getInstance()));
			optionalAttributes.add(new SignaturePolicyIdentifierAttr(
					TurkishESigProfile.P4_1));

			bs.addSigner(ESignatureType.TYPE_ESXLong, cert, signer,
					optionalAttributes, params);

			// Converts the signer at index 0 to ES-A. That is the signer just added only when no
			// .p7s existed; otherwise it is the first signer already in the file.
			bs.getSignerList()
					.get(0)
					.convert(ESignatureType.TYPE_ESA,
							params);
			byte[] signedDocument = bs.getEncoded();
			return signedDocument;
		} catch (Exception e) {
			ESignatureUtil.ShowError(e.toString());
			return null;
		}
	}

	/**
	 * Always builds a new signature over freshly downloaded content and never looks for an
	 * existing .p7s. It calls the two-argument addContent with false, unlike the other helpers.
	 */
	private static byte[] simpleSignBESForKEP(ECertificate cert,
			BaseSigner signer, HashMap<String, Object> params, String fileURL) {
		try {

			BaseSignedData bs = null;
			byte[] content = ESignatureUtil
					.DownloadDocumentfromURL(fileURL);

				bs = new BaseSignedData();
				ISignable externalContent = new SignableByteArray(content);
				bs.addContent(externalContent, false);
			
			List<IAttribute> optionalAttributes = new ArrayList<IAttribute>();
			optionalAttributes.add(new SigningTimeAttr(Calendar.getInstance()));
			bs.addSigner(ESignatureType.TYPE_BES, cert, signer,
					optionalAttributes, params);

			byte[] signedDocument = bs.getEncoded();

			return signedDocument;
		} catch (Exception e) {
			ESignatureUtil.ShowError(e.toString());
			return null;
		}
	}

	/**
	 * Uses paramsBES, not its params argument, and passes no optional attributes, so no
	 * signing-time attribute is added here.
	 */
	private static byte[] simpleSignBES(ECertificate cert,
			BaseSigner signer, HashMap<String, Object> params, String fileURL) {
		try {

			BaseSignedData bs = null;
			byte[] content = null;
			
			if (fileURL.indexOf("loginebys") > -1)
			{
				bs = new BaseSignedData();
				// The bytes come from the platform default charset. The signed bytes for this text
				// can therefore differ between machines with different default encodings.
				ISignable externalContent = new SignableByteArray("Bu imzam ile  BIZDOCS EBYS sistemine giriş yapıyorum.".getBytes());
				bs.addContent(externalContent);
			}
			else
			{
			content = ESignatureUtil
					.DownloadDocumentfromURL(fileURL);

				bs = new BaseSignedData();
				ISignable externalContent = new SignableByteArray(content);
				bs.addContent(externalContent);
		}
				bs.addSigner(ESignatureType.TYPE_BES, cert, signer,null, paramsBES);
		
		
			byte[] signedDocument = bs.getEncoded();

			return signedDocument;
		} catch (Exception e) {
			ESignatureUtil.ShowError(e.toString());
			return null;
		}
	}

	/**
	 * Same existing-.p7s lookup as simpleSignA, but it adds only an ES-XL signer with a signing
	 * time. It adds no policy attribute and does no ES-A conversion.
	 */
	private static byte[] simpleSign(ECertificate cert, BaseSigner signer,
			HashMap<String, Object> params, String fileURL) {
		try {

			BaseSignedData bs = null;
			byte[] content = ESignatureUtil
					.DownloadDocumentfromURL(fileURL.substring(0,
							fileURL.lastIndexOf('.')) + ".p7s");
			if (content == null) {
				content = ESignatureUtil.DownloadDocumentfromURL(fileURL);
				bs = new BaseSignedData();
				ISignable externalContent = new SignableByteArray(content);
				bs.addContent(externalContent);
			} else {
				bs = new BaseSignedData(content);
			}

			List<IAttribute> optionalAttributes = new ArrayList<IAttribute>();
			optionalAttributes.add(new SigningTimeAttr(Calendar.getInstance()));
			bs.addSigner(ESignatureType.TYPE_ESXLong, cert, signer,
					optionalAttributes, params);

			byte[] signedDocument = bs.getEncoded();

			return signedDocument;
		} catch (Exception e) {
			ESignatureUtil.ShowError(e.toString());
			return null;
		}
	}

	/**
	 * Same as simpleSign, plus the P4_1 signature policy identifier in the optional attributes.
	 */
	private static byte[] simpleSignP4(ECertificate cert, BaseSigner signer,
			HashMap<String, Object> params, String fileURL) {
		try {

			BaseSignedData bs = null;
			byte[] content = ESignatureUtil
					.DownloadDocumentfromURL(fileURL.substring(0,
							fileURL.lastIndexOf('.')) + ".p7s");
			if (content == null) {
				content = ESignatureUtil.DownloadDocumentfromURL(fileURL);
				bs = new BaseSignedData();
				ISignable externalContent = new SignableByteArray(content);
				bs.addContent(externalContent);
			} else {
				bs = new BaseSignedData(content);
			}

			List<IAttribute> optionalAttributes = new ArrayList<IAttribute>();
			optionalAttributes.add(new SigningTimeAttr(Calendar.getInstance()));
			optionalAttributes.add(new SignaturePolicyIdentifierAttr(
					TurkishESigProfile.P4_1));

			bs.addSigner(ESignatureType.TYPE_ESXLong, cert, signer,
					optionalAttributes, params);

			byte[] signedDocument = bs.getEncoded();

			return signedDocument;
		} catch (Exception e) {
			ESignatureUtil.ShowError(e.toString());
			return null;
		}
	}
	
	/**
	 * Base64-decodes the value and decrypts it with AES under a fixed key built from the key
	 * string's default-charset bytes. The plain "AES" transformation leaves mode and padding to
	 * the provider. Any failure prints the stack trace and returns an empty string, which callers
	 * must treat as a failed decryption.
	 */
	private String Decyrpt(String value) {
		try {
			String strToDecrypt = value;
			String key = "AES_KEY_PLACEHLD";
			Key aesKey = new SecretKeySpec(key.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, aesKey);
			return new String(cipher.doFinal(Base64.decode(strToDecrypt)));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
