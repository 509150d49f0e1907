/*
 * A PIN-entry panel with an on-screen keypad and a 90-second countdown that clears the PIN when it
 * runs out. Pressing the sign button opens a smart card session, takes its signature certificate
 * and a signer unlocked with the typed PIN, and then follows one of two paths. When built for a
 * SignButton it signs and posts documents. When built for a Logon it signs a fixed value,
 * validates the result and hands an extracted string to Logon.FinishHim. AParameters must be set,
 * or read by init, before signing, because file URLs, the sign type and error callbacks come from
 * it.
 */
package Sign;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.Timer;

import netscape.javascript.JSObject;

import tr.gov.tubitak.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.tubitak.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.tubitak.uekae.esya.api.cmssignature.ISignable;
import tr.gov.tubitak.uekae.esya.api.cmssignature.SignableByteArray;
import tr.gov.tubitak.uekae.esya.api.cmssignature.attribute.EParameters;
import tr.gov.tubitak.uekae.esya.api.cmssignature.signature.BaseSignedData;
import tr.gov.tubitak.uekae.esya.api.cmssignature.signature.ESignatureType;
import tr.gov.tubitak.uekae.esya.api.cmssignature.validation.SignatureValidationResult;
import tr.gov.tubitak.uekae.esya.api.cmssignature.validation.SignedDataValidation;
import tr.gov.tubitak.uekae.esya.api.cmssignature.validation.SignedDataValidationResult;
import tr.gov.tubitak.uekae.esya.api.common.ESYAException;
import tr.gov.tubitak.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.tubitak.uekae.esya.api.common.util.LicenseUtil;
import tr.gov.tubitak.uekae.esya.api.signature.certval.CertValidationPolicies;

public class LogonPin extends JApplet implements ActionListener {
	
	JPanel panel;
	Timer timer;
	/**
	 * Seconds left on the countdown; the timer lowers it once a second and puts it back to 90 when
	 * it reaches zero.
	 */
	int timeRemaining = 90;  
	JLabel lblCountDown;
	JLabel lbl;
	JPasswordField txtPin;
	JPanel detailPanel;
	JButton _buttonSign;
	BaseSignedData bs;
	/**
	 * Exactly one of _signButton and _logon is set, by the constructor used; SignDocuments picks
	 * its path by testing _signButton for null.
	 */
	SignButton _signButton;
	/**
	 * Signing options filled in init and passed to every addSigner call in this class.
	 */
	HashMap<String, Object> params = new HashMap<String, Object>();
	Logon _logon;
	
	/**
	 * Set by the logon path to validateFile's result, or to null when signing or validation there
	 * fails, which stops FinishHim from being called.
	 */
	public String TCKimlikNo = "";

	public LogonPin(Logon logon) {
		_logon = logon;
	}

	public LogonPin(SignButton signButton) {
		_signButton = signButton;
	}
	
	/**
	 * SignButton assigns this before calling init, so initializeParams keeps its values instead of
	 * reading applet parameters.
	 */
	public AppletParameters AParameters;
	
