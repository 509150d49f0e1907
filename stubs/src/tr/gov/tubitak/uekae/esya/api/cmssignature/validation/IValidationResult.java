// Stand-in for the e-signature library (tr.gov.tubitak.uekae.esya), which no registry serves: only the members this project calls (see README).
package tr.gov.tubitak.uekae.esya.api.cmssignature.validation;

/** A line of a validation report. */
public interface IValidationResult {
}
