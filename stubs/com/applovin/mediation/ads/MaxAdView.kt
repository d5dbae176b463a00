// Stand-in for AppLovin MAX's banner view. No ad network is reached: every load is filled at once
// with an ad for this view's ad unit. What the view was asked to do stays readable, and the
// listeners can be called to play the network's other answers.
package com.applovin.mediation.ads

import android.content.Context
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.sdk.AppLovinSdk

class MaxAdView(val adUnitId: String, val sdk: AppLovinSdk, context: Context) : FrameLayout(context) {
  var adListener: MaxAdViewAdListener? = null
    private set
  var revenueListener: MaxAdRevenueListener? = null
    private set
  val extraParameters = HashMap<String, String?>()
  var loads = 0
    private set
  var autoRefresh = false
    private set

  fun setListener(listener: MaxAdViewAdListener?) { adListener = listener }

  fun setRevenueListener(listener: MaxAdRevenueListener?) { revenueListener = listener }

  fun setExtraParameter(key: String, value: String?) { extraParameters[key] = value }

  fun loadAd() {
    loads++
    adListener?.onAdLoaded(MaxAd(adUnitId))
  }

  fun startAutoRefresh() { autoRefresh = true }
}
