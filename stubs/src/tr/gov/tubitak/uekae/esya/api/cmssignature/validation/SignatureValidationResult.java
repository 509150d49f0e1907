// Stand-in for the e-signature library (tr.gov.tubitak.uekae.esya), which no registry serves: only the members this project calls (see README).
package tr.gov.tubitak.uekae.esya.api.cmssignature.validation;

import java.util.ArrayList;
import java.util.List;

import tr.gov.tubitak.uekae.esya.api.cmssignature.validation.check.CheckerResult;

/** The checks of one signer: valid when every check succeeded. */
public class SignatureValidationResult {
	private final String subject;
	private final List<CheckerResult> checks = new ArrayList<CheckerResult>();

	SignatureValidationResult(String subject) {
		this.subject = subject;
	}

	public void addCheckResult(CheckerResult check) {
		checks.add(check);
	}

	void addCheck(String checker, boolean success, String message) {
		CheckerResult check = new CheckerResult();
		check.setCheckerName(checker, SignedDataValidation.class);
		check.setResultStatus(success ? Types.CheckerResult_Status.SUCCESS : Types.CheckerResult_Status.UNSUCCESS);
		check.addMessage(new ValidationMessage(message));
		addCheckResult(check);
	}

	public boolean isValid() {
		for (CheckerResult check : checks)
			if (check.getResultStatus() != Types.CheckerResult_Status.SUCCESS)
				return false;
		return !checks.isEmpty();
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(subject + "\n Durum: " + (isValid() ? "İMZA GEÇERLİ" : "İMZA GEÇERSİZ"));
		for (CheckerResult check : checks)
			text.append("\n ").append(check);
		return text.toString();
	}
}
