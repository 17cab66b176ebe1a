// Stand-in for the OneTrust CMP SDK's
// com.onetrust.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason (not served): why a
// consent view was shown. The code only names it as a parameter type.
package com.onetrust.otpublishers.headless.Public.OTUIDisplayReason;

public class OTUIDisplayReason {
}
