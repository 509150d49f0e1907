// Stand-in for the browser's Java plug-in (see README): hosts one applet of package Sign in a window,
// with the page's parameters given as name=value pairs.
// Usage: stubs.AppletHost CLASS [name=value ...]
package stubs;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

public class AppletHost implements AppletStub {
	private final Map<String, String> parameters = new HashMap<String, String>();

	public static Applet start(String className, String... parameters) throws Exception {
		AppletHost host = new AppletHost();
		for (String parameter : parameters)
			host.parameters.put(parameter.substring(0, parameter.indexOf('=')), parameter.substring(parameter.indexOf('=') + 1));
		Applet applet = (Applet) Class.forName(className).getConstructor().newInstance();
		applet.setStub(host);
		applet.init();
		applet.start();
		JFrame frame = new JFrame(className);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(applet);
		frame.pack();
		frame.setVisible(true);
		return applet;
	}

	public static void main(String[] args) throws Exception {
		start(args[0], java.util.Arrays.copyOfRange(args, 1, args.length));
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return getCodeBase();
	}

	public URL getCodeBase() {
		try {
			return new File(System.getProperty("user.dir")).toURI().toURL();
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	/**
	 * The applet gets a null context here, where a browser's plug-in gives a real one; likewise
	 * the document base is the working folder, not the page's address.
	 */
	public AppletContext getAppletContext() {
		return null;
	}

	/**
	 * The asked-for size is ignored here, where a browser resizes the applet.
	 */
	public void appletResize(int width, int height) {
	}
}
