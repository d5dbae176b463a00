/*
 * Relays privacy consent flags from Dart to the Unity Ads SDK over a method channel named
 * mladkit_unity_adapter. onAttachedToEngine has to run first, because it stores the binding whose
 * application context MetaData needs. The init call reads two booleans and commits a separate
 * MetaData entry for each one that is true, then replies true.
 */
package co.garrebex.mladkit_unity_adapter

import com.unity3d.ads.metadata.MetaData
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class MladkitUnityAdapterPlugin: FlutterPlugin, MethodCallHandler {

  /**
   * Kept so that later calls can reach the application context.
   */
  private lateinit var binding: FlutterPlugin.FlutterPluginBinding
  private lateinit var channel : MethodChannel

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    this.binding = flutterPluginBinding
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "mladkit_unity_adapter")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    when {
      call.method == "init" -> {
        // These casts throw if the arguments are not a map or if either flag is missing or not a
        // Boolean.
        val args = call.arguments as Map<String, Any>
        val isGdpr = args["isGdpr"] as Boolean
        val isCcpa = args["isCcpa"] as Boolean
        if (isGdpr) {
          val metaData = MetaData(binding.applicationContext)
          metaData["gdpr.consent"] = true
          metaData.commit()
        }

        if (isCcpa) {
          val metaData = MetaData(binding.applicationContext)
          metaData["privacy.consent"] = true
          metaData.commit()
        }
        result.success(true)
      }
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }
}
