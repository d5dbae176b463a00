// Stand-in for AppLovin MAX's Flutter plugin: its one instance, its SDK and its callbacks to Dart.
package com.applovin.applovin_max

import com.applovin.mediation.MaxAd
import com.applovin.sdk.AppLovinSdk
import io.flutter.plugin.common.MethodChannel

class AppLovinMAX private constructor() {
  private val sdk = AppLovinSdk()

  fun getSdk(): AppLovinSdk = sdk

  /** Invokes [name] on [channel] with the ad's unit id. */
  fun fireCallback(name: String, ad: MaxAd, channel: MethodChannel) =
    fireCallback(name, mapOf("adUnitId" to ad.adUnitId), channel)

  fun fireCallback(name: String, params: Map<String, Any?>, channel: MethodChannel) =
    channel.invokeMethod(name, params)

  companion object {
    private val instance = AppLovinMAX()

    @JvmStatic
    fun getInstance(): AppLovinMAX = instance
  }
}
