// Stand-in for the browser Java plug-in's bridge to the page (see README): eval prints the page's JavaScript call
// and returns the page's answer, given by whoever starts the program as the system property named by the script
// (e.g. -D"Dosyalar()=http://localhost/docs/a.txt,http://localhost/docs/b.txt"); null when none is given.
package netscape.javascript;

import java.applet.Applet;

public class JSObject {
	public static JSObject getWindow(Applet applet) {
		return new JSObject();
	}

	public Object eval(String script) {
		System.out.println(script);
		return System.getProperty(script);
	}
}