	/**
	 * Lays out a 3-column grid: countdown on row 0, PIN on row 1, digits 1-9 on rows 2-4, then 0
	 * and delete on row 5 and the sign button on row 6. One GridBagConstraints is reused, so the
	 * weights set for button 2 also apply to every component added after it.
	 */
	public void init() {
		initializeParams();
		GridBagConstraints gbc = new GridBagConstraints();
		detailPanel = new JPanel();
		detailPanel.setLayout(new GridBagLayout()); // panel for Logon 
		detailPanel.setSize(140,170);
		JPanel pnl = new JPanel();
		// The timer ticks every 1000 ms from the moment the panel is built, so the PIN window
		// starts before any key is pressed.
		timer = new Timer(1000, new CountdownTimerListener());
		timer.start();
		lblCountDown = new JLabel("Kalan S\u00fcre: 90");
		pnl.setBackground(new Color(201,227,245));
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridwidth = 3;
		gbc.gridy = 0;
		pnl.add(lblCountDown);
		detailPanel.add(pnl, gbc); // clock

		JLabel lblPin = new JLabel(" Pin:");
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridwidth = 1;
		gbc.gridy = 1;
		detailPanel.add(lblPin,gbc); // PIN label
		
		txtPin = new JPasswordField();
		txtPin.setHorizontalAlignment(JPasswordField.CENTER);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 1;
		gbc.gridwidth = 2;
		gbc.gridy = 1;
		detailPanel.add(txtPin,gbc); //PIN textbox
		
		JButton button1 = new JButton("1"); //Buttons
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridwidth = 1;
		gbc.gridy = 2;
		button1.addActionListener(this);
		detailPanel.add(button1,gbc); // Buttons
		
		JButton button2 = new JButton("2"); //Buttons
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 1;
		gbc.gridwidth = 1;
		gbc.gridy = 2;
		gbc.weightx = 0.01;
		gbc.weighty = 0.2;
		button2.addActionListener(this);
		detailPanel.add(button2,gbc); // Buttons
		
		JButton button3 = new JButton("3"); //Buttons
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 2;
		gbc.gridwidth = 1;
		gbc.gridy = 2;
		button3.addActionListener(this);
		detailPanel.add(button3,gbc); // Buttons
				
		JButton button4 = new JButton("4"); //Buttons
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridwidth = 1;
		gbc.gridy = 3;
		button4.addActionListener(this);
		detailPanel.add(button4,gbc); // Buttons
		
		JButton button5 = new JButton("5"); //Buttons
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 1;
		gbc.gridwidth = 1;
		gbc.gridy = 3;
		button5.addActionListener(this);
		detailPanel.add(button5,gbc); // Buttons
		
		JButton button6 = new JButton("6"); //Buttons
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 2;
		gbc.gridwidth = 1;
		gbc.gridy = 3;
		button6.addActionListener(this);
		detailPanel.add(button6,gbc); // Buttons
		
		JButton button7 = new JButton("7"); // Buttons
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridwidth = 1;
		gbc.gridy = 4;
		button7.addActionListener(this);
		detailPanel.add(button7,gbc); // Buttons
		
		JButton button8 = new JButton("8"); // Buttons
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 1;
		gbc.gridwidth = 1;
		gbc.gridy = 4;
		detailPanel.add(button8,gbc); // Buttons
		button8.addActionListener(this);
		
		JButton button9 = new JButton("9"); // Buttons
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 2;
		gbc.gridwidth = 1;
		gbc.gridy = 4;
		detailPanel.add(button9,gbc);
		button9.addActionListener(this);
		
		JButton button0 = new JButton("0"); // button zero
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridwidth = 1;
		gbc.gridy = 5;
		button0.addActionListener(this);
		detailPanel.add(button0,gbc);
		
		JButton buttonDelete = new JButton("<Sil"); // Buttons
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = 2;
		gbc.gridx = 1;
		gbc.gridy = 5;
		buttonDelete.addActionListener(this);
		detailPanel.add(buttonDelete,gbc); // sil button
		
		add(detailPanel);
		
		_buttonSign = new JButton("İmzala"); //Buttons
		_buttonSign.addActionListener(this);
		_buttonSign.setBackground(new Color(127,186,0));// imzala button 
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = 3;
		gbc.gridx = 0;
		gbc.gridy = 6;
		detailPanel.add(_buttonSign,gbc); // Buttons
						
		add(detailPanel);
		setSize(140, 170);
		// A failure while loading the license or building the options is shown in a dialog, and
		// params keeps whatever entries were added before the failure.
		try {
			new ESignatureUtil(null);
			LicenseUtil.setLicenseXml(ESignatureUtil.getFile("lisans.xml"));

			params.put(EParameters.P_VALIDATE_CERTIFICATE_BEFORE_SIGNING,
					false);
			params.put(EParameters.P_CERT_VALIDATION_POLICY,
					ESignatureUtil.getPolicy());
			params.put(EParameters.P_FORCE_STRICT_REFERENCE_USE, true);
			params.put(EParameters.P_GRACE_PERIOD, true);

		} catch (Exception e) {
			ESignatureUtil.ShowError(e.toString());
		}
	}
	
