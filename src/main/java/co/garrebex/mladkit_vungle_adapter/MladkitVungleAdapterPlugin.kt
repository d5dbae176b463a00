/*
 * Forwards consent choices from Dart to the Vungle SDK over a method channel named
 * mladkit_vungle_adapter. The init call marks GDPR consent as opted in with the supplied version
 * string when one is given. It also marks CCPA as opted in when isCcpa is true, then replies true.
 */
package co.garrebex.mladkit_vungle_adapter

import com.vungle.warren.Vungle
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class MladkitVungleAdapterPlugin: FlutterPlugin, MethodCallHandler {
  private lateinit var channel : MethodChannel

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "mladkit_vungle_adapter")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    when {
      call.method == "init" -> {
        val args = call.arguments as Map<String, Any>
        // A missing key or null value gives null and skips the GDPR update, while a non-string
        // value throws; isCcpa must be present as a Boolean.
        val gdprVersion: String? = args["gdprVersion"] as String?
        val isCcpa = args["isCcpa"] as Boolean

        if (gdprVersion != null) {
          Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, gdprVersion)
        }

        if (isCcpa) {
          Vungle.updateCCPAStatus(Vungle.Consent.OPTED_IN)
        }
        result.success(true)
      }
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }
}
