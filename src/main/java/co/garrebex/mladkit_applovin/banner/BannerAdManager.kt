/*
 * Builds, pools and hands out AppLovin MAX banner views and forwards their ad events to Dart. Each
 * banner is a MaxAdView sized to the screen width and the adaptive banner height, and it starts
 * loading and auto-refreshing as soon as it is built. A built banner is either in the idle pool,
 * after being preloaded or released, or in the active list. getBannerAd moves a banner from idle
 * to active by ad unit id and builds one if none is idle, and disposeAd moves it back. Listener
 * callbacks reach Dart through the channel set by init and are dropped until init runs.
 */
package co.garrebex.mladkit_applovin.banner

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.FrameLayout
import com.applovin.applovin_max.AppLovinMAX
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxAdWaterfallInfo
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxNetworkResponseInfo
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import io.flutter.plugin.common.MethodChannel
import java.util.UUID
import java.util.concurrent.TimeUnit

object BannerAdManager {

    /**
     * Banners currently handed out to a platform view.
     */
    private val activeBannerAds = mutableListOf<BannerAd>()
    /**
     * Idle banners ready for reuse. preloadBannerAds and disposeAd fill this list and getBannerAd
     * drains it. Because it is a list, it can hold several banners for the same ad unit.
     */
    private val bannerAds = mutableListOf<BannerAd>()

    internal var methodChannel: MethodChannel? = null

    /**
     * Follows the ContextWrapper chain through baseContext until it reaches an Activity. A chain
     * that ends in any other Context gives null.
     */
    private fun getCurrentActivity(context: Context): Activity? =
        when (context) {
            is Activity -> context
            is ContextWrapper -> getCurrentActivity(context.baseContext)
            else -> null
        }

    /**
     * Return screen width in dp
     */
    private fun screenWidth(context: Context) : Int {
        val displayMetrics = context.resources.displayMetrics
        // Pixels divided by density, then truncated by toInt. For example, 1080 px at density 2.75
        // is 392.7, which is returned as 392 dp.
        val dpWidth = displayMetrics.widthPixels / displayMetrics.density
        return dpWidth.toInt()
    }

    internal fun sendEvent(eventName: String, ad: MaxAd){
        Log.d("BannerAds", "Applovin sendEvent $eventName")
        // When no channel is set yet, the event is only logged.
        methodChannel?.let {
            AppLovinMAX.getInstance().fireCallback(eventName, ad, it)
        }
    }

    private fun buildBanner(adUnitId: String, context: Context, hexColor: String): BannerAd {
        val appLovinSdk = AppLovinMAX.getInstance().getSdk();
        val adView = MaxAdView(adUnitId, appLovinSdk, context);
        // The screen width and the adaptive height come in dp and are converted to pixels for the
        // layout params.
        val width = AppLovinSdkUtils.dpToPx(context, screenWidth(context))
        val height = AppLovinSdkUtils.dpToPx(context, getCurrentOrientationAnchoredAdaptiveBannerAdSize(context))
        adView.layoutParams = FrameLayout.LayoutParams(width, height);
        adView.setExtraParameter("adaptive_banner", "true")

        adView.setListener(object : MaxAdViewAdListener{
                override fun onAdExpanded(ad: MaxAd) {
                    Log.d("BannerAds", "BannerAd onAdExpanded $ad")
                    sendEvent("OnAdViewAdExpandedEvent", ad)
                }

                override fun onAdCollapsed(ad: MaxAd) {
                    Log.d("BannerAds", "BannerAd onAdCollapsed $ad")
                    sendEvent("OnAdViewAdCollapsedEvent", ad)
                }

                override fun onAdDisplayFailed(ad: MaxAd?, e: MaxError?) {
                    Log.e("BannerAds", "BannerAd onAdDisplayFailed $ad, error: ${e?.message}")
                    // Schedules a new load on the main looper five seconds after every display
                    // failure.
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({
                        adView.loadAd()
                    }, TimeUnit.SECONDS.toMillis(5))
                }

                override fun onAdClicked(ad: MaxAd) {
                    Log.d("BannerAds", "BannerAd onAdClicked $ad")
                    sendEvent("OnAdViewAdClickedEvent", ad)
                }

                override fun onAdDisplayed(ad: MaxAd?) {
                    Log.d("BannerAds", "BannerAd onAdDisplayed $ad")
                    if (ad != null) {
                        sendEvent("OnAdViewAdDisplayedEvent", ad)
                    }
                }

                override fun onAdHidden(ad: MaxAd?) {
                    Log.d("BannerAds", "BannerAd onAdHidden $ad")
                }

                override fun onAdLoadFailed(adUnitId: String?, e: MaxError?) {
                    Log.e("BannerAds", "BannerAd to load fail "+
                        "${e?.message} ${e?.code} ${e?.waterfall}"
                    )
                    // Clears the background while the slot has no ad. onAdLoaded sets the color
                    // again on the next successful load.
                    adView.setBackgroundColor(Color.TRANSPARENT)
                    val map = HashMap<String, Any?>(5)
                    // The !! throws if the SDK reports a null ad unit id.
                    map["adUnitId"] = adUnitId!!
                    map["errorCode"] = e?.code
                    map["errorMessage"] = e?.message
                    map["waterfall"] = createAdWaterfallInfo(e?.waterfall)
                    methodChannel?.let {
                        AppLovinMAX.getInstance().fireCallback("OnAdViewAdLoadFailedEvent", map, it)
                    }
                    // Retry the load after 5 seconds for these error codes
                    if (e != null && (e.code == -1000 || e.code == -1001 || e.code == -1009)){
                        val handler = Handler(Looper.getMainLooper())
                        handler.postDelayed({
                            adView.loadAd()
                        }, TimeUnit.SECONDS.toMillis(5))
                    }
                }

                override fun onAdLoaded(ad: MaxAd) {
                    // Color.parseColor throws IllegalArgumentException on a string it cannot
                    // parse, such as one without the leading #.
                    adView.setBackgroundColor(Color.parseColor(hexColor))
                    Log.d("BannerAds", "BannerAd onAdLoaded $ad")
                    sendEvent("OnAdViewAdLoadedEvent", ad)
                }
            },
        )

        adView.setRevenueListener { ad ->
            Log.d("BannerAds", "BannerAd OnAdViewAdRevenuePaidEvent $ad")
            sendEvent("OnAdViewAdRevenuePaidEvent", ad)
        }
        // Loading starts at build time, so preloaded banners are already fetching before any view
        // asks for them.
        adView.loadAd();
        adView.startAutoRefresh()
        // Each build gets a fresh random id. getBannerAd looks banners up by adUnitId, not by this
        // id.
        val id = UUID.randomUUID().toString()
        return BannerAd(id, adView, adUnitId)
    }

