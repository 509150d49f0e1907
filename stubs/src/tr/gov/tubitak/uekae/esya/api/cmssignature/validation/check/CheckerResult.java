// Stand-in for the e-signature library (tr.gov.tubitak.uekae.esya), which no registry serves: only the members this project calls (see README).
package tr.gov.tubitak.uekae.esya.api.cmssignature.validation.check;

import java.util.ArrayList;
import java.util.List;

import tr.gov.tubitak.uekae.esya.api.cmssignature.validation.IValidationResult;
import tr.gov.tubitak.uekae.esya.api.cmssignature.validation.Types;

/** The result of one check of a signer: its status and messages. */
public class CheckerResult implements IValidationResult {
	private String checkerName;
	private Types.CheckerResult_Status resultStatus;
	private final List<IValidationResult> messages = new ArrayList<IValidationResult>();

	public void setCheckerName(String checkerName, Class<?> checkerClass) {
		this.checkerName = checkerName;
	}

	public void setResultStatus(Types.CheckerResult_Status resultStatus) {
		this.resultStatus = resultStatus;
	}

	public Types.CheckerResult_Status getResultStatus() {
		return resultStatus;
	}

	public void addMessage(IValidationResult message) {
		messages.add(message);
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(checkerName + ": " + resultStatus);
		for (IValidationResult message : messages)
			text.append(" ").append(message);
		return text.toString();
	}
}
