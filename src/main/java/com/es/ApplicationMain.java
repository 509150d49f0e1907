/*
 * Entry point that either makes a one-off test signature with a smart card or starts the Vert.x
 * web service. The first argument is the port stored in WSDeployer.appPort, with 2151 used when it
 * is missing or not a number. A second argument containing "test" selects the test path. Otherwise
 * one worker instance of com.es.WSDeployer is deployed. On Windows with exactly one argument, a
 * shutdown hook calls SignerController.restartESignApp when the JVM exits.
 */
package com.es;

import Sign.ESignatureUtil;
import Sign.SmartCardManager;

import io.vertx.core.DeploymentOptions;
import io.vertx.core.Vertx;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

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
import tr.gov.tubitak.uekae.esya.asn.util.AsnIO;

public class ApplicationMain {

    public static void main(String[] args) {
        String os = System.getProperty("os.name").toLowerCase();

        System.out.println("OS Name "+os);
        // The hook is registered only when there is exactly one argument, so a run with a second
        // "test" argument never registers it.
        if (args.length==1 && os.startsWith("windows")){
            System.out.println("Windows restart esign called");
            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public void run() {
                    SignerController.restartESignApp();
                }
            });
        }
        // With no arguments, args[0] throws ArrayIndexOutOfBoundsException, and a non-numeric
        // value throws NumberFormatException. Both are caught, so no arguments or "abc" gives port
        // 2151.
        try{
            System.out.println("APP PORT " + args[0]);
            WSDeployer.appPort = Integer.parseInt(args[0]);
        }
        catch (Exception ex)
        {
            WSDeployer.appPort = 2151;
        }
        // contains matches anywhere in the argument, so values such as "testxlong" or "mytest"
        // also select the test path.
        if (args.length>1 && args[1].contains("test"))
        {
                        
            try{
                System.out.println("Test signature called");
                // The settings, license and output paths are all built under user.dir with
                // backslash separators.
                File file = new File(System.getProperty("user.dir")+"\\testsettings.txt");


                FileReader fr = new FileReader(file);
                BufferedReader br = new BufferedReader(fr);
                // Only the first line of testsettings.txt is read, and it is passed to getSigner
                // as the PIN.
                String pin= br.readLine();

                fr.close();      
                                                    
                LicenseUtil.setLicenseXml(new FileInputStream(System.getProperty("user.dir")+"\\lisans.xml"));
                BaseSignedData baseSignedData = new BaseSignedData();
                ISignable content = new SignableByteArray("test".getBytes());

                baseSignedData.addContent(content);
                HashMap<String, Object> params = new HashMap<>();
                params.put(EParameters.P_CERT_VALIDATION_POLICY, ESignatureUtil.getPolicy());
                // The same card certificate is used to build the signer and is passed to
                // addSigner.
                ECertificate cert = SmartCardManager.getInstance().getSignatureCertificate(true,false);
                cert.asX509Certificate().getPublicKey().getAlgorithm();                    
                BaseSigner signer =SmartCardManager.getInstance().getSigner(pin, cert);
                try {
                    // The checks nest, since "testxlongp4" also contains "testxlong". That value
                    // gets a signing time plus the P4_1 policy identifier, while "testxlong" alone
                    // gets only the signing time. Any other test argument produces a BES signature
                    // with no optional attributes.
                    if (args[1].contains("testxlong")){
                        List<IAttribute> optionalAttributes = new ArrayList<IAttribute>();
                        optionalAttributes.add(new SigningTimeAttr(Calendar.getInstance()));
                        if (args[1].contains("testxlongp4"))
                            optionalAttributes.add(new SignaturePolicyIdentifierAttr(TurkishESigProfile.P4_1));
                    
                       // The time-stamp URL takes its host from the dys.host system property, with
                       // a fixed default, and puts the whole second argument in as userid.
                       params.put(EParameters.P_TSS_INFO, new TSSettings("http://" + System.getProperty("dys.host", "203.0.113.10") + "/DYS/ServiceProxy/TSSGet.aspx?tsserver=dummy&userid="+args[1]+"&pwd=dummy",12345678, "TSS_PASSWORD", DigestAlg.SHA256));
                        baseSignedData.addSigner(ESignatureType.TYPE_ESXLong , cert, signer, optionalAttributes, params);
                    }
                    else
                        baseSignedData.addSigner(ESignatureType.TYPE_BES , cert, signer, null, params);
                } finally {
                    // Logout comes after the signer has been added (or adding it failed) and before encoding.
                    SmartCardManager.getInstance().logout();
                }

                // The encoded signed data is written by AsnIO.dosyayaz to imzares.p7s in the
                // working directory.
                byte[] signedDocument = baseSignedData.getEncoded();
                AsnIO.dosyayaz(signedDocument, System.getProperty("user.dir")+"\\imzares.p7s");
                System.out.println("Test signature OK "+ System.getProperty("user.dir") );
            }
            catch(Exception e)
            {
                // Any failure in the test path, including a missing settings or license file, is
                // reported through ShowError and not rethrown.
                ESignatureUtil.ShowError(e.toString());
            }                    
        }
        else
        {        
            Vertx vertx = Vertx.vertx();
            DeploymentOptions options = new DeploymentOptions();

            // One worker instance is deployed with a worker pool of 50 threads, and the verticle
            // is named by its class string.
            options.setWorker(true);
            options.setInstances(1);
            options.setWorkerPoolSize(50);
            vertx.deployVerticle("com.es.WSDeployer", options);
        }
    }
    
}