	/**
	 * Every keypad button sends its label as the action command, and this method dispatches on
	 * that text.
	 */
	public void actionPerformed(ActionEvent evt) {
		if (evt.getActionCommand() == "İmzala") {
			// SignDocuments runs on the calling thread, so the button shows the waiting text and
			// stays disabled until signing returns.
			_buttonSign.setText("Bekleyiniz...");
			_buttonSign.enable(false);
			SignDocuments();
			_buttonSign.setText("İmzala");
			_buttonSign.enable(true);
		}
		if(evt.getActionCommand() == "İptal") {
			try {
				// Starts a fresh timer and clears the PIN.
				timer = new Timer(1000, new CountdownTimerListener());
				timer.start();
				txtPin.setText("");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Any other command is a digit and is appended, so pressing "3" when the field holds "12"
		// gives "123".
		if (evt.getActionCommand() != "İmzala" && evt.getActionCommand() != "<Sil" && evt.getActionCommand() != "İptal")
			txtPin.setText(txtPin.getText() + evt.getActionCommand());
		if (evt.getActionCommand() == "<Sil") {
			String lastText = "";
			try {
				// drop the last digit; an empty PIN stays empty
				lastText = txtPin.getText().substring(0, txtPin.getText().length() - 1);
			} catch (Exception e) {

			}
			txtPin.setText(lastText);
		}
	}
	
	/**
	 * Closes the card session in the finally block, so it is logged out even when signing throws.
	 * Failures before or during signing reach the outer catch, where the error goes to the page's
	 * error function or a dialog.
	 */
	public void SignDocuments() {
		try {
			SmartCardManager.getInstance();
			SmartCardManager.useAPDU(true);
			ECertificate cert = SmartCardManager.getInstance()
					.getSignatureCertificate(true, false);
			BaseSigner signer = SmartCardManager.getInstance().getSigner(
					txtPin.getText(), cert);

			try {
				if (_signButton != null)
					signFiles(cert, signer);
				else try {
					BaseSignedData bs = new BaseSignedData();
					// The logon path signs a fixed one-byte UTF-8 content, and only the string
					// that validateFile extracts from that signature is used.
					ISignable externalContent = new SignableByteArray("a".getBytes("UTF-8"));
							
					bs.addContent(externalContent);
					bs.addSigner(ESignatureType.TYPE_BES, cert, signer, null,
							params);
					byte[] signedDocument = bs.getEncoded();
					 TCKimlikNo = validateFile(signedDocument);
			
				} catch (Exception e) {
					ESignatureUtil.ShowError(e.toString());
					TCKimlikNo = null;
				}
			} finally {
				// Runs after signFiles or the logon signing, whether they succeed or throw.
				SmartCardManager.getInstance().logout();
			}
			
			if (_signButton == null && TCKimlikNo != null)
				_logon.FinishHim(TCKimlikNo);
		} catch (Exception e) {
			if (_signButton==null){
				if (ESignatureUtil.isNotNullNotEmptyString(AParameters.ErrorFunction))
				{
					JSObject window = JSObject.getWindow(this);	
					// escapeJs keeps quotes and line breaks in the message from ending the
					// single-quoted JavaScript argument.
					window.eval(AParameters.ErrorFunction + "('" + SignButton.escapeJs(e.toString()) + "')");	
				}
			}
			else
				_signButton.ErrorFunction(e.toString());
			
			if (_signButton==null && ! ESignatureUtil.isNotNullNotEmptyString(AParameters.ErrorFunction))
				ESignatureUtil.ShowError(e.toString());
		}
	}
	
	/**
	 * Signs the SignButton's documents (its FileReturnsFunction's or the Fileurl parameter's URLs) by
	 * SignType and posts each as the document's name with .p7s.
	 */
	private void signFiles(ECertificate cert, BaseSigner signer) throws Exception {
		_signButton.SignBegin();
		String files = _signButton.GetSignableFiles();
		if (!ESignatureUtil.isNotNullNotEmptyString(files))
			files = AParameters.Fileurl;
		String posted = "";
		// Each comma-separated entry is handled in turn. A URL with no '.' makes substring throw,
		// which ends the loop, so files already posted stay posted and SignSucceed is not called.
		for (String file : files.split(",")) {
			// Looks for an existing signature next to the document: "dir/a.txt" is looked up as
			// "dir/a.p7s".
			byte[] signedData = ESignatureUtil.DownloadDocumentfromURL(file.substring(0, file.lastIndexOf('.')) + ".p7s");
			BaseSignedData bs;
			// A new single BES signature over the downloaded content is made for Simple signing,
			// or when no earlier signature was found.
			if (AParameters.SignType == ESignType.Simple || signedData == null) {
				bs = new BaseSignedData();
				bs.addContent(new SignableByteArray(ESignatureUtil.DownloadDocumentfromURL(file)));
				bs.addSigner(ESignatureType.TYPE_BES, cert, signer, null, params);
			} else {
				// Loads the earlier signature. For Serial the new signature counter-signs its
				// first signer; for any other type it is added as a further parallel signer.
				bs = new BaseSignedData(signedData);
				if (AParameters.SignType == ESignType.Serial)
					bs.getSignerList().get(0).addCounterSigner(ESignatureType.TYPE_BES, cert, signer, null, params);
				else
					bs.addSigner(ESignatureType.TYPE_BES, cert, signer, null, params);
			}
			// For "dir/a.txt" the posted name is "a.p7s".
			String name = file.substring(file.lastIndexOf('/') + 1, file.lastIndexOf('.')) + ".p7s";
			// Joins each post result with commas, so two files give "r1,r2".
			posted += (posted.isEmpty() ? "" : ",") + ESignatureUtil.postFile(AParameters.Posturl, name, bs.getEncoded());
		}
		_signButton.SignSucceed(posted);
	}

	public class CountdownTimerListener implements ActionListener {

		CountdownTimerListener() {
		}

		/**
		 * After 89 ticks the label shows 1. On the 90th tick the count hits 0, and the label, the
		 * count and the PIN field are reset.
		 */
		public void actionPerformed(ActionEvent e) {
			if (--timeRemaining > 0){
				lblCountDown.setText("Kalan S\u00fcre: "+String.valueOf(timeRemaining));
			}
			else{
				lblCountDown.setText("Kalan S\u00fcre: 90");
				timeRemaining = 90;
				timer.start();
				txtPin.setText("");
			}

		}
	}
	
	/**
	 * Only runs the reading when AParameters was not supplied, and then reads only
	 * SucceedFunction, using "SucceedFunction" when the parameter is empty. An exception from
	 * getParameter is swallowed and leaves that field unset.
	 */
	private void initializeParams() {
		if (AParameters!=null)
			return;
		AParameters = new AppletParameters();
		try {

			if (ESignatureUtil
					.isNotNullNotEmptyString(getParameter("SucceedFunction")))
				AParameters.SucceedFunction = getParameter("SucceedFunction");
			else
				AParameters.SucceedFunction = "SucceedFunction";
		} catch (Exception e) {
			
		}
	}
	
	public String validateFile(byte[] signature) throws ESYAException, CMSSignatureException {

		// A separate table from the params field, holding options for verification only.
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put(EParameters.P_CERT_VALIDATION_POLICY,
				ESignatureUtil.getPolicy());
		params.put(EParameters.P_FORCE_STRICT_REFERENCE_USE, true);
		params.put(EParameters.P_IGNORE_GRACE, true);
		CertValidationPolicies certificateValidationPolicies = new CertValidationPolicies();
		certificateValidationPolicies.register(
				CertValidationPolicies.CertificateType.DEFAULT.toString(),
				ESignatureUtil.getPolicy());

		params.put(EParameters.P_CERT_VALIDATION_POLICIES,
				certificateValidationPolicies);


		SignedDataValidation sdv = new SignedDataValidation();
		SignedDataValidationResult sdvr = sdv.verify(signature, params);
		// Any signer that fails validation aborts with the whole result text as the message.
		for (SignatureValidationResult result : sdvr.getSDValidationResults())
			if (!result.isValid())
				throw new ESYAException(sdvr.toString());
		String validationResult=sdvr.toString();
		// Returns the text after '=' in the second comma-separated part of the result text: for
		// "x,k=v,y" it returns "v". If that part has no '=' it returns "", and if there is no
		// second part the index throws.
		String firstSplit[] = validationResult.split(",");
		String secondSplit[] = firstSplit[1].split("=");
		
		if (secondSplit.length>1) {
			return secondSplit[1];
		}
		return "";
	}
	
}