    internal fun createAdWaterfallInfo(waterfallInfo: MaxAdWaterfallInfo?): Map<String, Any?> {
        val map = HashMap<String, Any?>()
        // A null waterfall gives an empty map, not null.
        if (waterfallInfo == null) return map;

        map["name"] = waterfallInfo.name
        map["testName"] = waterfallInfo.testName
        map["networkResponses"] =
            waterfallInfo.networkResponses.map {
                createNetworkResponseInfo(it)
            }
        map["latencyMillis"] = waterfallInfo.latencyMillis
        return map
    }

    private fun createNetworkResponseInfo(
        networkResponseInfo: MaxNetworkResponseInfo
    ): Map<String, Any?> {
        val map = HashMap<String, Any?>()
        // The load state is sent as its enum ordinal, which is a position index and not a name.
        map["adLoadState"] = networkResponseInfo.adLoadState.ordinal

        val mediatedNetwork = networkResponseInfo.mediatedNetwork
        if (mediatedNetwork != null) {
            val mediatedNetworkMap = HashMap<String, String>(4)
            mediatedNetworkMap["name"] = mediatedNetwork.name
            mediatedNetworkMap["adapterClassName"] = mediatedNetwork.adapterClassName
            mediatedNetworkMap["adapterVersion"] = mediatedNetwork.adapterVersion
            mediatedNetworkMap["sdkVersion"] = mediatedNetwork.sdkVersion
            map["mediatedNetwork"] = mediatedNetworkMap
        }

        // Only string-valued credentials are passed on
        val credentials = networkResponseInfo.credentials
        val credentialsMap = HashMap<String, String>()
        for (key in credentials.keySet()) {
            val value = credentials[key]
            if (value is String) {
                credentialsMap[key] = value
            }
        }
        map["credentials"] = credentialsMap

        val error = networkResponseInfo.error
        // The error entry is added only when that network reported an error. Otherwise the key is
        // absent.
        if (error != null) {
            val errorMap = HashMap<String, Any>(2)
            errorMap["message"] = error.message
            errorMap["code"] = error.code
            map["error"] = errorMap
        }

        map["latencyMillis"] = networkResponseInfo.latencyMillis
        return map
    }

    fun disposeAd(bannerAd: BannerAd) {
        // The view is not destroyed. It goes back to the idle pool with its listener still set, so
        // the next getBannerAd for the same ad unit returns this same view. Calling this twice for
        // one banner adds it to the pool twice.
        activeBannerAds.remove(bannerAd)
        bannerAds.add(bannerAd)
    }

    fun getBannerAd(context: Context, adId: String, hexColor: String) : BannerAd {
        // hexColor only takes effect when a new banner is built, and a reused banner keeps the
        // color it was built with. For example, preload unit A with "#FFFFFF" and then request A
        // with "#000000": the preloaded view with the white background is returned.
        var existing = bannerAds.firstOrNull { it.adUnitId == adId }
        if (existing == null) {
            existing = buildBanner(adId, context, hexColor)
            activeBannerAds.add(existing)
        }

        else  {
            bannerAds.remove(existing)
            activeBannerAds.add(existing)
        }

        return existing
    }

     fun preloadBannerAds(context: Context, adUnitIds: List<String>, hexColor: String) {
        // Each id builds its own view and starts loading it. Listing the same id twice gives two
        // idle banners for it, and an empty list does nothing.
        adUnitIds.forEach { bannerAds.add(buildBanner(it, context, hexColor)) }
    }

    fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context): Int {
        // Adaptive banner height for the activity behind the given context
        val activity = getCurrentActivity(context)
        val adaptiveBanner = MaxAdFormat.BANNER.getAdaptiveSize(activity)
        return adaptiveBanner.height
    }

    fun init(methodChannel: MethodChannel) {
        // The plugin calls this when it attaches to the engine. Events from banners that load
        // before this call are not sent to Dart.
        this.methodChannel = methodChannel
    }
}
