/*
 * An applet that shows a single sign button. At init it reads page parameters into
 * AppletParameters, builds a LogonPin bound to itself that shares those parameters, and places it
 * in a hidden frame. Clicking the button shows that frame. During signing LogonPin calls back
 * SignBegin, GetSignableFiles, SignSucceed and ErrorFunction, and each of these calls a page
 * JavaScript function named by a parameter.
 */
package Sign;

import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;

import netscape.javascript.JSObject;

public class SignButton extends JApplet implements ActionListener,
		AppletStub {
	
	JButton _button;
	JFrame _frame;
	AppletParameters _params;

	public void init() {
		_button = new JButton("İmzala");
		_button.setSize(80,30);
		add(_button);
		_button.addActionListener(this);
		setSize(90, 32);
		_frame = new JFrame("İmzala");
		_frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		// Must run before the LogonPin is built, because its AParameters is set to _params and
		// must be non-null before s.init so that init does not read parameters itself.
		initializeParams();
		LogonPin s = new LogonPin(this);
		s.AParameters = _params;
		// The browser does not start this nested applet, so init is called here.
		s.init();
		_frame.getContentPane().add(s, BorderLayout.CENTER);
		_frame.pack();
		_frame.setLocationRelativeTo(null);
		try
		{
			// Tells the page loading is done; failures, such as having no page window, are
			// ignored.
			JSObject window = JSObject.getWindow(this);
			window.eval("EndJavaWait()");
		}
		catch (Exception e)
		{
			
		}
	}

	/**
	 * The frame is built once in init and HIDE_ON_CLOSE keeps it, so each click shows the same PIN
	 * panel again.
	 */
	public void actionPerformed(ActionEvent evt) {
		try {
			_frame.setVisible(true);
		} catch (Exception e) {
		}
	}

	// Escapes text for use inside a single-quoted JavaScript string literal
	static String escapeJs(String text)
	{
		if (text == null)
			return null;
		// Backslashes are doubled first so the backslashes added by later replacements are not
		// doubled again: it's becomes it\'s.
		return text.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\r", "\\r").replace("\n", "\\n");
	}
		
	public void SignSucceed(String filenames)
	{
		JSObject window = JSObject.getWindow(this);
		// filenames is the comma-joined list of post results from LogonPin.
		if (ESignatureUtil.isNotNullNotEmptyString(_params.SucceedFunction))
			window.eval(_params.SucceedFunction + "('" + escapeJs(filenames) + "')");
	}
	
	public void ErrorFunction(String error)
	{
		JSObject window = JSObject.getWindow(this);
		// Falls back to a dialog when the page names no error function.
		if (ESignatureUtil.isNotNullNotEmptyString(_params.ErrorFunction))
			window.eval(_params.ErrorFunction + "('" + escapeJs(error) + "')");
		else
			ESignatureUtil.ShowError(error);
	}
	
	public void SignBegin()
	{
		JSObject window = JSObject.getWindow(this);
		if (ESignatureUtil.isNotNullNotEmptyString(_params.SignBeginFunction))
			window.eval(_params.SignBeginFunction + "()");
	}
	
	public String GetSignableFiles()
	{
		JSObject window = JSObject.getWindow(this);
		// Returns null when no function is named, and LogonPin then uses the Fileurl parameter.
		if (ESignatureUtil.isNotNullNotEmptyString(_params.FileReturnsFunction))
		{
			return window.eval(_params.FileReturnsFunction + "()").toString();
		}
		else 
			return null;
	}
	
		/**
		 * Reads each page parameter only when it is non-empty. Posturl, Fileurl and
		 * SucceedFunction get defaults, and SignType defaults to Simple. An invalid SignType shows
		 * an error and leaves SignType unset, and any other exception stops the reading of the
		 * parameters that follow.
		 */
		private void initializeParams() 
		{
			_params = new AppletParameters();
			try {
				if (ESignatureUtil
						.isNotNullNotEmptyString(getParameter("PostURL")))
					_params.Posturl = getParameter("PostURL");
				else
					_params.Posturl = "http://localhost:90/DocumentSign/SignedSave.aspx"; 
				if (ESignatureUtil.isNotNullNotEmptyString(getParameter("Fileurl")))
					_params.Fileurl = getParameter("Fileurl");
				else
					_params.Fileurl = "http://localhost:90/a.txt,http://localhost:90/b.txt";
				if (ESignatureUtil
						.isNotNullNotEmptyString(getParameter("SucceedFunction")))
					_params.SucceedFunction = getParameter("SucceedFunction");
				else
					_params.SucceedFunction = "SucceedFunction";
				
				if (ESignatureUtil
						.isNotNullNotEmptyString(getParameter("SignType")))
					try {
						_params.SignType = ESignType.valueOf(getParameter("SignType"));
					} catch (IllegalArgumentException e) {
						ESignatureUtil.ShowError(e.toString());
					}
				else
					_params.SignType = ESignType.Simple;
				
				if (ESignatureUtil
						.isNotNullNotEmptyString(getParameter("FileReturnsFunction")))
					_params.FileReturnsFunction = getParameter("FileReturnsFunction");
				
				if (ESignatureUtil
						.isNotNullNotEmptyString(getParameter("ErrorFunction")))
					_params.ErrorFunction = getParameter("ErrorFunction");
				
				if (ESignatureUtil
						.isNotNullNotEmptyString(getParameter("SignBeginFunction")))
					_params.SignBeginFunction = getParameter("SignBeginFunction");
				
				if (ESignatureUtil
						.isNotNullNotEmptyString(getParameter("TimeStampUrl")))
					_params.TimeStampUrl = getParameter("TimeStampUrl");
				
				if (ESignatureUtil
						.isNotNullNotEmptyString(getParameter("TimeStampUsername")))
					_params.TimeStampUsername = getParameter("TimeStampUsername");
				
				if (ESignatureUtil
						.isNotNullNotEmptyString(getParameter("TimeStampPassword")))
					_params.TimeStampPassword = getParameter("TimeStampPassword");
			} catch (Exception e) {
			}
		}

		public void appletResize(int width, int height) {
			// Resize requests made through the AppletStub are passed straight to this applet's
			// resize.
			resize(width, height);
		}
	
}
