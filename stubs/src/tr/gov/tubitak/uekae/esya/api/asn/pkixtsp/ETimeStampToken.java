// Stand-in for the e-signature library (tr.gov.tubitak.uekae.esya), which no registry serves: only the members this project calls (see README).
package tr.gov.tubitak.uekae.esya.api.asn.pkixtsp;

import java.util.Calendar;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.tsp.TimeStampToken;

import tr.gov.tubitak.uekae.esya.api.asn.cms.ESignedData;
import tr.gov.tubitak.uekae.esya.api.common.ESYAException;

public class ETimeStampToken {
	private final TimeStampToken token;

	public ETimeStampToken(byte[] encoded) throws ESYAException {
		try {
			token = new TimeStampToken(new CMSSignedData(encoded));
		} catch (Exception e) {
			throw new ESYAException("Zaman damgası okunamadı", e);
		}
	}

	public ETSTInfo getTSTInfo() {
		return new ETSTInfo();
	}

	public ESignedData getSignedData() {
		return new ESignedData(token.toCMSSignedData());
	}

	public class ETSTInfo {
		public Calendar getTime() {
			Calendar time = Calendar.getInstance();
			time.setTime(token.getTimeStampInfo().getGenTime());
			return time;
		}
	}
}
