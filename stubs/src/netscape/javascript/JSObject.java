// Stand-in for the browser Java plug-in's bridge to the page (see README): eval prints the page's JavaScript call.
package netscape.javascript;

import java.applet.Applet;

public class JSObject {
	public static JSObject getWindow(Applet applet) {
		return new JSObject();
	}

	public Object eval(String script) {
		System.out.println(script);
		return null;
	}
}
