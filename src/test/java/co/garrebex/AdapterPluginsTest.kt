/*
 * Checks the four adapter plugins, and that every plugin stops answering once detached, by calling
 * their channels through the engine as Dart would. All five plugins are attached when the test
 * instance is built, so each test starts with every handler in place. Unity consent is read back
 * from the shared preferences file that its metadata commits to. Vungle consent is read from the
 * SDK object's recorded fields. Replies are compared with the engine's Unanswered values to tell a
 * rejected method apart from a channel with no handler.
 */
package co.garrebex

import android.content.Context
import android.os.Build
import co.garrebex.mladkit_applovin.MladkitApplovinPlugin
import co.garrebex.mladkit_meta_adapter.MladkitMetaAdapterPlugin
import co.garrebex.mladkit_pangle_adapter.MladkitPangleAdapterPlugin
import co.garrebex.mladkit_unity_adapter.MladkitUnityAdapterPlugin
import co.garrebex.mladkit_vungle_adapter.MladkitVungleAdapterPlugin
import com.unity3d.ads.metadata.MetaData
import com.vungle.warren.Vungle
import com.vungle.warren.Vungle.Consent
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngine.Unanswered
import io.flutter.embedding.engine.plugins.FlutterPlugin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdapterPluginsTest {
  private val app = RuntimeEnvironment.getApplication()
  private val plugins = listOf<Pair<String, FlutterPlugin>>(
    "mladkit_applovin" to MladkitApplovinPlugin(),
    "mladkit_meta_adapter" to MladkitMetaAdapterPlugin(),
    "mladkit_pangle_adapter" to MladkitPangleAdapterPlugin(),
    "mladkit_unity_adapter" to MladkitUnityAdapterPlugin(),
    "mladkit_vungle_adapter" to MladkitVungleAdapterPlugin(),
  )
  /**
   * JUnit builds a new instance for each test, so each test gets its own engine and handler map.
   */
  private val engine = FlutterEngine(app).also { engine -> plugins.forEach { engine.attach(it.second) } }

  private fun unityConsent() = app.getSharedPreferences(MetaData.FILE, Context.MODE_PRIVATE).all

  @Test
  fun metaAndPangleAnswerThePlatformVersionOnly() {
    for (channel in listOf("mladkit_meta_adapter", "mladkit_pangle_adapter")) {
      assertEquals("Android ${Build.VERSION.RELEASE}", engine.call(channel, "getPlatformVersion"))
      // Both plugins reject init, which the engine reports as NOT_IMPLEMENTED rather than
      // NO_REPLY.
      assertEquals(Unanswered.NOT_IMPLEMENTED, engine.call(channel, "init"))
    }
  }

  @Test
  fun unityInitWritesTheConsentOfEachTrueFlag() {
    assertEquals(true, engine.call("mladkit_unity_adapter", "init", mapOf("isGdpr" to true, "isCcpa" to false)))
    assertEquals(mapOf("gdpr.consent" to "true"), unityConsent())
    // A false flag neither removes nor overwrites earlier metadata, so gdpr.consent from the first
    // call is still there next to the new privacy.consent.
    engine.call("mladkit_unity_adapter", "init", mapOf("isGdpr" to false, "isCcpa" to true))
    assertEquals(mapOf("gdpr.consent" to "true", "privacy.consent" to "true"), unityConsent())
  }

  @Test
  fun unityInitWithFalseFlagsWritesNothing() {
    assertEquals(true, engine.call("mladkit_unity_adapter", "init", mapOf("isGdpr" to false, "isCcpa" to false)))
    // The map is expected to be empty, so no earlier test's metadata is visible here.
    assertEquals(emptyMap<String, Any?>(), unityConsent())
  }

  @Test
  fun vungleInitOptsInForGdprAndCcpa() {
    assertEquals(true, engine.call("mladkit_vungle_adapter", "init", mapOf("gdprVersion" to "v-7", "isCcpa" to true)))
    assertEquals(Consent.OPTED_IN, Vungle.consentStatus)
    assertEquals("v-7", Vungle.consentMessageVersion)
    assertEquals(Consent.OPTED_IN, Vungle.ccpaStatus)
  }

  @Test
  fun vungleInitLeavesConsentWithoutGdprVersionOrCcpa() {
    // These preset values show that init changes nothing when gdprVersion is missing and isCcpa is
    // false.
    Vungle.updateConsentStatus(Consent.OPTED_OUT, "before")
    Vungle.updateCCPAStatus(Consent.OPTED_OUT)
    assertEquals(true, engine.call("mladkit_vungle_adapter", "init", mapOf("isCcpa" to false)))
    assertEquals(Consent.OPTED_OUT, Vungle.consentStatus)
    assertEquals("before", Vungle.consentMessageVersion)
    assertEquals(Consent.OPTED_OUT, Vungle.ccpaStatus)
  }

  @Test
  fun detachedPluginsAnswerNoMore() {
    val args = mapOf("isGdpr" to false, "isCcpa" to false)
    for ((channel, plugin) in plugins) {
      // AppLovin gets its size method and every other channel gets init; a NOT_IMPLEMENTED reply
      // still counts as answered for the check below.
      val method = if (channel == "mladkit_applovin") "getCurrentOrientationAnchoredAdaptiveBannerAdSize" else "init"
      assertNotEquals(channel, Unanswered.NO_REPLY, engine.call(channel, method, args))
      engine.detach(plugin)
      // After detach the call is expected to get NO_REPLY, which the engine returns when no
      // handler is set for the channel or the handler never replies.
      assertEquals(channel, Unanswered.NO_REPLY, engine.call(channel, method, args))
    }
  }
}
