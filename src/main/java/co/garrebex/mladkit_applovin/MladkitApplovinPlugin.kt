/*
 * Connects Flutter to the AppLovin banner code over the "mladkit_applovin" method channel. On
 * attach it stores the binding, routes channel calls to onMethodCall, gives the same channel to
 * BannerAdManager so ad events reach Dart, and registers the factory for the
 * "nativeBannerAdApplovinView" platform view. Both calls read the application context from the
 * stored binding, so they depend on onAttachedToEngine having run first.
 */
package co.garrebex.mladkit_applovin

import android.content.res.Resources
import android.util.TypedValue
import co.garrebex.mladkit_applovin.banner.BannerAdManager
import co.garrebex.mladkit_applovin.banner.NativeBannerViewFactory
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class MladkitApplovinPlugin : FlutterPlugin, MethodCallHandler {
  private lateinit var channel: MethodChannel
  private lateinit var binding: FlutterPlugin.FlutterPluginBinding;

  /**
   * TypedValue.applyDimension with COMPLEX_UNIT_PX returns the value unchanged, so this only
   * yields the number as a Float: 50 gives 50f.
   */
  fun Number.getToDp(): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_PX,
        this.toFloat(),
        Resources.getSystem().displayMetrics
    )
  }

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
    binding = flutterPluginBinding
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "mladkit_applovin")
    channel.setMethodCallHandler(this)
    BannerAdManager.init(channel)
    flutterPluginBinding
      .platformViewRegistry
      .registerViewFactory("nativeBannerAdApplovinView", NativeBannerViewFactory())
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    when (call.method) {
      "preloadBannerAds" -> {
        // If the ids or hexColor argument is missing or of another type, these casts throw before
        // any result is sent.
        val args = call.arguments as Map<*, *>
        BannerAdManager.preloadBannerAds(binding.applicationContext, args["ids"] as List<String>, args["hexColor"] as String)
        result.success(true)
      }
      "getCurrentOrientationAnchoredAdaptiveBannerAdSize" -> {
        // Replies with the adaptive banner height in dp, as an Int.
        result.success(
          BannerAdManager.getCurrentOrientationAnchoredAdaptiveBannerAdSize(binding.applicationContext).getToDp().toInt()
        )
      }
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }
}
