/*
 * A Flutter platform view that takes a banner from BannerAdManager when it is created, shows that
 * banner's MaxAdView, and hands it back on dispose.
 */
package co.garrebex.mladkit_applovin.banner

import android.content.Context
import android.view.View
import io.flutter.plugin.platform.PlatformView

class NativeBannerView(context: Context, adId: String, hexColor: String) : PlatformView {
  private val bannerAd: BannerAd = BannerAdManager.getBannerAd(context, adId, hexColor)

  override fun getView(): View = bannerAd.adView

  override fun dispose() { BannerAdManager.disposeAd(bannerAd) }
}
