/*
 * Exposes a REST resource under /ees whose GET endpoints launch maintenance batch scripts, record
 * a path to a text file, report status or version, or hand signing work to ESignature. Each
 * signing or init endpoint builds a new ESignature for its request and calls one or two of its
 * methods in a fixed order. On success these endpoints return "true". On any exception they render
 * the stack trace to a string, cut it just before the first frame naming a chosen ESignature
 * method, then print, log and return that text as the response body. The only static state is the
 * version string.
 */
package com.es;

import Sign.SmartCardManager;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import org.jboss.resteasy.resteasy_jaxrs.i18n.LogMessages;

/**
 * 
 * ESign Application Main Controller
 *
 */

@Path("/ees")
@Produces("application/json")
@Consumes("application/json")
public class SignerController {

	/**
	 * Returned as-is by GetJavaSignVerWS; being public, static and non-final, any code that
	 * reassigns it changes what that endpoint reports.
	 */
	public static String javaesignver = "ver1.6";

	/**
	 * Starts the kill-and-renew script as a separate process and returns at once without waiting,
	 * so a caller learns only that a launch was attempted.
	 */
	public static void restartNewESignApp() {
		try {
			LogMessages.LOGGER.debugf("Restart Kill And Renew ESign App called ", null);
			Runtime runTime = Runtime.getRuntime();
			String executablePath = "C:\\EBYSEIMZA\\services\\EimzaServisKillAndRenew.bat";
			// The Process returned by exec is dropped, so the script's exit code and output are
			// never read.
			runTime.exec(executablePath);
		} catch (IOException e) {
			// Failures are only printed to standard error and never rethrown to the caller.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same launch pattern as restartNewESignApp but runs the update script; it also does not wait
	 * for the script to finish.
	 */
	public static void updateESignApp() {
		try {
			LogMessages.LOGGER.debugf("Update ESign App called ", null);
			Runtime runTime = Runtime.getRuntime();
			String executablePath = "C:\\EBYSEIMZA\\services\\EimzaServisWUpdate.bat";
			runTime.exec(executablePath);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other two launchers, this one keeps the Process so it can wait for the renew
	 * script.
	 */
	public static void restartESignApp() {
		Process process;
		try {
			LogMessages.LOGGER.debugf("Restart ESign App called ", null);
			Runtime runTime = Runtime.getRuntime();
			String executablePath = "C:\\EBYSEIMZA\\services\\EimzaServisRenew.bat";
			process = runTime.exec(executablePath);
			// Blocks the calling thread until the script exits; an InterruptedException from
			// waitFor falls into the generic catch.
			process.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// WS FOR UPDATE WHOLE SERVICE
	@GET
	@Path("/signer/UpdateESign")
	public String UpdateESignWS() {
		// Always answers "OK", because updateESignApp catches every exception itself.
		updateESignApp();
		return "OK";
	}

	// WS FOR RESTART WHOLE SERVICE NEW SYSTEM
	@GET
	@Path("/signer/RestartNewESign")
	public String RestartNewESignWS() {
		restartNewESignApp();
		return "OK";
	}

	// WS FOR GET JAVA ESIGN VERSION
	@GET
	@Path("/signer/GetJavaSignVer")
	public String GetJavaSignVerWS() {
		System.out.println("Java Sign Ver Called");		
		return javaesignver;
	}

	// WS FOR SIGN ARCHIVE
	@GET
	@Path("/signer/SignArchive")
	public String ArchiveWS() {
		try {
			LogMessages.LOGGER.debugf("BIZDOCS Archive Called", null);
			System.out.println("Archive Called");
			ESignature eSignature = new ESignature();
			// A failure here makes the endpoint return the exception's toString instead of "OK".
			eSignature.SignArchive();
		} catch (Exception ex) {
			return ex.toString();
		}
		return "OK";
	}

	// WS FOR LOG CURRENT DYS
	@GET
	@Path("/signer/LogCurrentDYS")
	public String logCurrentDYSWS(@QueryParam("currdysapppath") String currdysapppath) {
		// Declared outside the try so that the finally block can reach it.
		Writer writer = null;

		try {
		    // FileOutputStream opened without the append flag truncates the file, so it holds only
		    // the latest path, encoded as UTF-8.
		    writer = new BufferedWriter(new OutputStreamWriter(
		          new FileOutputStream("C:\\EBYSEIMZA\\lastebysurl.txt"), "utf-8"));
		    writer.write(currdysapppath);
		} catch (IOException ex) {
		} finally {
		   // If the stream never opened, writer is still null; the empty catch absorbs the
		   // resulting exception so the method still logs and returns "OK".
		   try {writer.close();} catch (Exception ex) {}
		}		
		
		LogMessages.LOGGER.debugf("BIZDOCS logCurrentDYSWS Called " + currdysapppath, null);
		System.out.println("logCurrentDYSWS logged " + currdysapppath);
		return "OK";
	}

	// WS FOR CHECK ALIVE
	@GET
	@Path("/signer/IAmAlive")
	public String aliveWS() {
		LogMessages.LOGGER.debugf("BIZDOCS I Am Alive Called", null);
		System.out.println("I Am Alive");
		return "OK";
	}

	// WS FOR GET USER PATH
	@GET
	@Path("/signer/ReturnUserPath")
	public String ReturnUserPathWS() {
		// user.dir is the JVM's working directory, fixed when the process started.
		return System.getProperty("user.dir");
	}

	// WS FOR MULTI SIGN FILE
	@GET
	@Path("/signer/MultiDocumentSign")
	public String signWSMulti(@QueryParam("mdocumentPaths") String mdocumentPaths, @QueryParam("mpin") String mpin,
			@QueryParam("mxlong") boolean mxlong, @QueryParam("Posturl") String Posturl) {
		try {
			LogMessages.LOGGER.debugf("BIZDOCS Multi Sign start mdocumentPaths=" + mdocumentPaths + " posturl=" + Posturl + " mxlong: " + mxlong, null);
			System.out.println("Multi Sign start ");
			System.out.println("mdocumentPaths=" + mdocumentPaths);
			System.out.println("posturl=" + Posturl);
			System.out.println("mxlong: " + mxlong);
			ESignature eSignature = new ESignature();
			// "true" is returned only if SignDocumentMulti completes without throwing.
			eSignature.SignDocumentMulti(mdocumentPaths, mpin, mxlong, Posturl);
			return "true";
		} catch (Exception ex) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			// substring(0, indexOf(marker)) keeps the exception header and the frames above the
			// ESignature method and drops that frame and all frames below it. For example, given
			// "X: msg\n\tat a.B.c(...)\n\tat com.es.ESignature.SignDocumentMulti(...)", the kept
			// text is "X: msg\n\tat a.B.c(...)\n\tat ".
			System.out.println(sw.toString().substring(0,
					sw.toString().indexOf("com.es.ESignature.SignDocumentMulti")));
			LogMessages.LOGGER.debugf(
					"BIZDOCS " + ex.getMessage() + " " + ex.toString() + " "
							+ sw.toString().substring(0, sw.toString().indexOf("com.es.ESignature.SignDocumentMulti")),
					null);
			// The response body joins the message, toString and trimmed trace with spaces; a null
			// message appears as the text "null".
			return ex.getMessage() + " " + ex.toString() + " " + sw.toString().substring(0,
					sw.toString().indexOf("com.es.ESignature.SignDocumentMulti"));
		}

	}

	// WS FOR MULTI SIGN FILE P4
	@GET
	@Path("/signer/MultiDocumentSignP4")
	public String signWSMultiP4(@QueryParam("mdocumentPathsP4") String mdocumentPathsP4, @QueryParam("mpinP4") String mpinP4,
			@QueryParam("PosturlP4") String PosturlP4) {
		try {
			LogMessages.LOGGER.debugf("BIZDOCS Multi SignP4 start mdocumentPathsP4=" + mdocumentPathsP4 + " PosturlP4=" + PosturlP4, null);
			System.out.println("Multi Sign start ");
			System.out.println("mdocumentPaths=" + mdocumentPathsP4);
			System.out.println("posturl=" + PosturlP4);
			ESignature eSignature = new ESignature();
			// The P4 variant takes no xlong flag and passes only paths, PIN and post URL.
			eSignature.SignDocumentMultiP4(mdocumentPathsP4, mpinP4, PosturlP4);
			return "true";
		} catch (Exception ex) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			System.out.println(sw.toString().substring(0,
					sw.toString().indexOf("com.es.ESignature.SignDocumentMultiP4")));
			LogMessages.LOGGER.debugf(
					"BIZDOCS " + ex.getMessage() + " " + ex.toString() + " "
							+ sw.toString().substring(0, sw.toString().indexOf("com.es.ESignature.SignDocumentMultiP4")),
					null);
			return ex.getMessage() + " " + ex.toString() + " " + sw.toString().substring(0,
					sw.toString().indexOf("com.es.ESignature.SignDocumentMultiP4"));
		}

	}
	
	
	// WS FOR SIGN BES FILE
	@GET
	@Path("/signer/BESSinger")
	public String bessignWS(@QueryParam("dysapppath") String dysapppath, @QueryParam("besdocumentPaths") String besdocumentPaths, @QueryParam("BESpin") String BESpin,
			@QueryParam("PosturlBES") String PosturlBES) {
		try {
			LogMessages.LOGGER.debugf("BIZDOCS  BES Sign start documentPaths=" + besdocumentPaths + " posturl=" + PosturlBES, null);
			System.out.println("Sign start ");
			System.out.println("documentAppPath=" + dysapppath);
			System.out.println("documentPath=" + besdocumentPaths);
			System.out.println("posturl=" + PosturlBES);
			ESignature eSignature = new ESignature();
			// Both calls run on the same ESignature instance, with the certificate set up from
			// dysapppath before the BES signing call.
			eSignature.InitiliazeCertForBES(dysapppath);
			eSignature.SignDocumentBES(besdocumentPaths, BESpin, PosturlBES);
			return "true";
		} catch (Exception ex) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			// Here the marker is only the class prefix, so the cut falls at whichever ESignature
			// frame appears first in the trace, from either of the two calls.
			System.out.println(sw.toString().substring(0,
					sw.toString().indexOf("com.es.ESignature.")));
			LogMessages.LOGGER.debugf(
					"BIZDOCS " + ex.getMessage() + " " + ex.toString() + " "
							+ sw.toString().substring(0, sw.toString().indexOf("com.es.ESignature.")),
					null);
			return ex.getMessage() + " " + ex.toString() + " " + sw.toString().substring(0,
					sw.toString().indexOf("com.es.ESignature."));
		}

	}	
	
	

	// WS FOR SIGN FILE
	@GET
	@Path("/signer/SignDocument")
	public String signWS(@QueryParam("documentPath") String documentPath, @QueryParam("pin") String pin,
			@QueryParam("xlong") boolean xlong, @QueryParam("Posturl") String Posturl) {
		try {
			LogMessages.LOGGER.debugf("BIZDOCS  Sign start documentPaths=" + documentPath + " posturl=" + Posturl + " xlong: " + xlong, null);
			System.out.println("Sign start ");
			System.out.println("documentPath=" + documentPath);
			System.out.println("posturl=" + Posturl);
			System.out.println("xlong: " + xlong);
			ESignature eSignature = new ESignature();
			// xlong picks the path: true calls SignDocument and passes the flag along; false calls
			// SignDocumentBESForKEP, which takes no flag.
			if (xlong) {
				eSignature.SignDocument(documentPath, pin, xlong, Posturl);
			} else {
				eSignature.SignDocumentBESForKEP(documentPath, pin, Posturl);
			}
			return "true";
		} catch (Exception ex) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			// "com.es.ESignature.SignDocument" is also a prefix of "SignDocumentBESForKEP", so
			// this one marker matches whichever branch threw.
			System.out.println(
					sw.toString().substring(0, sw.toString().indexOf("com.es.ESignature.SignDocument")));
			LogMessages.LOGGER.debugf(
					"BIZDOCS " + ex.getMessage() + " " + ex.toString() + " "
							+ sw.toString().substring(0, sw.toString().indexOf("com.es.ESignature.SignDocument")),
					null);
			return ex.getMessage() + " " + ex.toString() + " " + sw.toString().substring(0,
					sw.toString().indexOf("com.es.ESignature.SignDocument"));
		}

	}

	// WS FOR SIGN FILE P4
	@GET
	@Path("/signer/SignDocumentP4")
	public String signWSP4(@QueryParam("documentPathP4") String documentPathP4, @QueryParam("pinP4") String pinP4,
			@QueryParam("PosturlP4") String PosturlP4) {
		try {
			LogMessages.LOGGER.debugf("BIZDOCS  Sign start documentPaths=" + documentPathP4 + " posturl=" + PosturlP4, null);
			System.out.println("Sign start P4 ");
			System.out.println("documentPath=" + documentPathP4);
			System.out.println("posturl=" + PosturlP4);
			ESignature eSignature = new ESignature();			
			eSignature.SignDocumentP4(documentPathP4, pinP4, PosturlP4);
			return "true";
		} catch (Exception ex) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			System.out.println(
					sw.toString().substring(0, sw.toString().indexOf("com.es.ESignature.SignDocumentP4")));
			LogMessages.LOGGER.debugf(
					"BIZDOCS " + ex.getMessage() + " " + ex.toString() + " "
							+ sw.toString().substring(0, sw.toString().indexOf("com.es.ESignature.SignDocumentP4")),
					null);
			return ex.getMessage() + " " + ex.toString() + " " + sw.toString().substring(0,
					sw.toString().indexOf("com.es.ESignature.SignDocumentP4"));
		}

	}
	
	
	
	
	// WS FOR INITILIZE USER WITH CERTIFICATE
	@GET
	@Path("/signer/InitiliazeCert")
	public String initWS(@QueryParam("timestamp") String timestamp, @QueryParam("xlong") boolean xlong,
			@QueryParam("dysapppath") String dysapppath) {
		try {
			
			LogMessages.LOGGER.debugf("BIZDOCS  InitCert start timestamp" + timestamp + " xlong " + xlong + " dyspath=" + dysapppath, null);
			ESignature eSignature = new ESignature();
			// Only timestamp and dysapppath reach ESignature; xlong is logged and printed but has
			// no effect.
			eSignature.InitiliazeCert(timestamp, dysapppath);
			// The timestamp is also logged through SmartCardManager's logger, in addition to the
			// request log above.
			SmartCardManager.LOGGER.debug("timestamp: " + timestamp);
			System.out.println("timestamp: " + timestamp);
			System.out.println("xlong: " + xlong);
			System.out.println("dysapppath: " + dysapppath);
			
			return "true";
		} catch (Exception ex) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			System.out.println(
					sw.toString().substring(0, sw.toString().indexOf("com.es.ESignature.InitiliazeCert")));
			LogMessages.LOGGER.debugf(
					"BIZDOCS " + ex.getMessage() + " " + ex.toString() + " "
							+ sw.toString().substring(0, sw.toString().indexOf("com.es.ESignature.InitiliazeCert")),
					null);
			return ex.getMessage() + " " + ex.toString() + " " + sw.toString().substring(0,
					sw.toString().indexOf("com.es.ESignature.InitiliazeCert"));
		}

	}
}
