// Plays the Flutter engine's part: attaches the five plugins and calls them as the Dart side would.
// Run it with: mvn -B -ntp test -Dtest=Example
import android.app.Activity
import android.content.Context
import co.garrebex.mladkit_applovin.MladkitApplovinPlugin
import co.garrebex.mladkit_meta_adapter.MladkitMetaAdapterPlugin
import co.garrebex.mladkit_pangle_adapter.MladkitPangleAdapterPlugin
import co.garrebex.mladkit_unity_adapter.MladkitUnityAdapterPlugin
import co.garrebex.mladkit_vungle_adapter.MladkitVungleAdapterPlugin
import com.applovin.mediation.ads.MaxAdView
import com.unity3d.ads.metadata.MetaData
import com.vungle.warren.Vungle
import io.flutter.embedding.engine.FlutterEngine
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class Example {
  @Test
  fun run() {
    val app = RuntimeEnvironment.getApplication()
    val engine = FlutterEngine(app)
    // Each plugin registers its channel handler through the engine's shared binding, and the
    // banner view factory is registered the same way. Calls below then find a handler instead of
    // getting NO_REPLY.
    listOf(MladkitApplovinPlugin(), MladkitMetaAdapterPlugin(), MladkitPangleAdapterPlugin(),
      MladkitUnityAdapterPlugin(), MladkitVungleAdapterPlugin()).forEach(engine::attach)
    // The reply printed is NO_REPLY when no handler is set for the channel, and NOT_IMPLEMENTED
    // when the plugin rejects the method.
    fun call(channel: String, method: String, arguments: Any? = null) =
      println("$channel.$method($arguments) -> ${engine.call(channel, method, arguments)}")

    call("mladkit_applovin", "preloadBannerAds", mapOf("ids" to listOf("home-banner", "settings-banner"), "hexColor" to "#FF202020"))
    // Replies the anchored banner height in dp. On Robolectric's default 470 dp high screen that
    // is 470 × 0.15 = 70.5, cut to 70.
    call("mladkit_applovin", "getCurrentOrientationAnchoredAdaptiveBannerAdSize")

    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val args = mapOf("adId" to "home-banner", "hexColor" to "#FF202020")
    // Throws if no factory was registered under this view type, since the engine looks the factory
    // up with getValue.
    val view = engine.createView("nativeBannerAdApplovinView", activity, 1, args)
    val adView = view.getView() as MaxAdView
    println("banner view: ad unit ${adView.adUnitId}, ${adView.layoutParams.width}x${adView.layoutParams.height} px, loads ${adView.loads}")
    // Disposing hands the preloaded ad view back, so the next view for the same ad id gets that
    // same instance.
    view.dispose()
    val again = engine.createView("nativeBannerAdApplovinView", activity, 2, args).getView()
    println("second view after dispose gets the same ad view: ${again === adView}")

    call("mladkit_meta_adapter", "getPlatformVersion")
    call("mladkit_pangle_adapter", "getPlatformVersion")
    call("mladkit_unity_adapter", "init", mapOf("isGdpr" to true, "isCcpa" to false))
    call("mladkit_vungle_adapter", "init", mapOf("gdprVersion" to "2.0", "isCcpa" to true))
    // Unity metadata holds an entry only for each flag that was true, stored as the text "true".
    println("Unity metadata: ${app.getSharedPreferences(MetaData.FILE, Context.MODE_PRIVATE).all}")
    println("Vungle: consent ${Vungle.consentStatus} (version ${Vungle.consentMessageVersion}), CCPA ${Vungle.ccpaStatus}")

    println("Sent to Dart:")
    // Lists every call the plugins made to Dart in order, including the loaded event that each
    // banner load fires at once.
    engine.sentToDart.forEach { println("  ${it.channel}.${it.method}(${it.arguments})") }
  }
}
