// Stand-in for the Vungle SDK's consent calls: it keeps what it was given, readable.
package com.vungle.warren

object Vungle {
  enum class Consent { OPTED_IN, OPTED_OUT }

  var consentStatus: Consent? = null
    private set
  var consentMessageVersion: String? = null
    private set
  var ccpaStatus: Consent? = null
    private set

  @JvmStatic
  fun updateConsentStatus(consent: Consent, consentMessageVersion: String) {
    consentStatus = consent
    this.consentMessageVersion = consentMessageVersion
  }

  @JvmStatic
  fun updateCCPAStatus(consent: Consent) { ccpaStatus = consent }
}
