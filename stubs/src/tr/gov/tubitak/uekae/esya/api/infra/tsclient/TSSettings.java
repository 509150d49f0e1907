// Stand-in for the e-signature library (tr.gov.tubitak.uekae.esya), which no registry serves: only the members this project calls (see README).
package tr.gov.tubitak.uekae.esya.api.infra.tsclient;

import tr.gov.tubitak.uekae.esya.api.crypto.alg.DigestAlg;

/** The time-stamp server: its URL, user id and password, and the digest of its requests. */
public record TSSettings(String url, int userId, String password, DigestAlg digestAlg) {
}
