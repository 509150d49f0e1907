/*
 * Static helpers for the signing code. They download a URL into memory, post bytes to an upload
 * URL, load classpath resources, show errors in a window and build the certificate validation
 * policy. The policy is read once from an XML file under the working directory, given two
 * trusted-certificate finders, and cached in a static field that getPolicy guards with the class
 * lock. DownloadDocumentfromURL returns null instead of throwing, which callers use to tell a
 * missing file from a present one.
 */
package Sign;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.UUID;

import javax.swing.JFrame;
import javax.swing.JTextArea;

import org.jboss.resteasy.resteasy_jaxrs.i18n.LogMessages;

import tr.gov.tubitak.uekae.esya.api.certificate.validation.policy.PolicyReader;
import tr.gov.tubitak.uekae.esya.api.certificate.validation.policy.ValidationPolicy;
import tr.gov.tubitak.uekae.esya.api.common.ESYAException;

public class ESignatureUtil
{

    /**
     * Per-object cache filled by GetInstance; each ESignatureUtil holds its own, so it is not
     * shared between instances.
     */
    ESignatureUtil _utils;
    /**
     * Built with a backslash separator, so the path assumes a Windows-style working directory.
     */
    private final static String POLICY_FILE = System.getProperty("user.dir") + "\\certval-policy-test.xml";
    
    /**
     * Set only by the constructor; the callers shown pass null.
     */
    private AppletParameters _parameters;
    /**
     * Filled lazily by getPolicy and then returned to every caller.
     */
    private static ValidationPolicy POLICY;
    private static String mStorePath = null;
    private final static String DEPO_DIZIN_ADI = ".sertifikadeposu";
    private final static String DEFAULT_DEPO_DOSYA_ADI = "SertifikaDeposu.svt";

    public ESignatureUtil(AppletParameters parameters)
    {

        _parameters = parameters;

    }

    public static void postFileV2(String posturl, String postFileName, byte[] bytes) throws MalformedURLException, IOException
    {
        System.out.println("Gönderiliyor V2..." + postFileName);
        LogMessages.LOGGER.debugf("BIZDOCS Gönderiliyor V2..." + postFileName, (Object[]) null);
        
        // The file name is appended to the path and a fixed query is added, e.g. posturl "P/" and
        // "a.p7s" give "P/a.p7s?dummy".
        String finalPostURL = posturl + postFileName + "?dummy";

        URL url = new URL(finalPostURL);
        URLConnection urlConnection = url.openConnection();
        urlConnection.setDoOutput(true);

        // Set content type to equal to what you want to send
        
        urlConnection.setRequestProperty("Content-Type", "text/xml");

        urlConnection.getOutputStream().write(bytes);

        urlConnection.getOutputStream().flush();

        // Opening the input stream sends the request and waits for the response; the body is never
        // read, only closed, and for HTTP connections an error status throws IOException here.
        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

        in.close();
        System.out.println("Gönderildi POst V2" +postFileName);
        LogMessages.LOGGER.debugf("BIZDOCS Gönderildi Post V2..." + postFileName, (Object[]) null);
        
    }
    
    public static String postFile(String posturl, String postFileName, byte[] bytes) throws MalformedURLException, IOException
    {
        System.out.println("Gönderiliyor...");
        String fileName ="";
        String extension = ".p7s";
        // A null, empty or whitespace-only name falls back to a random UUID plus ".p7s"; the
        // chosen name is returned so the caller knows what the server was given.
        if (isNotNullNotEmptyString(postFileName)){
			fileName = postFileName;
		} else {
			fileName = GenerateUUID()+extension;	
		}
        
        // The file name is sent as the whole query string: posturl "P" and "a.p7s" give "P?a.p7s".
        String finalPostURL = posturl + "?" + fileName;

        URL url = new URL(finalPostURL);
        URLConnection urlConnection = url.openConnection();
        urlConnection.setDoOutput(true);

        // Set content type to equal to what you want to send
        
        urlConnection.setRequestProperty("Content-Type", "text/xml");

        urlConnection.getOutputStream().write(bytes);

        urlConnection.getOutputStream().flush();

        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

        in.close();
        System.out.println("Gönderildi");
        return fileName;
    }
    public static String GenerateUUID(){
    	return UUID.randomUUID().toString();
    }
    
    public static boolean isNotNullNotEmptyString(String string) {
        // Whitespace-only strings count as empty, so "  " returns false.
        return string != null && ! string.isEmpty() && ! string.trim().isEmpty();
    }
    
