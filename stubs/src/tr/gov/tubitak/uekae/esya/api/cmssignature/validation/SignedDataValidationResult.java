// Stand-in for the e-signature library (tr.gov.tubitak.uekae.esya), which no registry serves: only the members this project calls (see README).
package tr.gov.tubitak.uekae.esya.api.cmssignature.validation;

import java.util.ArrayList;
import java.util.List;

/** One result a signer, each top-level signer followed by its counter-signers. */
public class SignedDataValidationResult {
	private final List<SignatureValidationResult> results = new ArrayList<SignatureValidationResult>();

	public List<SignatureValidationResult> getSDValidationResults() {
		return results;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		for (SignatureValidationResult result : results)
			text.append(result).append("\n");
		return text.toString();
	}
}
