/*
 * Checks the AppLovin plugin's banner flow. It covers preloading, the adaptive size reply, and the
 * platform view that hands out preloaded or fresh ad views. It also checks how load failures,
 * display failures and other ad events reach Dart. Ad views load at once and record their loads,
 * listeners and parameters, so tests read them back or call the listeners directly to play
 * failures and events. Delayed reloads run only when idle advances Robolectric's main looper
 * clock.
 */
package co.garrebex.mladkit_applovin

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Looper
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdWaterfallInfo
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxMediatedNetworkInfo
import com.applovin.mediation.MaxNetworkResponseInfo
import com.applovin.mediation.MaxNetworkResponseInfo.AdLoadState
import com.applovin.mediation.ads.MaxAdView
import io.flutter.embedding.engine.FlutterEngine
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MladkitApplovinPluginTest {
  private val engine = FlutterEngine(RuntimeEnvironment.getApplication()).also { it.attach(MladkitApplovinPlugin()) }
  private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

  private fun call(method: String, arguments: Any? = null) = engine.call("mladkit_applovin", method, arguments)

  /**
   * Every view uses view id 0 and the colour #FF336699; the factory reads only adId and hexColor
   * from the map.
   */
  private fun bannerView(adId: String) =
    engine.createView("nativeBannerAdApplovinView", activity, 0, mapOf("adId" to adId, "hexColor" to "#FF336699"))

  private fun adView(adId: String) = bannerView(adId).getView() as MaxAdView

  private fun sent(method: String) = engine.sentToDart.filter { it.method == method }.map { it.arguments }

  private fun color(view: MaxAdView) = (view.background as ColorDrawable).color

  private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

  @Test
  fun preloadBannerAdsLoadsOneBannerPerId() {
    assertEquals(true, call("preloadBannerAds", mapOf("ids" to listOf("pre-a", "pre-b"), "hexColor" to "#000000")))

    // Each id is loaded in list order, and each immediate load sends one OnAdViewAdLoadedEvent
    // carrying its ad unit id.
    assertEquals(listOf(mapOf("adUnitId" to "pre-a"), mapOf("adUnitId" to "pre-b")), sent("OnAdViewAdLoadedEvent"))
    for (id in listOf("pre-a", "pre-b")) {
      val view = adView(id)
      assertEquals(1, view.loads)
      assertTrue(view.autoRefresh)
    }
  }

  @Test
  fun adaptiveBannerSizeRepliesTheHeightInDpAndSizesTheViewInPixels() {
    // On Robolectric's default 470 dp high screen, 470 × 0.15 = 70.5, which is cut to 70 dp.
    assertEquals(70, call("getCurrentOrientationAnchoredAdaptiveBannerAdSize"))
    RuntimeEnvironment.setQualifiers("h560dp-hdpi")
    // On a 560 dp high hdpi screen, 560 × 0.15 = 84 dp, which lies inside the 50 to 90 range, so
    // the reply follows the new height.
    assertEquals(84, call("getCurrentOrientationAnchoredAdaptiveBannerAdSize"))
    val params = adView("wide-a").layoutParams
    // Layout params are in pixels: the 320 dp width and 84 dp height times the hdpi density 1.5
    // give 480 and 126.
    assertEquals(480, params.width)
    assertEquals(126, params.height)
  }

  @Test
  fun bannerViewShowsThePreloadedBannerAndGetsItBackAfterDispose() {
    call("preloadBannerAds", mapOf("ids" to listOf("view-a"), "hexColor" to "#000000"))
    val view = bannerView("view-a")
    val adView = view.getView() as MaxAdView
    assertEquals("view-a", adView.adUnitId)
    assertEquals(1, adView.loads)
    assertEquals(320, adView.layoutParams.width)
    assertEquals(70, adView.layoutParams.height)
    assertEquals("true", adView.extraParameters["adaptive_banner"])

    // An id that was never preloaded still gets a view of its own, loaded once on creation.
    val own = adView("view-never-preloaded")
    assertNotSame(adView, own)
    assertEquals(1, own.loads)

    // While the first view holds the preloaded ad view, another view for the same id gets a new
    // one; after dispose, the preloaded one is handed out again.
    assertNotSame(adView, adView("view-a"))
    view.dispose()
    assertSame(adView, adView("view-a"))
  }

  @Test
  fun loadPaintsTheColourAndFailedLoadClearsItAndSendsTheWaterfall() {
    val view = adView("fail-a")
    // Creating the view paints the hex colour passed in the creation map as its background.
    assertEquals(Color.parseColor("#FF336699"), color(view))
    val credentials = Bundle().apply {
      putString("app_id", "app-1")
      putInt("slot", 7)
    }
    val networkError = MaxError(-5, "no fill", null)
    val responses = listOf(
      MaxNetworkResponseInfo(AdLoadState.FAILED_TO_LOAD, MaxMediatedNetworkInfo("Net", "NetAdapter", "1.2", "3.4"), credentials, networkError, 12),
      MaxNetworkResponseInfo(AdLoadState.AD_LOAD_NOT_ATTEMPTED, null, Bundle(), null, 0),
    )

    // Calls the listener as a failed load would; code 204 is not one of the retried network codes.
    view.adListener!!.onAdLoadFailed("fail-a", MaxError(204, "No fill", MaxAdWaterfallInfo("wf", "test-wf", responses, 40)))

    // A failed load clears the background to colour 0.
    assertEquals(0, color(view))
    // In the expected waterfall, adLoadState is the enum's ordinal (FAILED_TO_LOAD 2,
    // AD_LOAD_NOT_ATTEMPTED 0). Credentials keep only String entries, so the Int slot is dropped.
    // A null network or error leaves its key out.
    val waterfall = mapOf(
      "name" to "wf", "testName" to "test-wf", "latencyMillis" to 40L,
      "networkResponses" to listOf(
        mapOf(
          "adLoadState" to 2,
          "mediatedNetwork" to mapOf("name" to "Net", "adapterClassName" to "NetAdapter", "adapterVersion" to "1.2", "sdkVersion" to "3.4"),
          "credentials" to mapOf("app_id" to "app-1"),
          "error" to mapOf("message" to "no fill", "code" to -5),
          "latencyMillis" to 12L,
        ),
        mapOf("adLoadState" to 0, "credentials" to emptyMap<String, String>(), "latencyMillis" to 0L),
      ),
    )
    assertEquals(
      listOf(mapOf("adUnitId" to "fail-a", "errorCode" to 204, "errorMessage" to "No fill", "waterfall" to waterfall)),
      sent("OnAdViewAdLoadFailedEvent"),
    )
  }

  @Test
  fun failedLoadRetriesAfterFiveSecondsForNetworkCodesOnly() {
    // Each pair is an error code and the loads expected after five seconds; only -1000, -1001 and
    // -1009 trigger a reload.
    for ((code, loads) in listOf(-1000 to 2, -1001 to 2, -1009 to 2, 204 to 1)) {
      val view = adView("retry$code")
      view.adListener!!.onAdLoadFailed("retry$code", MaxError(code, "failed", null))
      // After 4 of the 5 seconds no retry has run yet; the next second makes it due.
      idle(4)
      assertEquals(1, view.loads)
      idle(1)
      assertEquals("code $code", loads, view.loads)
    }
    // An error with no waterfall still sends the waterfall key, as an empty map.
    assertEquals(emptyMap<String, Any?>(), (sent("OnAdViewAdLoadFailedEvent").last() as Map<*, *>)["waterfall"])
  }

  @Test
  fun displayFailureReloadsAfterFiveSeconds() {
    val view = adView("display-failed")
    // A display failure, even with a null error, schedules a reload five seconds later.
    view.adListener!!.onAdDisplayFailed(MaxAd("display-failed"), null)
    idle(4)
    assertEquals(1, view.loads)
    idle(1)
    assertEquals(2, view.loads)
  }

  @Test
  fun adEventsReachDart() {
    val view = adView("events")
    val ad = MaxAd("events")
    // Clears the loaded event sent when the view was created, so only the calls below are
    // compared.
    engine.sentToDart.clear()
    view.adListener!!.run {
      onAdClicked(ad)
      onAdDisplayed(ad)
      onAdDisplayed(null)
      onAdExpanded(ad)
      onAdCollapsed(ad)
      onAdHidden(ad)
    }
    view.revenueListener!!.onAdRevenuePaid(ad)

    // Displayed with a null ad and Hidden send nothing, so seven calls give five events.
    val events = listOf("Clicked", "Displayed", "Expanded", "Collapsed", "RevenuePaid").map { "OnAdViewAd${it}Event" }
    assertEquals(events, engine.sentToDart.map { it.method })
    assertTrue(engine.sentToDart.all { it.channel == "mladkit_applovin" && it.arguments == mapOf("adUnitId" to "events") })
  }
}
