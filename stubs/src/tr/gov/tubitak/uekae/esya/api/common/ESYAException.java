// Stand-in for the e-signature library (tr.gov.tubitak.uekae.esya), which no registry serves: only the members this project calls (see README).
package tr.gov.tubitak.uekae.esya.api.common;

public class ESYAException extends Exception {
	public ESYAException(String message) {
		super(message);
	}

	public ESYAException(String message, Throwable cause) {
		super(message, cause);
	}
}
