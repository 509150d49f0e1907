// Stand-in for the e-signature library (tr.gov.tubitak.uekae.esya), which no registry serves: only the members this project calls (see README).
package tr.gov.tubitak.uekae.esya.api.cmssignature.validation;

public class Types {
	public enum CheckerResult_Status {
		SUCCESS, UNSUCCESS
	}
}
