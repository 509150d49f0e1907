// Stand-in for the Base64 class that ships with the e-signature library (see README).
package com.objsys.asn1j.runtime;

public class Base64 {
	public static byte[] decode(String text) {
		return java.util.Base64.getDecoder().decode(text);
	}
}
