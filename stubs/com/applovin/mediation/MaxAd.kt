// Stand-in for the AppLovin MAX mediation types (com.applovin.mediation): only what the plugins call.
package com.applovin.mediation

import android.app.Activity
import android.content.res.Resources
import android.os.Bundle
import com.applovin.sdk.AppLovinSdkUtils

/** An ad, loaded for [adUnitId]. */
data class MaxAd(val adUnitId: String)

class MaxError(val code: Int, val message: String, val waterfall: MaxAdWaterfallInfo?)

class MaxAdWaterfallInfo(
  val name: String,
  val testName: String,
  val networkResponses: List<MaxNetworkResponseInfo>,
  val latencyMillis: Long,
)

class MaxNetworkResponseInfo(
  val adLoadState: AdLoadState,
  val mediatedNetwork: MaxMediatedNetworkInfo?,
  val credentials: Bundle,
  val error: MaxError?,
  val latencyMillis: Long,
) {
  enum class AdLoadState { AD_LOAD_NOT_ATTEMPTED, AD_LOADED, FAILED_TO_LOAD }
}

class MaxMediatedNetworkInfo(
  val name: String,
  val adapterClassName: String,
  val adapterVersion: String,
  val sdkVersion: String,
)

class MaxAdFormat private constructor() {
  /**
   * The anchored adaptive banner height in dp: 15% of the screen's height held between 50 and 90.
   * The screen is the activity's, or the system's display without one.
   */
  fun getAdaptiveSize(activity: Activity?): AppLovinSdkUtils.Size {
    val metrics = (activity?.resources ?: Resources.getSystem()).displayMetrics
    return AppLovinSdkUtils.Size((metrics.heightPixels / metrics.density * 0.15f).toInt().coerceIn(50, 90))
  }

  companion object {
    @JvmField val BANNER = MaxAdFormat()
  }
}

interface MaxAdViewAdListener {
  fun onAdLoaded(ad: MaxAd)

  fun onAdLoadFailed(adUnitId: String?, e: MaxError?)

  fun onAdDisplayed(ad: MaxAd?)

  fun onAdDisplayFailed(ad: MaxAd?, e: MaxError?)

  fun onAdHidden(ad: MaxAd?)

  fun onAdClicked(ad: MaxAd)

  fun onAdExpanded(ad: MaxAd)

  fun onAdCollapsed(ad: MaxAd)
}

fun interface MaxAdRevenueListener {
  fun onAdRevenuePaid(ad: MaxAd)
}