    /**
     * Synchronized on the class, so two first callers cannot both read the file; later calls get
     * the cached object, and edits to the file afterwards are not picked up.
     */
    public static synchronized ValidationPolicy getPolicy() throws ESYAException
    {
        if (POLICY == null)
        {

            try
            {
            	System.out.println("policy");
                // The file stream is closed before the finders are added; only the parsed policy
                // is kept.
                try (FileInputStream policyFile = new FileInputStream(POLICY_FILE)) {
                    POLICY = PolicyReader.readValidationPolicy(policyFile);
                }
                HashMap<String, Object> parametersForXML = new HashMap<String, Object>();
                parametersForXML.put("storepath", System.getProperty("user.dir") + "\\SertifikaDeposu.xml");
                // First finder: trusted certificates come from an XML store in the working
                // directory.
                POLICY.bulmaPolitikasiAl().addTrustedCertificateFinder(
                        "tr.gov.tubitak.uekae.esya.api.certificate.validation.find.certificate.trusted.TrustedCertificateFinderFromXml",
                        parametersForXML);

                HashMap<String, Object> parametersForDir = new HashMap<String, Object>();
                // Second finder: certificate files in the Trusted folder under the working
                // directory; the trailing separator is part of the value.
                parametersForDir.put("dizin", System.getProperty("user.dir") +"\\Trusted\\");
                
                parametersForDir.put("onlyselfsigned", "false");
                POLICY.bulmaPolitikasiAl().addTrustedCertificateFinder(
                        "tr.gov.tubitak.uekae.esya.api.certificate.validation.find.certificate.trusted.TrustedCertificateFinderFromFileSystem",
                        parametersForDir);

            } catch (IOException e)
            {
                // Only I/O failures are wrapped, and the wrapper is unchecked, so it passes
                // through methods that declare only ESYAException.
                throw new RuntimeException("Policy file could not be found", e);
            }
        }
        return POLICY;
    }

    public static boolean getCheckQCStatement() {
		// Fixed answer; no setting changes it.
		return false;
	}
	  
	  
    // Policy Util

    private static void addEnvironment(ValidationPolicy policy)
    {
        // Adds one more file-system finder over a relative directory name to the given policy; the
        // cached POLICY changes only if that same object is passed in.
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        parameters.put("dizin", "sertifika deposu/test kok sertifika");

        policy.bulmaPolitikasiAl().addTrustedCertificateFinder(
                "tr.gov.tubitak.uekae.esya.api.certificate.validation.find.certificate.trusted.TrustedCertificateFinderFromFileSystem",
                parameters);
    }

    public static byte[] DownloadDocumentfromURL(String url)
    {

        InputStream is = null;
        try
        {
            // The whole response is buffered in memory, so its size is bounded only by the heap.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            is = new URL(url).openStream();

            byte[] byteChunk = new byte[4096]; // Or whatever size you want to read in at a time.
            int n;

            // read returns -1 at end of stream, which ends the loop; with a non-empty buffer it
            // does not return 0.
            while ((n = is.read(byteChunk)) > 0)
            {
                baos.write(byteChunk, 0, n);
            }

            return baos.toByteArray();

        } catch (IOException e)
        {
           // Any I/O failure, including a missing file, yields null; simpleSign relies on this to
           // detect that no earlier .p7s exists.
           System.out.println("Evrak ilk hali p7s bulunamadı = "+  url);
             
            return null;

        } finally
        {
            // Close errors are ignored so they cannot replace the bytes or the null already being
            // returned.
            if (is != null)
            {
                try
                {
                    is.close();
                } catch (Exception ex)
                {
                }
            }
        }

    }
    
    /**
     * Instance method: the lazily created object is stored on this instance, not in a static
     * field.
     */
    public ESignatureUtil GetInstance(){
    	if (_utils==null){
    		_utils = new ESignatureUtil(null);
    	}
    	return _utils;
    	
    }

    public static InputStream getFile(String aFileName) throws IOException
    {

        // A name without a leading slash resolves inside the Sign package, so "lisans.xml" means
        // Sign/lisans.xml on the classpath.
        URL url = ESignatureUtil.class.getResource(aFileName);

        try
        {
            // The caller owns the returned stream and must close it.
            return url.openStream();
        } catch (IOException e)
        {
            System.out.print("getFile() exception: " + e.getMessage());
            throw e;
        }
    }
    
    
    public static void copyCertStore() throws Exception
    {

    }
    
	/**
	 * Copies in 4096-byte blocks until read returns -1; neither stream is closed, so both stay
	 * owned by the caller.
	 */
	private static void transferData(InputStream is, OutputStream os) throws ESYAException {
        try {
            byte[] block = new byte[4096];
            int length;
            while (true) {
                length = is.read(block);
                if (length == -1) {
                    break;
                }
                os.write(block, 0, length);
            }
        } catch (IOException ex) {
            // Read and write failures are both reported as the library's checked exception,
            // keeping the original as the cause.
            throw new ESYAException("InputStream can not be read", ex);
        }
    }
    
    public static void ShowError(String error)
    {
        // Each call opens a separate window; DISPOSE_ON_CLOSE frees only that window when it is
        // closed and does not end the program.
        JFrame frame = new JFrame("İmza Doğrulama");
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        JTextArea resultLabel = new JTextArea(error);
        resultLabel.setEditable(false);
        frame.getContentPane().add(resultLabel, BorderLayout.CENTER);

        frame.pack();
        frame.setVisible(true);
    }
    

}
