// Stand-in for the AppLovin SDK (com.applovin.sdk): only what the plugins call.
package com.applovin.sdk

import android.content.Context
import kotlin.math.roundToInt

/** The SDK object that a MaxAdView is built with. */
class AppLovinSdk

object AppLovinSdkUtils {
  /** Converts [dp] to pixels with the display density of [context]. */
  @JvmStatic
  fun dpToPx(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density).roundToInt()

  class Size(val height: Int)
}
