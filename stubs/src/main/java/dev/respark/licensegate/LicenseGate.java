// Stand-in for the LicenseGate client, which no registry reachable here serves. It talks to no
// licence server and refuses every key: verify answers NOT_FOUND, never VALID.
package dev.respark.licensegate;

public class LicenseGate {

  public enum ValidationType {
    VALID,
    NOT_FOUND,
    NOT_ACTIVE,
    EXPIRED,
    LICENSE_SCOPE_FAILED,
    IP_LIMIT_EXCEEDED,
    RATE_LIMIT_EXCEEDED,
    FAILED_CHALLENGE,
    SERVER_ERROR,
    CONNECTION_ERROR
  }

  public LicenseGate(String userId) {}

  public ValidationType verify(String licenseKey) {
    return ValidationType.NOT_FOUND;
  }
}
